/*
 * Compares FolderInfo or FileInfo items by name with a Chinese-locale Collator, for sorting in
 * ascending order unless the order setting is desc.
 */
package com.huawei.onebox.util;

import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.FolderInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ChinsesCharComp implements Comparator {

    private String order = "aesc";

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        // Names stay empty for other types, so such pairs compare equal.
        String foldername_o1 = "";
        String foldername_o2 = "";
        // Stays 1 when no branch below matches: ascending with "b" and "a" the collator returns
        // positive, giving 1, so "a" sorts first.
        int resultInt = 1;
        Collator myCollator = Collator.getInstance(Locale.CHINA);
        String order = getOrder();

        if (obj1 instanceof FolderInfo) {
            FolderInfo folderA = (FolderInfo) obj1;
            // The type is taken from obj1 alone; obj2 is cast to the same type.
            FolderInfo folderB = (FolderInfo) obj2;
            foldername_o1 = folderA.getName();
            foldername_o2 = folderB.getName();
        } else if (obj1 instanceof FileInfo) {
            FileInfo fileA = (FileInfo) obj1;
            FileInfo fileB = (FileInfo) obj2;
            foldername_o1 = fileA.getName();
            foldername_o2 = fileB.getName();
        }

        // Only "desc" (any case) takes this branch, which ranks larger names first. Every other
        // value, including the default, ranks smaller names first.
        if (order != null && "desc".equalsIgnoreCase(order)) {
            // In this branch a positive collator result gives -1, so with "a" and "b" the result
            // stays 1 and "b" sorts first.
            if (myCollator.compare(foldername_o1, foldername_o2) > 0) {
                resultInt = -1;
            } else if (myCollator.compare(foldername_o1, foldername_o2) == 0) {
                resultInt = 0;
            }
        } else {
            if (myCollator.compare(foldername_o1, foldername_o2) < 0) {
                resultInt = -1;
            } else if (myCollator.compare(foldername_o1, foldername_o2) == 0) {
                resultInt = 0;
            }
        }
        return resultInt;
    }

}
