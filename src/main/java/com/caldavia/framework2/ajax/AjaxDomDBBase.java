/*
 * Gives the DOM-building step a database: doSolve fetches a DBStat from the servlet resource by
 * the name from getDatabase and returns what doSolve(DBStat) builds.
 */
package com.caldavia.framework2.ajax;

import com.caldavia.framework2.database.DBException;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.resource.ResServlet;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AjaxDomDBBase<RC extends ResServlet> extends AjaxDomBasicBase<RC> {

    @Override
    protected String doSolve() throws AjaxDomException {
        try {
            return doSolve(getRes().getDBStat(getDatabase()));
        } catch (DBException ex) {
            // Logging the DBException and wrapping its message in an AjaxDomException means
            // callers of getDom only have to handle AjaxDomException.
            Logger.getLogger(AjaxDomDBBase.class.getName()).log(Level.SEVERE, null, ex);
            throw new AjaxDomException(ex.getMessage());
        }
    }

    protected abstract String getDatabase();
    protected abstract String doSolve(DBStat stat) throws AjaxDomException, DBException;

}
