/*
 * Wraps a data object fixed at construction, together with a selection flag. The accessors are
 * final, so subclasses cannot change how the data or the selection are read.
 */
package com.huawei.onebox.entities;

public abstract class Controller<Data>{
    
    private Data realData = null;
    private boolean selected = false;
    
    public Controller(Data realData){
        this.realData = realData;
    }
    
    public final Data getRealData() {
        return realData;
    }
    
    public final void setSelected(boolean select) {
        this.selected = select;
    }
    
    public final boolean isSelected(){
        return this.selected;
    }
}
