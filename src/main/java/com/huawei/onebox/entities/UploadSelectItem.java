/*
 * Plain holder for one selectable item: an English label, a Chinese label, an int image value and
 * an id, with no logic beyond getters and setters.
 */
package com.huawei.onebox.entities;

/**
 * something needed by the select item.
 */
public class UploadSelectItem {

    /**
     * All fields start as null or 0 until they are set.
     */
    private String ItemNameEn;
    private String ItemNameCn;
    private int ItemImage;
    private String id;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public int getItemImage() {
        return ItemImage;
    }
    public void setItemImage(int itemImage) {
        ItemImage = itemImage;
    }
    public String getItemNameEn() {
        return ItemNameEn;
    }
    public void setItemNameEn(String itemNameEn) {
        ItemNameEn = itemNameEn;
    }

    public String getItemNameCn() {
        return ItemNameCn;
    }
    public void setItemNameCn(String itemNameCn) {
        ItemNameCn = itemNameCn;
    }

}
