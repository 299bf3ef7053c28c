/*
 * Token-driven state machine base. The constructor stores the token list and runs scan at once:
 * start is called, then run gets the current state and the token at index until index leaves the
 * list, then end gets the final state. run must move index itself, through next, read, readStr or
 * match; otherwise the same token is handed back again. Helpers peek or consume tokens, compare
 * case-insensitively unless told otherwise, and throw AnalyerException whose message names the
 * offending token or "end". Because scan runs inside this constructor, the subclass's hooks run
 * before the subclass's own field initializers.
 */
package com.caldavia.framework2.str;

import java.util.ArrayList;

public abstract class StrAnalyer {

    /**
     * Initial state passed to the first run call; subclasses define the other state values.
     */
    protected static final int STATE_ZERO         = 0x00;
    
    protected final ArrayList<String> tokens;
    private   int state;
    protected int index;
    
    /**
     * Carries either a message string or a wrapped exception in ex. toString delegates to it, so
     * an AnalyerException rewrapped by scan still prints the inner message.
     */
    public static class AnalyerException extends Exception {
        
        public AnalyerException(String ex) {
            this.ex = ex;
        }
        
        public AnalyerException(Exception ex) {
            this.ex = ex;
        }
        
        public Object ex;
        
        @Override
        public String toString() {
            return ex.toString();
        }
    }
    
    public StrAnalyer(ArrayList<String> tokens) throws AnalyerException {
        this.tokens = tokens;
        index = 0;
        state = STATE_ZERO;
        scan();
    }
    
    private void scan() throws AnalyerException {
        try {
            start();
            // A negative index also ends the loop, so next(-n) past the start stops scanning.
            while (index >=0 && index < tokens.size()) {
                state = run(state, tokens.get(index));
            }
            end(state);
        } catch (Exception ex) {
            throw new AnalyerException(ex);
        }
    }
    
    protected boolean next() {
        return next(1);
    }
    
    protected boolean next(int offset) {
        // Returns whether the moved cursor still points at a token; the cursor is moved even when
        // it leaves the range.
        index += offset;
        return index >= 0 && index < tokens.size();
    }
    
    protected String read() throws AnalyerException {
        return read(false);
    }
    
    /**
     * With test true, running off the end yields null and leaves index unchanged instead of
     * throwing; the cursor advances only when a token was read.
     */
    protected String read(boolean test) throws AnalyerException {
        String val = read(index, test);
        if (val != null) {
            next();
        }
        return val;
    }
    
    protected String read(int index) throws AnalyerException {
        return read(index, false);
    }
    
    /**
     * Reads an absolute position given by the parameter, which shadows the field, without moving
     * the cursor.
     */
    protected String read(int index, boolean test) throws AnalyerException {
        if (index >= 0 && index < tokens.size()) {
            return tokens.get(index);
        } else if (test) {
            return null;
        } else {
            throw new AnalyerException("read reach end of tokens");
        }
    }
    
    protected String readStr(char quote) throws AnalyerException {
        return readStr(Character.toString(quote), false);
    }
    
    protected String readStr(String quotes) throws AnalyerException {
        return readStr(quotes, false);
    }
    
    protected String readStr(char quote, boolean test) throws AnalyerException {
        return readStr(Character.toString(quote), test);
    }
    
    protected String readStr(String quotes, boolean test) throws AnalyerException {
        String val = readStr(index, quotes, test);
        if (val != null) {
            next();
        }
        return val;
    }
    
    protected String readStr(int index, char quote) throws AnalyerException {
        return readStr(index, Character.toString(quote), false);
    }
    
    protected String readStr(int index, char quote, boolean test) throws AnalyerException {
        return readStr(index, Character.toString(quote), test);
    }
    
    protected String readStr(int index, String quotes) throws AnalyerException {
        return readStr(index, quotes, false);
    }
    
    /**
     * Accepts a token whose first character is any of quotes and returns it without that
     * character: with quotes "\"'" the token "\"abc" gives "abc". An empty token never qualifies.
     */
    protected String readStr(int index, String quotes, boolean test) throws AnalyerException {
        String str = read(index, test);
        if (str != null && str.length() > 0 && contain(str.charAt(0), quotes.toCharArray())) {
            return str.substring(1);
        } else if (test) {
            return null;
        } else {
            throw new AnalyerException("expect string at index " + index);
        }
    }
    
