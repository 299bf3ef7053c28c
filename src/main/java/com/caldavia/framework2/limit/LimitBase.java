/*
 * Adapts LimitString to any context object: a subclass's getLimitString turns the object into a
 * key, and test checks that key against one pool whose size cap can be read and changed at
 * runtime.
 */
package com.caldavia.framework2.limit;

public abstract class LimitBase<CO> {

    public static final long DEFAULT_EXPIRY = 3600 * 1000L;
    public static final int NO_LIMIT = -1;

    private final LimitString limitString;

    public LimitBase() {
        limitString = new LimitString();
    }

    public LimitBase(int max) {
        limitString = new LimitString(max);
    }

    public LimitBase(int max, long expiry) {
        limitString = new LimitString(max, expiry);
    }

    public boolean test(CO co) {
        return limitString.test(getLimitString(co));
    }

    public int getMax() {
        return limitString.getMax();
    }

    public void setMax(int max) {
        limitString.setMax(max);
    }

    protected abstract String getLimitString(CO co);

}
