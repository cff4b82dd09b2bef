/*
 * Holds a parent File, an ordered list of child Files and a selection flag. addChild appends or
 * inserts at a position, and getChildList returns the live list itself.
 */
package com.huawei.onebox.entities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumEntity {
    
    private File parent;
    private List<File> pictureList = new ArrayList<File>();
    private boolean isSelected;
    
    public AlbumEntity(){}
    
    public File getParent() {
        return parent;
    }
    public void setParent(File parent) {
        this.parent = parent;
    }
    
    public void addChild(File child){
        pictureList.add(child);
    }
    
    /**
     * The index must be between 0 and the list size, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public void addChild(int index,File child){
        pictureList.add(index,child);
    }
    
    public List<File> getChildList(){
        return pictureList;
    }
    public boolean isSelected() {
        return isSelected;
    }
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

}
