/*
 * Exercises WalletCard on one card, which makeCard creates before any test runs. The first test
 * sets and moves two purses and writes text across one and two sectors using both passwords, then
 * reads and pays with an object that holds only the first password. The second test checks that
 * wrong passwords, a second create and sectors out of range are refused. The tests share the
 * card's state, so the balances depend on what has already run.
 */
package com.caldavia.framework2.extend;

import static org.junit.jupiter.api.Assertions.*;

import com.decard.api.DecardException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// the stand-in reader holds one card for the whole run: it is made once here
class WalletCardTest {

    /**
     * The two-argument form holds both passwords and may set values; the one-argument form used
     * later can read and pay but not set.
     */
    static final WalletCard CARD = new WalletCard("owner-pass", "shop-pass");

    @BeforeAll
    static void makeCard() throws DecardException {
        CARD.create();
    }

    @Test
    void pursesAndTextOnTheCard() throws DecardException {
        // A freshly created card starts with both purses at zero.
        assertEquals(0, CARD.valGet());
        assertEquals(0, CARD.valGet2());
        CARD.valSet(1000);
        CARD.valInc(250);
        CARD.valDec(75);
        // 1000 + 250 - 75 = 1175.
        assertEquals(1175, CARD.valGet());
        // The second purse accepts a negative value: -5 + 8 - 1 = 2, and the first purse still
        // reads 1175, so the two are kept apart.
        CARD.valSet2(-5);
        CARD.valInc2(8);
        CARD.valDec2(1);
        assertEquals(2, CARD.valGet2());
        assertEquals(1175, CARD.valGet());

        String text = "会员: 张三, member since 2024";   // 34 bytes: one sector holds 48
        CARD.strSet(3, text);
        assertEquals(text, CARD.strGet(3));
        String longText = "0123456789".repeat(9);         // 90 bytes over sectors 5 and 6
        // The count 2 spreads the text over sectors 5 and 6; strGet(5) with no count reads one
        // sector and returns only the first 48 characters, each digit being one byte.
        CARD.strSet(5, longText, 2);
        assertEquals(longText, CARD.strGet(5, 2));
        assertEquals(longText.substring(0, 48), CARD.strGet(5));
        // A sector in range that was never written reads as an empty string, unlike sectors out of
        // range, which give null.
        assertEquals("", CARD.strGet(7));
        CARD.beep();

        // with key A only: reading and paying are allowed
        WalletCard reader = new WalletCard("owner-pass");
        assertEquals(1175, reader.valGet());
        reader.valDec(175);
        // 1175 - 175 = 1000 as seen through CARD, so both objects reach the same card.
        assertEquals(1000, CARD.valGet());
        assertEquals(text, reader.strGet(3));
    }

    @Test
    void otherPasswordsAndSecondCreateAreRefused() throws DecardException {
        assertThrows(DecardException.class, () -> new WalletCard("owner-pass", "guess").valSet(1));
        assertThrows(DecardException.class, () -> new WalletCard("guess").valGet());
        assertThrows(DecardException.class, () -> new WalletCard("owner-pass", "guess").strSet(3, "x"));
        assertThrows(DecardException.class, CARD::create);
        // sectors outside 1..15 are left alone
        assertNull(CARD.strGet(0));
        assertNull(CARD.strGet(15, 2));
    }
}
