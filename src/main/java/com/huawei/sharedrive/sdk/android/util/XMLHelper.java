/*
 * Parses an XML stream of UploadItem elements into TestSelectItem objects using Android's pull
 * parser. Each UploadItem start tag begins a new item with its id attribute, nested nameCn and
 * nameEn elements fill in its names, and the closing tag adds the item to the list. Tag names are
 * matched without regard to case. Parse and IO errors are printed, and the method returns the
 * items completed before the error.
 */
package com.huawei.sharedrive.sdk.android.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @description：sdk解析xml帮助类
 */
public class XMLHelper {

	// xml节点及属性名称
	private static final String UPLOADITEM = "UploadItem";
	private static final String ID = "id";
	private static final String NAMECN = "nameCn";
	private static final String NAMEEN = "nameEn";
	/**
	 * The parse state lives in static fields, so concurrent calls share it and overwrite each
	 * other's.
	 */
	private static ArrayList<TestSelectItem> uploadSelectItemlist = null;
	private static TestSelectItem uploadItem = null;

	/**
	 * 解析xml获得上传项目信息
	 * 
	 * @param inputStream
	 *            输入流
	 * @return 项目list
	 */
	public static ArrayList<TestSelectItem> parseUploadItemXml(
			InputStream inputStream) {

		uploadSelectItemlist = new ArrayList<TestSelectItem>();
		// 1.得到PULL解析
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			// 2.设置输入流
			xmlParser.setInput(inputStream, "utf-8");
			int evtType = xmlParser.getEventType();
			// 一直循环，直到文档结束
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = null;
				switch (evtType) {
				case XmlPullParser.START_TAG:
					tag = xmlParser.getName();
					if (tag.equalsIgnoreCase(UPLOADITEM)) {
						uploadItem = new TestSelectItem();
						uploadItem.setId(xmlParser.getAttributeValue(null, ID));
					} else if (uploadItem != null) {
						if (tag.equalsIgnoreCase(NAMECN)) {
							// nextText also consumes the element's end tag, so the END_TAG case
							// never sees nameCn or nameEn.
							uploadItem.setItemNameCn(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NAMEEN)) {
							uploadItem.setItemNameEn(xmlParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (xmlParser.getName().equalsIgnoreCase(UPLOADITEM)) {
						if (uploadItem != null) {
							uploadSelectItemlist.add(uploadItem);
							// Clearing the item means name tags outside any UploadItem are
							// ignored; an item still open when an error occurs is never added.
							uploadItem = null;
						}
					}
					break;
				}
				// 如果xml没有结束，则导航到下一个节点
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return uploadSelectItemlist;
	}
}
