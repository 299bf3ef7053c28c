/*
 * Runs a command's work against a database: doSolve looks up a DBStat on the servlet resource by
 * the name from getDatabase and passes it to the subclass's doSolve(DBStat).
 */
package com.caldavia.framework2.ajax;

import com.caldavia.framework2.database.DBException;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.resource.ResServlet;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AjaxCmdDBBase<RC extends ResServlet> extends AjaxCmdBasicBase<RC> {

    @Override
    protected void doSolve() throws AjaxCmdException {
        try {
            doSolve(getRes().getDBStat(getDatabase()));
        } catch (DBException ex) {
            // A DBException is logged at SEVERE and rethrown as an AjaxCmdException carrying
            // CODE_FAILED and the database message.
            Logger.getLogger(AjaxCmdDBBase.class.getName()).log(Level.SEVERE, null, ex);
            throw new AjaxCmdException(CODE_FAILED, ex.getMessage());
        }
    }

    protected abstract String getDatabase();
    protected abstract void doSolve(DBStat stat) throws AjaxCmdException, DBException;

}
