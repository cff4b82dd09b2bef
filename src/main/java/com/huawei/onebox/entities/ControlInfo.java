/*
 * Implements IDataChangeNotify with a notifyChange that does nothing.
 */
package com.huawei.onebox.entities;

import com.huawei.onebox.callback.IDataChangeNotify;

public class ControlInfo implements IDataChangeNotify{

    @Override
    public void notifyChange() {
       
        
    }
}
