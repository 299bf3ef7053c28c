/*
 * Checked exception holding a numeric code and text; getMessage returns the public msg field.
 */
package com.caldavia.framework2.ajax;

public class AjaxCmdException extends Exception {

    public int code;

    public String msg;

    public AjaxCmdException(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String getMessage() {
        return msg;
    }

}
