/*
 * Character-driven lexer base: the constructor scans the whole string at once, calling start, then
 * run with the current state and character until the cursor leaves the string, then end.
 * Subclasses implement run as a state machine over an int state starting at STATE_ZERO, returning
 * the next state. They advance the shared index with next, read and match, or with the solve
 * routines that consume a whole word, number, quoted string or comment. Tokens collect in a list,
 * and any failure surfaces as a LexerException.
 */
package com.caldavia.framework2.str;

import java.util.ArrayList;

public abstract class StrLexer {

    /**
     * Initial state passed to the first run call.
     */
    protected static final int STATE_ZERO         = 0x00;
    
    protected final String str;
    protected final ArrayList<String> tokens;
    private   int state;
    /**
     * Cursor shared by scan and all helpers; run must move it, because scan keeps calling run at
     * the same position until it leaves the string.
     */
    protected int index;
    
    /**
     * Carries either a lexer message or a wrapped exception in ex; toString returns that text
     * without this class's name.
     */
    public static class LexerException extends Exception {
        
        public LexerException(String ex) {
            super(ex);
            this.ex = ex;
        }
        
        public LexerException(Exception ex) {
            super(ex);
            this.ex = ex;
        }
        
        public Object ex;
        
        @Override
        public String toString() {
            return ex.toString();
        }
    }
    
    /**
     * Because scanning happens inside this constructor, start, run and end execute before any
     * subclass constructor body or field initializer, so they cannot rely on state those would
     * set.
     */
    public StrLexer(String str) throws LexerException {
        this.str = str;
        index = 0;
        state = STATE_ZERO;
        tokens = new ArrayList<>();
        scan();
    }
    
    /**
     * Every exception from the hooks, a LexerException included, comes out wrapped in a new
     * LexerException whose cause is the original.
     */
    private void scan() throws LexerException {
        try {
            start();
            while (index >=0 && index < str.length()) {
                state = run(state, str.charAt(index));
            }
            end(state);
        } catch (Exception ex) {
            throw new LexerException(ex);
        }
    }
    
    protected boolean next() {
        return next(1);
    }
    
    /**
     * Returns whether the new position is still inside the string, so run can tell whether another
     * character follows.
     */
    protected boolean next(int offset) {
        index += offset;
        return index >= 0 && index < str.length();
    }
    
    protected char read() throws LexerException {
        return read(false);
    }
    
    /**
     * With test true, reading past the end yields '\0' and leaves index unmoved instead of
     * throwing.
     */
    protected char read(boolean test) throws LexerException {
        char ch = read(index, test);
        if (ch != '\0') {
            index ++;
        }
        return ch;
    }
    
    protected char read(int index) throws LexerException {
        return read(index, false);
    }
    
    protected char read(int index, boolean test) throws LexerException {
        if (index >= 0 && index < str.length()) {
            return str.charAt(index);
        } else if (test) {
            return '\0';
        } else {
            throw new LexerException("read reach end of string");
        }
    }
    
    /**
     * Matching is case-insensitive unless sensitive is true.
     */
    protected boolean match(String str) throws LexerException {
        return match(str, false);
    }
    
    /**
     * The parameter str shadows the field, so here it is the expected text; index moves past it
     * only on a full match.
     */
    protected boolean match(String str, boolean sensitive) throws LexerException {
        if (match(index, str, sensitive)) {
            index += str.length();
            return true;
        } else {
            return false;
        }
    }
    
    protected boolean match(int index, String str) throws LexerException {
        return match(index, str, false);
    }
    
    /**
     * Reads with test true, and chEqual rejects '\0', so text that runs past the end of the input
     * fails to match instead of throwing; at "SELECT x", match("select") is true.
     */
    protected boolean match(int index, String str, boolean sensitive) throws LexerException {
        for(int i=0;i<str.length();i++) {
            if (!chEqual(read(index + i, true), str.charAt(i), sensitive)) {
                return false;
            }
        }
        return true;
    }
    
    protected void start() throws LexerException {
        
    }
    
    protected void end(int state) throws LexerException {
        
    }
    
    protected abstract int run(int state, char ch) throws LexerException;
    