    /**
     * Peeks at the current token without advancing.
     */
    protected boolean test(String word) throws AnalyerException {
        return match(index, word, false);
    }
    
    protected boolean test(String word, boolean sensitive) throws AnalyerException {
        return match(index, word, sensitive);
    }
    
    protected boolean match(String word) throws AnalyerException {
        return match(word, false);
    }
    
    /**
     * Consumes the token only on a match.
     */
    protected boolean match(String word, boolean sensitive) throws AnalyerException {
        if (match(index, word, sensitive)) {
            next();
            return true;
        } else {
            return false;
        }
    }
    
    protected boolean match(int index, String word) throws AnalyerException {
        return match(index, word, false);
    }
    
    protected boolean match(int index, String word, boolean sensitive) throws AnalyerException {
        // Reading in test mode makes a position past the end give null, which strEqual treats as
        // no match rather than an error.
        return strEqual(read(index, true), word, sensitive);
    }
    
    protected boolean match(String[] words) throws AnalyerException {
        return match(words, false);
    }
    
    /**
     * Matches a run of consecutive tokens and skips all of them: tokens ORDER, BY, x with words
     * {"order","by"} match case-insensitively and move index by 2. An empty words array always
     * matches and leaves index unchanged.
     */
    protected boolean match(String[] words, boolean sensitive) throws AnalyerException {
        if (match(index, words, sensitive)) {
            next(words.length);
            return true;
        } else {
            return false;
        }
    }
    
    protected boolean match(int index, String[] words) throws AnalyerException {
        return match(index, words, false);
    }
    
    protected boolean match(int index, String[] words, boolean sensitive) throws AnalyerException {
        for(int i=0;i<words.length;i++) {
            if (!strEqual(read(index + i, true), words[i], sensitive)) {
                return false;
            }
        }
        return true;
    }
    
    protected void throwMatch(String str) throws AnalyerException {
        throwMatch(str, false);
    }
    
    /**
     * On failure the message shows the expected word and the current token, for example "expect
     * 'from' at 'where'", or "at end" when no token remains.
     */
    protected void throwMatch(String str, boolean sensitive) throws AnalyerException {
        if (!match(str, sensitive)) {
            String val = read(true);
            val = val == null ? "end" : ("'" + val + "'");
            throw new AnalyerException("expect '" + str + "' at " + val);
        }
    }
    
    protected void throwMatch(String[] strs) throws AnalyerException {
        throwMatch(strs, false);
    }
    
    protected void throwMatch(String[] strs, boolean sensitive) throws AnalyerException {
        if (!match(strs, sensitive)) {
            // The expected words are joined with single spaces for the message; the current token
            // is reported as in the single-word form.
            StringBuilder sb = new StringBuilder(strs[0]);
            for (int i=1;i<strs.length;i++) {
                sb.append(" ").append(strs[i]);
            }
            String val = read(true);
            val = val == null ? "end" : ("'" + val + "'");
            throw new AnalyerException("expect '" + sb.toString() + "' at " + val);
        }
    }
    
    /**
     * Reports the current token, or the end of input when index is out of range.
     */
    protected void throwIllegal() throws AnalyerException {
        if (index >= 0 && index < tokens.size()) {
            throw new AnalyerException("illegal state at token '" + tokens.get(index)+ "'");
        } else {
            throw new AnalyerException("illegal state at end of string");
        }
    }
    
    protected void start() throws AnalyerException {
        
    }
    
    protected void end(int state) throws AnalyerException {
        
    }
    
    protected abstract int run(int state, String token) throws AnalyerException;
    
    protected static boolean strEqual(String str1, String str2) {
        return strEqual(str1, str2, false);
    }
    
    /**
     * Any null argument gives false, even when both are null. The insensitive path lowercases both
     * sides with the default locale.
     */
    protected static boolean strEqual(String str1, String str2, boolean sensitive) {
        if (str1 != null && str2 != null) {
            return sensitive ? str1.equals(str2) : str1.toLowerCase().equals(str2.toLowerCase());
        } else {
            return false;
        }
    }
    
    protected static boolean contain(char ch, char[] arr) {
        for(char c : arr) {
            if (c == ch) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Uses exact, case-sensitive equality, unlike the default behaviour of strEqual.
     */
    protected static boolean contain(String str, String[] arr) {
        for(String s : arr) {
            if (s.equals(str)) {
                return true;
            }
        }
        return false;
    }

}
