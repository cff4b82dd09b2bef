/*
 * Plain holder for one upload choice: an id, an image value, and English and Chinese names.
 * XMLHelper fills in the id and both names, and toString lists all four fields.
 */
package com.huawei.sharedrive.sdk.android.util;

public class TestSelectItem {

	private String id;
	private int ItemImage;
	private String ItemNameEn;
	private String ItemNameCn;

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

	@Override
	public String toString() {
		return "TestSelectItem [id=" + id + ", ItemImage=" + ItemImage
				+ ", ItemNameEn=" + ItemNameEn + ", ItemNameCn=" + ItemNameCn
				+ "]";
	}

}
