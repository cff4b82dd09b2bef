/*
 * Describes one team space member by ID, type, display name, login name and description, all
 * strings read through getters only. It is Serializable with a fixed serialVersionUID of 1, like
 * TeamSpaceEntity.
 */
package com.huawei.sharedrive.sdk.android.modelV2.response;

import java.io.Serializable;

/**
 * A member of a team space.
 */
public class TeamSpaceMemberEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String type;
    private String name;
    private String loginName;
    private String description;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getDescription() {
        return description;
    }
}
