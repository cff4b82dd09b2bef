/*
 * Holds the settings of a link as mutable fields with paired getters and setters and no checks, so
 * any field left unset stays null and is passed on as such.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Request body for creating or updating a link.
 */
public class LinkCreateRequestV2 {

    private String role;
    private String access;
    private String accessCodeMode;
    /**
     * The access code is held as plain text in this object, beside accessCodeMode, which is a free
     * string that nothing here validates.
     */
    private String plainAccessCode;
    private String linkCode;
    /**
     * Both times are boxed Long, so null means not given and differs from zero; nothing here
     * checks that effectiveAt comes before expireAt.
     */
    private Long effectiveAt;
    private Long expireAt;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getAccessCodeMode() {
        return accessCodeMode;
    }

    public void setAccessCodeMode(String accessCodeMode) {
        this.accessCodeMode = accessCodeMode;
    }

    public String getPlainAccessCode() {
        return plainAccessCode;
    }

    public void setPlainAccessCode(String plainAccessCode) {
        this.plainAccessCode = plainAccessCode;
    }

    public String getLinkCode() {
        return linkCode;
    }

    public void setLinkCode(String linkCode) {
        this.linkCode = linkCode;
    }

    public Long getEffectiveAt() {
        return effectiveAt;
    }

    public void setEffectiveAt(Long effectiveAt) {
        this.effectiveAt = effectiveAt;
    }

    public Long getExpireAt() {
        return expireAt;
    }

    public void setExpireAt(Long expireAt) {
        this.expireAt = expireAt;
    }
}
