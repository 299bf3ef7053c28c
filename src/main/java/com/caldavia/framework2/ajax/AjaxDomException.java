/*
 * Exception whose message is the dom string given to its constructor.
 */
package com.caldavia.framework2.ajax;

public class AjaxDomException extends Exception {

    public String dom;

    public AjaxDomException(String dom) {
        this.dom = dom;
    }

    @Override
    public String getMessage() {
        return dom;
    }

}
