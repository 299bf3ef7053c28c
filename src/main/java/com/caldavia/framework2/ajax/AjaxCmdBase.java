/*
 * Base for Ajax commands that are themselves JSON objects: a caller stores the servlet resource
 * with setRes, may call the empty doInit and doDispose hooks, and reads the result code from
 * getCode.
 */
package com.caldavia.framework2.ajax;

import com.caldavia.framework2.json.JSONObject;
import com.caldavia.framework2.resource.ResServlet;

public abstract class AjaxCmdBase<RC extends ResServlet> extends JSONObject {
    public static final String RTN_PACK_CODE = "code";
    public static final String RTN_PACK_MSG = "msg";
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAILED = -1;

    /**
     * Stays null until setRes is called.
     */
    private RC res;

    public void setRes(RC res) {
        this.res = res;
    }

    public RC getRes() {
        return res;
    }

    public void doInit() throws AjaxCmdException {
        // empty
    }

    public void doDispose() throws AjaxCmdException {
        // empty
    }

    public abstract int getCode() throws AjaxCmdException;

}
