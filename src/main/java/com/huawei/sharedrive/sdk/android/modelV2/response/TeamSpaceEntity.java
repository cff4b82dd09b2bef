/*
 * Describes one team space: identity, creator and owner, status, member count and limits, and
 * storage quota and use, all read through getters. It is Serializable with a fixed
 * serialVersionUID of 1, so adding or removing fields does not by itself make older serialized
 * objects unreadable.
 */
package com.huawei.sharedrive.sdk.android.modelV2.response;

import java.io.Serializable;

/**
 * A team space.
 */
public class TeamSpaceEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    /**
     * curNumbers and maxMembers are primitive ints, so absent values read 0; nothing here checks
     * that one stays within the other.
     */
    private int curNumbers;
    private long createdAt;
    private String createdBy;
    private String createdByUserName;
    private String ownerBy;
    private String ownedByUserName;
    private String status;
    /**
     * spaceQuota and spaceUsed are primitive longs; free space would be quota minus use, for
     * example 1000 minus 250 gives 750, but no method here computes it.
     */
    private long spaceQuota;
    private long spaceUsed;
    private int maxVersion;
    private int maxMembers;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getCurNumbers() {
        return curNumbers;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedByUserName() {
        return createdByUserName;
    }

    public String getOwnerBy() {
        return ownerBy;
    }

    public String getOwnedByUserName() {
        return ownedByUserName;
    }

    public String getStatus() {
        return status;
    }

    public long getSpaceQuota() {
        return spaceQuota;
    }

    public long getSpaceUsed() {
        return spaceUsed;
    }

    public int getMaxVersion() {
        return maxVersion;
    }

    public int getMaxMembers() {
        return maxMembers;
    }
}
