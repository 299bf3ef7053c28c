/*
 * Bridges DataObj messages to plain strings: the DataObj receive reads the parameter under
 * "__basic", hands it to the subclass's string receive, and wraps the reply under the same key.
 */
package com.caldavia.framework2.listener;

import com.caldavia.framework2.data.DataObj;

public abstract class ListenerBase extends ListenerXBase {

    public static final String NAME_BASIC = "__basic";

    public ListenerBase(String name) {
        super(name);
    }

    @Override
    protected DataObj receive(String fromName, String toName, String cmd, DataObj param) {
        // A null param passes null on to the string receive.
        String paramStr =null;
        if(param!=null){
            paramStr = param.getString(NAME_BASIC, null);
        }
        String receiveStr = receive(fromName, toName, cmd, paramStr);
        DataObj result = new DataObj();
        return result.put(NAME_BASIC, receiveStr);
    }

    protected abstract String receive(String fromName, String toName, String cmd, String param);
    
    public interface ListenerCallback{
        public void callback(String fromName, String toName, String cmd, String param, String result);
    }

}
