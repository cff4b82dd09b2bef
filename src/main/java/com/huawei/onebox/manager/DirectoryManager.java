/*
 * Lists local filesystem entries for browsing. getDirectoryListing returns a folder's
 * DirFilter-accepted entries sorted, followed by its sorted files; it keeps either every
 * non-directory or only files accepted by a FileFilter built from the given strings. getFolderList
 * returns just the DirFilter entries unsorted, and getFileListing walks a whole tree, collecting
 * files by name suffix. The public methods share private helpers that copy File arrays into lists
 * while tolerating null, strip directories from a mixed list, and sort and join the two groups.
 */
package com.huawei.onebox.manager;

import com.huawei.onebox.filter.DirFilter;
import com.huawei.onebox.filter.FileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DirectoryManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no null check.
     */
    private static DirectoryManager instance = new DirectoryManager();

    /**
     * This class implemented by singleton pattern.
     */
    private DirectoryManager() {
        // do nothing
    }

    public static DirectoryManager getInstance() {
        return instance;
    }

    /**
     * get the Directory List
     * @param directory Directory
     * @return ArrayList<File>
     */
    public ArrayList<File> getDirectoryListing(File directory) {
        return getDirectoryListing(directory, null);
    }

    /**
     * get the Directory List
     * @param directory Directory
     * @param mFilters filter
     * @return ArrayList<File>
     */
    public ArrayList<File> getDirectoryListing(File directory, String[] mFilters) {
        ArrayList<File> list;
        ArrayList<File> files = new ArrayList<File>();
        ArrayList<File> dirs = new ArrayList<File>();
        // With no filters, every entry from listFiles() is collected and directories are then
        // removed, so files holds non-directories of any name.
        if (mFilters == null) {
            // hidden files will be included
            File[] fileArray = directory.listFiles();
            convertArraysToList(fileArray, files);
            File[] dirArray = directory.listFiles(new DirFilter());
            convertArraysToList(dirArray, dirs);
            removeDirs(files, dirs);
            list = addResult(directory, files, dirs);
        } else {
            // With filters, directories are still listed in full, and only the file list is
            // narrowed by FileFilter.
            File[] dirArray = directory.listFiles(new DirFilter());
            convertArraysToList(dirArray, dirs);
            if (null != mFilters) {
                File[] fileArray = directory.listFiles(new FileFilter(mFilters));
                convertArraysToList(fileArray, files);
            }
            list = addResult(directory, files, dirs);

        }
        return list;
    }

    /**
     * get floder file's list.
     * @param directory :the floder
     * @return list
     */
    public ArrayList<File> getFolderList(File directory) {
        // Entries keep listFiles order here; unlike getDirectoryListing, no sorting is applied.
        File[] dirArray = directory.listFiles(new DirFilter());
        ArrayList<File> dirs = new ArrayList<File>();
        convertArraysToList(dirArray, dirs);
        return dirs;
    }

    public interface OnFileListCallback {
        void searchFileListInfo(List<File> fileList);
    }

    /**
     * get the File List
     * @param root File
     * @param suffix String[]
     * @param result List
     */
    public void getFileListing(File root, String[] suffix, List<File> result) {
        // listFiles returns null for a non-directory or on an I/O error, in which case nothing is
        // added.
        File[] files = root.listFiles();
        if (null != files) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Recurses depth-first and appends into the caller's list, so results
                    // accumulate across calls that reuse it.
                    getFileListing(file, suffix, result);
                } else {
                    String fileName = file.getName();
                    if (null != suffix) {
                        // Matching is case-sensitive, and a file is added once per matching
                        // suffix, e.g. "a.tar.gz" with ".gz" and "tar.gz" appears twice; a null
                        // suffix array adds nothing.
                        for (int i = 0; i < suffix.length; i++) {
                            if (fileName.endsWith(suffix[i])) {
                                result.add(file);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends the array's entries to list in array order; a null array, as listFiles returns on
     * error, adds nothing.
     */
    private void convertArraysToList(File[] array, ArrayList<File> list) {
        if (null == list) {
            if (array != null) {
                list = new ArrayList<File>(Arrays.asList(array));
            }
        } else if (array != null) {
            list.addAll(Arrays.asList(array));
        }
    }

    private void removeDirs(List<File> files, List<File> dirs) {
        if (files != null && dirs != null) {

            for (int i = 0; i < files.size(); i++) {
                if (files.get(i).isDirectory()) {
                    files.remove(i);
                    // Stepping i back after a removal makes the element that shifted into slot i
                    // get checked, e.g. [d1, d2, f] ends as [f].
                    i--;
                }
            }
        }
    }

    private ArrayList<File> addResult(File directory, List<File> files,
            List<File> dirs) {
        ArrayList<File> result = new ArrayList<File>();
        if (null != dirs) {
            // File's natural ordering compares path names, so both groups come out in name order
            // with directories placed before files.
            Collections.sort(dirs);
        }
        if (null != files) {
            Collections.sort(files);
        }
        if (null != dirs && dirs.size() > 0) {

            result.addAll(dirs);
        }
        if (null != files && files.size() > 0) {
            result.addAll(files);
        }

        return result;
    }

}
