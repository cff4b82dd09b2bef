/*
 * Reads the bundled asset upload_select_item.xml with a pull parser and returns one
 * UploadSelectItem per UploadItem element. Each item takes its id attribute and the text of nested
 * nameCn and nameEn elements. Tag names match case-insensitively. The result list is a static
 * field replaced on every call, and the item being built is also held statically.
 */
package com.huawei.onebox.util;

import android.content.Context;
import android.util.Xml;

import com.huawei.onebox.entities.UploadSelectItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLHelper{

    private static final String UPLOADITEM = "UploadItem";
    private static final String NAMECN = "nameCn";
    private static final String NAMEEN = "nameEn";
    private static final String ID = "id";
    /**
     * Holds the item under construction between an UploadItem start tag and its end tag, and is
     * null between items, so nameCn or nameEn outside any UploadItem are ignored.
     */
    private static UploadSelectItem uploadItem = null;
    private static ArrayList<UploadSelectItem> uploadSelectItemlist = null;

    public static ArrayList<UploadSelectItem> parseUploadItemXml(Context context) {
        uploadSelectItemlist = new ArrayList<UploadSelectItem>();
        XmlPullParser xmlParser = Xml.newPullParser();
        InputStream inputStream = null;
        int evtType;

        try {
            inputStream = context.getAssets().open("upload_select_item.xml");
            xmlParser.setInput(inputStream, "utf-8");
            evtType = xmlParser.getEventType();
            // The loop advances with next() at the bottom. The nextText() calls inside move the
            // parser to that element's END_TAG, whose name is not UploadItem, so the end-tag
            // branch does nothing for it.
            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = xmlParser.getName();
                        if (tag.equalsIgnoreCase(UPLOADITEM)) {
                            uploadItem = new UploadSelectItem();
                            // Looked up with no namespace; a missing id attribute gives null.
                            uploadItem.setId(xmlParser.getAttributeValue(null, ID));
                        } else if (uploadItem != null) {
                            if (tag.equalsIgnoreCase(NAMECN)) {
                                uploadItem.setItemNameCn(xmlParser.nextText());
                            } else if (tag.equalsIgnoreCase(NAMEEN)) {
                                uploadItem.setItemNameEn(xmlParser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // An item is added only when its closing tag is reached, so an UploadItem
                        // that is never closed is not added.
                        if (xmlParser.getName().equalsIgnoreCase(UPLOADITEM) && null != uploadItem) {
                            uploadSelectItemlist.add(uploadItem);
                            uploadItem = null;
                        }
                        break;
                    default:
                        break;
                }
                evtType = xmlParser.next();
            }
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    // Closed in finally so the asset stream is released whether parsing succeeds
                    // or fails.
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return uploadSelectItemlist;
    }
}
