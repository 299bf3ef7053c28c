/*
 * Base for Ajax handlers that return a string from getDom, holding the servlet resource given by
 * setRes and offering empty doInit and doDispose hooks.
 */
package com.caldavia.framework2.ajax;

import com.caldavia.framework2.resource.ResServlet;

public abstract class AjaxDomBase<RC extends ResServlet> {

    private RC res;

    public void setRes(RC res) {
        this.res = res;
    }

    public RC getRes() {
        return res;
    }

    public void doInit() throws AjaxDomException {
        // empty
    }

    public void doDispose() throws AjaxDomException {
        // empty
    }

    public abstract String getDom() throws AjaxDomException;

}
