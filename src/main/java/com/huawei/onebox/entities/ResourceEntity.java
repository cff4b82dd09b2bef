package com.huawei.onebox.entities;

import com.huawei.onebox.callback.IDataChangeNotify;

import java.io.Serializable;

/**
 * Base of the file, folder, upload and download records: the node id and its owner. ownerId and
 * ownerBy are two names for the same owner value. A change is reported to the ControlInfo that a
 * list row has attached, which redraws that row.
 */
public abstract class ResourceEntity implements IDataChangeNotify, Serializable {
    private static final long serialVersionUID = 1L;

    protected String id;

    protected String ownerBy;

    /**
     * Belongs to the row currently showing this record, so it is not serialized.
     */
    private transient ControlInfo controlInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwnerBy() {
        return ownerBy;
    }

    public void setOwnerBy(String ownerBy) {
        this.ownerBy = ownerBy;
    }

    public String getOwnerId() {
        return ownerBy;
    }

    public void setOwnerId(String ownerId) {
        this.ownerBy = ownerId;
    }

    public ControlInfo getControlInfo() {
        return controlInfo;
    }

    public void setControlInfo(ControlInfo controlInfo) {
        this.controlInfo = controlInfo;
    }

    @Override
    public void notifyChange() {
        ControlInfo control = controlInfo;
        if (control != null) {
            control.notifyChange();
        }
    }
}
