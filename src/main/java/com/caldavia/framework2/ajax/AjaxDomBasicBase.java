/*
 * Splits getDom into two steps: doCheck, empty unless overridden, runs first and can throw
 * AjaxDomException to stop before doSolve builds the returned string.
 */
package com.caldavia.framework2.ajax;

import com.caldavia.framework2.resource.ResServlet;

public abstract class AjaxDomBasicBase<RC extends ResServlet> extends AjaxDomBase<RC> {

    @Override
    public String getDom() throws AjaxDomException {
        doCheck();
        return doSolve();
    }

    protected void doCheck() throws AjaxDomException {
        // empty
    }

    protected abstract String doSolve() throws AjaxDomException;

}
