/*
 * Static helpers that copy, rename, move, scan and delete files and folders, with parallel forms
 * for java.io.File and for SvnFile. The String-path overloads turn paths into File or SvnFile
 * objects and hand off to the object overloads, sometimes after rejecting null or empty paths with
 * isStringEmputy. Copies stream bytes through FileChannel transfers in transferAll, and moves try
 * a rename first and fall back to copying when the rename reports failure. Folder copies, scans
 * and deletes recurse over child entries. Errors are mostly reported as boolean results, with
 * caught IOExceptions printed rather than rethrown.
 */
package com.huawei.onebox.util;

import com.huawei.svn.sdk.fsm.SvnFile;
import com.huawei.svn.sdk.fsm.SvnFileInputStream;
import com.huawei.svn.sdk.fsm.SvnFileOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

public class FileUtil {

    /**
     * 判断字符串是否为空
     * @param str 原字符串
     * @return true为空,false不为空
     */
    public static boolean isStringEmputy(String str) {
        // Both null and "" count as empty, but whitespace such as " " does not.
        return str == null || str.equals("");
    }

    /**
     * Copies in from position 0 to its size into out, repeating transferTo until it is done or a
     * call moves nothing.
     */
    public static void transferAll(FileChannel in, FileChannel out) throws IOException {
        long size = in.size();
        long position = 0;
        while (position < size) {
            // transferTo may move fewer bytes than asked, so the loop resumes at the new offset;
            // e.g. for a 10 MB source, a first call that moves 8 MB leads to a second call at
            // offset 8 MB asking for the remaining 2 MB.
            long count = in.transferTo(position, size - position, out);
            // A call that moves nothing ends the loop so it cannot spin forever; the method then
            // returns normally and callers see no error.
            if (count <= 0) {
                break;
            }
            position += count;
        }
    }

    /**
      * 复制文件
      * @param source 源文件绝对路径
      * @param target 目标文件绝对路径
      * @return true成功,false失败
     */
    public static boolean copyFile(String source, String target) {
        // A null or "" path returns false before any File object is built.
        if (isStringEmputy(source) || isStringEmputy(target)) {
            return false;
        }
        return copyFile(new File(source), new File(target));
    }

    /**
      * 复制文件
      * @param source 源文件绝对路径
      * @param target 目标文件绝对路径
      * @return true成功,false失败
     */
    public static boolean copySvnFile(String source, String target) {
        if (isStringEmputy(source) || isStringEmputy(target)) {
            return false;
        }
        // Same guard as copyFile(String, String), then the SvnFile overload does the work.
        return copySvnFile(new SvnFile(source), new SvnFile(target));
    }

