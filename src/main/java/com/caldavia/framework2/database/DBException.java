package com.caldavia.framework2.database;

/**
 * 数据库异常.
 */
public class DBException extends Exception {

    /**
     * Instantiates a new Db exception.
     *
     * @param ex source exception
     */
    public DBException(Exception ex) {
        super(ex);
        // The cause is kept both as the exception cause and in ex, which toString and getMessage
        // read.
        this.ex = ex;
    }

    /**
     * Instantiates a new Db exception.
     *
     * @param ex source exception text
     */
    public DBException(String ex) {
        // The text is not passed to super, so getMessage is overridden below to return it.
        this.ex = ex;
    }

    /**
     * Returns a string representation of obj object.
     *
     * @return a string representation of obj object.
     */
    @Override
    public String toString() {
        // ex is dereferenced here, so a null constructor argument throws NullPointerException.
        return ex.toString();
    }

    @Override
    public String getMessage() {
        return ex.toString();
    }

    /**
     * 错误对象.
     */
    public Object ex;
    
}