    /**
     * Always throws, naming the character at index or the end of the string.
     */
    protected void throwIllegal() throws LexerException {
        if (index >= 0 && index < str.length()) {
            throw new LexerException("illegal state at character '" + str.charAt(index)+ "'");
        } else {
            throw new LexerException("illegal state at end of string");
        }
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getTokens() {
        return tokens;
    }
    
    protected void addToken(char token) {
        tokens.add(Character.toString(token));
    }
    
    protected void addToken(String token) {
        tokens.add(token);
    }
    
    /**
     * Counts every character up to and including space as white space, so tabs, newlines and other
     * control characters are included.
     */
    protected boolean isSpaceChar(char ch) {
        return ch <= ' ';
    }
    
    protected boolean isQuoteChar(char ch) {
        return ch == '\'' || ch == '"';
    }
    
    protected boolean isWordChar(char ch) {
        return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || ch == '_';
    }
    
    protected boolean isNumChar(char ch) {
        return (ch >= '0' && ch <= '9');
    }
    
    /**
     * Requires a letter or '_' at index and throws otherwise, then takes letters, digits and '_';
     * "a1_b+" yields "a1_b" with index left on '+'.
     */
    protected void solveCommonWord() throws LexerException {
        int cursor = index;
        char ch = read(cursor);
        if (!isWordChar(ch)) {
            throw new LexerException("not a word character '" + ch + "'");
        }
        StringBuilder sb= new StringBuilder();
        while(isWordChar(ch) || isNumChar(ch)) {
            sb.append(ch);
            ch = read(++cursor, true);
        }
        tokens.add(sb.toString());
        index = cursor;
    }
    
    /**
     * Accepts at most one '.', and only right after a digit: "3.14.5" gives "3.14" with index on
     * the second '.', and "3." at the end of input gives "3.".
     */
    protected void solveCommonNumber() throws LexerException {
        int cursor = index;
        char ch = read(cursor);
        if (!isNumChar(ch)) {
            throw new LexerException("not a number character '" + ch + "'");
        }
        StringBuilder sb= new StringBuilder();
        boolean dot = true;
        while(isNumChar(ch)){
            sb.append(ch);
            cursor ++;
            ch = read(cursor, true);
            if (ch == '.' && dot) {
                sb.append(ch);
                ch = read(++cursor, true);
                dot = false;
            }
        }
        tokens.add(sb.toString());
        index = cursor;
    }
    
    /**
     * Whatever character is at index becomes the closing delimiter. The token starts with that
     * opening quote and omits the closing one, so 'ab' yields 'ab, and index ends just past the
     * closing quote. These reads throw at the end of input, so an unterminated string raises a
     * LexerException.
     */
    protected void solveCommonString() throws LexerException {
        int cursor = index;
        char quote = read(cursor);
        char ch = read(++cursor);
        StringBuilder sb = new StringBuilder();
        sb.append(quote);
        while(ch != quote) {
            if (ch == '\\') {
                ch = read(++cursor);
                switch (ch) {
                    case '"':
                        sb.append('"');
                        break;
                    case '\'':
                        sb.append('\'');
                        break;
                    case '/':
                        sb.append('/');
                        break;
                    case '\\':
                        sb.append('\\');
                        break;
                    case 'b':
                        sb.append('\b');
                        break;
                    case 'f':
                        sb.append('\f');
                        break;
                    case 'n':
                        sb.append('\n');
                        break;
                    case 'r':
                        sb.append('\r');
                        break;
                    case 't':
                        sb.append('\t');
                        break;
                    // Exactly four hex digits must follow, in either case, and their value becomes
                    // one char; digits 0041 add 'A'.
                    case 'u':
                        int val=0;
                        for(int i=0;i<4;i++) {
                            ch = read(++cursor);
                            val = val * 16 + getHexCharVal(ch);
                        }
                        sb.append((char)val);
                        break;
                    default:
                        throw new LexerException("unsolve escape character '" + ch + "'");
                }
            } else {
                sb.append(ch);
            }
            ch = read(++cursor);
        }
        tokens.add(sb.toString());
        index = cursor + 1;
    }
    
    protected void solveComment(String start, String end) throws LexerException {
        int i = index;
        if (!match(i, start)) {
            throw new LexerException("expected comment start '" + start + "' at " + index);
        }
        i += start.length();
        i = str.indexOf(end, i);
        if (i >=0) {
            index = i + end.length();
        } else {
            index = str.length();
        }
    }
    
    /**
     * Stops at the earliest occurrence of any character in chArr and steps past it, as for a line
     * comment ended by '\n'. If none is found, index becomes str.length() + 1, which still ends
     * scan's loop.
     */
    protected void solveComment(String start, char[] chArr) throws LexerException {
        int i = index;
        if (!match(i, start)) {
            throw new LexerException("expected comment start '" + start + "' at " + index);
        }
        i += start.length();
        int end = str.length();
        for(char ch : chArr) {
            int j = str.indexOf(ch, i);
            if (j >= 0 && j < end) {
                end = j;
            }
        }
        index = end + 1;
    }
    
    protected static int getHexCharVal(char ch) throws LexerException {
        if (ch >= 'A' && ch <= 'F') {
            return ch - 'A' + 10;
        } else if (ch >= 'a' && ch <= 'f') {
            return ch - 'a' + 10;
        } else if (ch >= '0' && ch <= '9') {
            return ch - '0';
        } else {
            throw new LexerException("expected hex char but get '" + ch + "'");
        }
    }
    
    /**
     * Equal only when neither character is NUL; without sensitive, both sides go through
     * Character.toLowerCase.
     */
    protected static boolean chEqual(char ch1, char ch2, boolean sensitive) {
        if (ch1 != '\0' && ch2 != '\0') {
            return sensitive ? ch1 == ch2 : Character.toLowerCase(ch1) == Character.toLowerCase(ch2);
        } else {
            return false;
        }
    }

}
