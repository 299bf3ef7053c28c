/*
 * Checks StrConvert's base conversion between the digit alphabets named by its MAP_* constants,
 * using BigInteger as the reference result. The tests cover digit strings of any length, int and
 * long values together with their inverse conversions, and a StrLexer subclass that matches a
 * keyword at its cursor.
 */
package com.caldavia.framework2.str;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.jupiter.api.Test;

class StrConvertTest {

    @Test
    void convertsBetweenDigitAlphabetsAndBack() {
        // the way ServletWX packs a URI into the OAuth state and back
        String hex = new BigInteger(1, "/app/页面?x=1&y=2".getBytes(StandardCharsets.UTF_8)).toString(16);
        String state = StrConvert.convert(hex, StrConvert.MAP_HEX, StrConvert.MAP_ALL);
        // The test expects the MAP_ALL form to use only letters and digits and to need fewer of
        // them than hex, because MAP_ALL has more digits per place.
        assertTrue(state.matches("[a-zA-Z0-9]+") && state.length() < hex.length());
        assertEquals(hex, StrConvert.convert(state, StrConvert.MAP_ALL, StrConvert.MAP_HEX));
        assertEquals(new BigInteger(hex, 16).toString(), StrConvert.convert(hex, StrConvert.MAP_HEX, StrConvert.MAP_DEC));
        // Going straight from MAP_ALL to octal must match BigInteger's octal form of the original
        // hex, so the trip through MAP_ALL loses nothing.
        assertEquals(new BigInteger(hex, 16).toString(8), StrConvert.convert(state, StrConvert.MAP_ALL, StrConvert.MAP_OCT));
    }

    @Test
    void convertsIntsAndLongs() {
        // 61 gives Z and 62 gives ba (1×62 + 0), so MAP_ALL is a 62-digit alphabet whose digit 0
        // is a, digit 1 is b and last digit is Z.
        assertEquals("Z", StrConvert.convertInt(61, StrConvert.MAP_ALL));
        assertEquals("ba", StrConvert.convertInt(62, StrConvert.MAP_ALL));
        assertEquals("0", StrConvert.convertInt(0, StrConvert.MAP_BIN));
        assertEquals("11111111", StrConvert.convertInt(255, StrConvert.MAP_BIN));
        assertEquals(Integer.MAX_VALUE, StrConvert.convertIntBack(StrConvert.convertInt(Integer.MAX_VALUE, StrConvert.MAP_ALL), StrConvert.MAP_ALL));
        assertEquals("7fffffffffffffff", StrConvert.convertLong(Long.MAX_VALUE, StrConvert.MAP_HEX));
        assertEquals(Long.MAX_VALUE, StrConvert.convertLongBack("7fffffffffffffff", StrConvert.MAP_HEX));
        // A negative value gives a minus sign before the digits of its magnitude: -62 gives -ba.
        assertEquals("-ba", StrConvert.convertInt(-62, StrConvert.MAP_ALL));
        assertEquals(Integer.MIN_VALUE, StrConvert.convertIntBack(StrConvert.convertInt(Integer.MIN_VALUE, StrConvert.MAP_ALL), StrConvert.MAP_ALL));
        // 8000000000000000 is 2^63 in hex, the magnitude of Long.MIN_VALUE, which no positive long
        // can hold.
        assertEquals("-8000000000000000", StrConvert.convertLong(Long.MIN_VALUE, StrConvert.MAP_HEX));
        assertEquals(-255L, StrConvert.convertLongBack("-ff", StrConvert.MAP_HEX));
        // Leading zero digits add nothing, so 00ff still gives 255.
        assertEquals(255, StrConvert.convertIntBack("00ff", StrConvert.MAP_HEX));
        // ? is not in MAP_HEX, and the test expects it to add nothing: ?f gives 15, the value of f
        // alone.
        assertEquals(15, StrConvert.convertIntBack("?f", StrConvert.MAP_HEX));
        assertNull(StrConvert.convert("", StrConvert.MAP_HEX, StrConvert.MAP_DEC));
        assertNull(StrConvert.convert("1", StrConvert.MAP_HEX, null));
    }

    @Test
    void lexerMatchTakesTheKeyword() throws Exception {
        // each step takes the keyword "and" (any case) when it is at the cursor, then one character
        StrLexer lexer = new StrLexer("x and y") {
            protected int run(int state, char ch) throws LexerException {
                if (match("AND")) addToken("AND");
                addToken(read());
                return state;
            }
        };
        // Trace: x and the first space are read one at a time; at the a, match consumes "and" and
        // adds AND, then read takes the second space; y comes last. If match did not advance the
        // cursor, a would appear as a token.
        assertEquals(List.of("x", " ", "AND", " ", "y"), lexer.getTokens());
    }
}