    /**
      * 复制文件
      * @param source 源文件
      * @param target 目标文件
      * @return true成功,false失败
     */
    public static boolean copyFile(File source, File target) {

        boolean copySuc = false;

        // A missing source returns false without touching the target.
        if (source == null || !source.exists()) {
            return copySuc;
        }

        File targetParent = target.getParentFile();

        // mkdir creates only one level, so if the parent's own parent is also missing,
        // createNewFile below throws and the method returns false.
        if (!targetParent.exists()) {
            targetParent.mkdir();
        }

        // An existing target is kept here; opening it with FileOutputStream below, without append,
        // truncates it, so the copy replaces its content.
        if (!target.exists()) {
            try {
                target.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        FileInputStream input = null;
        FileOutputStream output = null;

        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(target);
            FileChannel iC = input.getChannel();
            FileChannel oC = output.getChannel();
            // transferTo calls are repeated from offset 0 up to the source size as read at this
            // moment.
            transferAll(iC, oC);
            // Channels are closed on the success path, and the finally block closes both streams
            // in every case, including when transferAll throws.
            oC.close();
            iC.close();
            // Success is set only after the transfer and both channel closes finish without an
            // exception.
            copySuc = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be closed.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return copySuc;
    }

    /**
      * 复制文件
      * @param source 源文件
      * @param target 目标文件
      * @return true成功,false失败
     */
    public static boolean copySvnFile(SvnFile source, SvnFile target) {

        // Follows the same steps as copyFile(File, File) using SvnFile, SvnFileInputStream and
        // SvnFileOutputStream, with the channels from getChannel passed to the shared transferAll.
        boolean copySuc = false;

        if (source == null || !source.exists()) {
            return copySuc;
        }

        SvnFile targetParent = target.getParentFile();

        if (!targetParent.exists()) {
            targetParent.mkdir();
        }

        if (!target.exists()) {
            try {
                target.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        SvnFileInputStream input = null;
        SvnFileOutputStream output = null;

        try {
            input = new SvnFileInputStream(source);
            output = new SvnFileOutputStream(target);
            FileChannel iC = input.getChannel();
            FileChannel oC = output.getChannel();
            transferAll(iC, oC);
            oC.close();
            iC.close();
            copySuc = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return copySuc;
    }


    /**
     * 文件重命名
     * @param source 原文件绝对路径
     * @param target 目标文件绝对路径
     * @return true成功,false失败
     */
    public static boolean renameFile(String source, String target) {
        File sFile = new File(source);
        File dFile = new File(target);

        // An existing target is deleted before the source is checked, so a call with a missing
        // source still removes the target and returns false.
        if (dFile.exists()) {
            dFile.delete();
        }

        boolean successFLag = false;

        if (sFile.exists()) {
            File parent = dFile.getParentFile();
            if (!parent.exists()) {
                // mkdirs creates the whole missing chain of folders, unlike the single-level mkdir
                // used in copyFile.
                parent.mkdirs();
            }
            // renameTo reports failure by returning false rather than throwing, for example across
            // file systems; the moveFile methods answer that by copying.
            successFLag = sFile.renameTo(dFile);
        }

        return successFLag;
    }

    /**
     * 文件重命名
     * @param source 原文件绝对路径
     * @param target 目标文件绝对路径
     * @return true成功,false失败
     */
    public static boolean renameSvnFile(String source, String target) {
        SvnFile sFile = new SvnFile(source);
        SvnFile dFile = new SvnFile(target);

        // SvnFile form of renameFile(String, String): it deletes any existing target, creates
        // missing parent folders, then renames.
        if (dFile.exists()) {
            dFile.delete();
        }

        boolean successFLag = false;

        if (sFile.exists()) {
            SvnFile parent = dFile.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            successFLag = sFile.renameTo(dFile);
        }
        return successFLag;
    }

    /**
     * 文件重命名
     * @param source 原文件
     * @param target 目标文件
     * @return true成功,false失败
     */
    public static boolean renameFile(File source, File target) {
        // Unlike the String overload, the source's existence is not checked; a missing source
        // simply makes renameTo return false.
        if (target.exists()) {
            target.delete();
        }
        File parent = target.getParentFile();
        // A null parent, as for a target given as a bare name, is skipped.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return source.renameTo(target);
    }

    /**
     * 文件移动
     * @param source 原文件
     * @param target 目标文件
     * @return true成功,false失败
     */
    public static boolean moveFile(File source, File target) {
        boolean successFLag;
        successFLag = renameFile(source, target);
        if (!successFLag) {
            // At this point renameFile has already deleted any old target. The source is deleted
            // only when the copy reports success, so a failed copy leaves the source in place.
            successFLag = copyFile(source, target);
            if (successFLag) {
                source.delete();
            }
        }
        return successFLag;
    }

    /**
     * 文件移动
     * @param source 原文件绝对路径
     * @param target 目标文件绝对路径
     * @return true成功,false失败
     */
    public static boolean moveFile(String source, String target) {
        boolean successFLag;
        // Tries renameFile(String, String) and then copyFile(String, String), returning the copy's
        // result; after the copy the source path is left as it is.
        successFLag = renameFile(source, target);
        if (!successFLag) {
            successFLag = copyFile(source, target);
        }
        return successFLag;
    }

    /**
     * 文件移动
     * @param source 原文件绝对路径
     * @param target 目标文件绝对路径
     * @return true成功,false失败
     */
    public static boolean moveSvnFile(String source, String target) {
        boolean successFLag;
        // Same rename-then-copy order as moveFile(String, String), using the SvnFile variants.
        successFLag = renameSvnFile(source, target);
        if (!successFLag) {
            successFLag = copySvnFile(source, target);
        }
        return successFLag;
    }


    /**
     * 判断target是否为sourceFolder本身或其子目录
     */
    public static boolean targetIsSelfChild(File sourceFolder, File target) {
        boolean result = false;
        // Both paths must exist and sourceFolder must be a directory, or the result is false.
        if (sourceFolder.exists() && target.exists() && sourceFolder.isDirectory()) {
            File tempFile = target;
            // Walks up from target through getParentFile until null. E.g. source /a and target
            // /a/b/c compare /a/b/c, then /a/b, then /a, and return true. File.equals compares the
            // path strings, so a relative path to the same place does not match.
            while (tempFile != null) {
                if (tempFile.equals(sourceFolder)) {
                    result = true;
                    break;
                }
                tempFile = tempFile.getParentFile();
            }
        }
        return result;
    }

    /**
     * 移动文件或者文件夹到指定的位置
     * @param source 待移动的文件或文件夹
     * @param target 目标文件夹，如果不存在，则创建
     * @return 成功/失败
     */
    public static boolean moveSourceToTargetFolder(File source, File target) {
        boolean result = false;
        // Requires an existing source and a target that is a directory or does not exist yet.
        if (source != null && source.exists() && target != null
                && (!target.exists() || target.isDirectory())) {

            File sourceParent = source.getParentFile();

            // A source with no parent, such as a root or a bare name, returns false.
            if (sourceParent == null) {
                return false;
            }
            // A source that already sits directly in target counts as success with nothing moved.
            if (sourceParent.equals(target)) {
                result = true;
                return result;
            }
            //目标目录不存在则创建
            if (!target.exists() && !target.mkdirs()) {
                //创建失败，则不处理

            } else {
                // Moving a folder into itself or into one of its descendants leaves the result
                // false.
                if (source.isDirectory() && targetIsSelfChild(source, target)) {
                    //不允许移动到自己本身和子目录
                } else {
                    // The entry keeps its name under target; e.g. /x/a.txt moved to /y becomes
                    // /y/a.txt.
                    File tempTargetFile = new File(target, source.getName());
                    //先重命名到新的，如果重命名成功，则成功，如果重命名失败，尝试拷贝
                    boolean renameSuc = source.renameTo(tempTargetFile);
                    if (renameSuc) {
                        result = true;
                    } else {
                        // Fallback copy: a file goes through copyFile, and a folder goes through
                        // copyFolder, which creates target/<name> itself. The source is not
                        // deleted after either copy.
                        if (source.isFile()) {
                            result = FileUtil.copyFile(source, tempTargetFile);
                        } else {
                            result = copyFolder(source, target);
                        }
                    }

                }
            }
        }
        return result;
    }

    /**
     * 复制文件夹到目标目录下
     * @param sourceFolder  源目录
     * @param targetFolder  目标目录
     * @return 复制成功/失败
     */
    private static boolean copyFolder(File sourceFolder, File targetFolder) {
        boolean result;
        // listFiles returns null when targetFolder is missing or is not a directory, and either
        // case returns false here.
        if (sourceFolder == null || !sourceFolder.exists() || targetFolder == null
                || targetFolder.listFiles() == null) {
            result = false;
        } else {

            if (!targetFolder.exists()) {
                if (!targetFolder.mkdirs()) {
                    return false;
                }
            } else {
                if (!targetFolder.isDirectory()) {
                    return false;
                }
            }

            // The copy goes into targetFolder/<source name>. An existing folder there is reused,
            // so its contents are merged with the copied entries.
            File tempFolder = new File(targetFolder, sourceFolder.getName());
            if (tempFolder.exists() || tempFolder.mkdirs()) {
                File[] childs = sourceFolder.listFiles();
                if (childs != null) {
                    result = true;
                    // Children are copied depth first, and results are ANDed. The first failure
                    // makes the result false and breaks the loop, and any entries copied before it
                    // stay in place.
                    for (File childFile : childs) {
                        if (childFile.isDirectory()) {
                            result &= copyFolder(childFile, tempFolder);
                        } else {
                            File tempFile = new File(tempFolder, childFile.getName());
                            result &= copyFile(childFile, tempFile);
                        }
                        if (!result) {
                            break;
                        }
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }


    /**
     * 扫描当前文件夹
     * @param source 待扫描的文件夹
     * @param result  结果列表
     */
    public static void scanFolder(File source, List<File> result) {
        if (source.exists()) {
            if (source.isDirectory()) {
                // Each directory is added before its contents, and the starting entry is included;
                // e.g. /a holding file b gives [/a, /a/b]. A missing source adds nothing.
                result.add(source);
                File[] files = source.listFiles();
                if (files != null) {
                    for (File f : files) {
                        scanFolder(f, result);
                    }
                }
            } else {
                result.add(source);
            }
        }
    }

    /**
     * 删除文件或文件夹
     * @param source 待删除的文件或文件夹
     */
    public static void deleteAll(File source) {
        if (source.exists()) {
            if (source.isFile()) {
                source.delete();
            } else if (source.isDirectory()) {
                // Children are removed first because File.delete cannot remove a non-empty
                // directory. The delete results are ignored.
                File[] files = source.listFiles();
                if (files != null) {
                    for (File f : files) {
                        deleteAll(f);
                    }
                }
                source.delete();
            }

        }
    }

    public static String getImageName(String url) {
        String imageName = "";
        if (url != null) {
            // Returns the text after the last '/', or the whole url when there is no '/', since -1
            // + 1 is 0; e.g. "a/b/x.png" gives "x.png". A null url gives "".
            imageName = url.substring(url.lastIndexOf("/") + 1);
        }
        return imageName;
    }
}
