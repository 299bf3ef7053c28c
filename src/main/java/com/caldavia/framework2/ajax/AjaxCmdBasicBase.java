/*
 * Splits an Ajax command into a check step then a solve step, run in that order by getCode, which
 * reports success unless either throws.
 */
package com.caldavia.framework2.ajax;

import com.caldavia.framework2.resource.ResServlet;

public abstract class AjaxCmdBasicBase<RC extends ResServlet> extends AjaxCmdBase<RC> {

    @Override
    public int getCode() throws AjaxCmdException {
        doCheck();
        doSolve();

        return CODE_SUCCESS;
    }

    /**
     * Does nothing by default, so subclasses only override it when they need validation before
     * solving.
     */
    protected void doCheck() throws AjaxCmdException {
        // empty
    }

    protected abstract void doSolve() throws AjaxCmdException;

}
