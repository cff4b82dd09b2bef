/*
 * Identifies a file's type from its first bytes rather than its name, and picks default icons from
 * the name. A static block fills FILE_TYPE_MAP once at class load, mapping hex header prefixes to
 * extensions, before any lookup can run. Each getFileType overload turns leading bytes into a
 * lowercase hex string and returns the extension of the first map key that prefixes it or that it
 * prefixes, or null. getDefaultResourceId works only on the file name and maps it to a drawable
 * through ordered category checks.
 */
package com.huawei.onebox.util;

import com.huawei.onebox.R;
import com.huawei.onebox.constant.Constant;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 文件类型判断
 */
public class FileTypeUtil {
    private static final String TAG = "FileTypeUtil";

    /**
     * 文件头(16进制)与文件扩展名的对应关系
     */
    public static final Map<String, String> FILE_TYPE_MAP = new HashMap<String, String>();

    /**
     * All members are static, so the class is never instantiated.
     */
    private FileTypeUtil() {

    }

    static {
        // Runs once when the class loads, so FILE_TYPE_MAP is full before any getFileType call
        // reads it.
        getAllFileType();  //初始化文件类型信息
    }

    /**
     * 将文件头转换成16进制字符串
     *
     * @param src 原生byte
     * @return 16进制字符串
     */
    private static String bytesToHexString(byte[] src) {

        // Each byte gives exactly two lowercase hex digits, so 10 bytes always give a 20-character
        // code.
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking removes sign extension, e.g. byte -1 becomes 255 and gives "ff" instead of
            // "ffffffff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Pads single digits, e.g. byte 10 gives "a", written as "0a", so the code stays
            // aligned with the two-digit keys.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 根据文件头信息获取文件类型
     *
     * @param filePath 文件路径
     * @return 文件扩展名，未识别时为null
     */
    public static String getFileType(String filePath) {
        // Returns null when the file cannot be opened or read or no key matches; errors are
        // printed, not thrown.
        String res = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(filePath);
            // A file shorter than 10 bytes leaves the rest of the buffer at zero, so the code is
            // still 20 characters long, with trailing zeros.
            byte[] b = new byte[10];
            is.read(b, 0, b.length);
            String fileCode = bytesToHexString(b);
            System.out.println(fileCode);

            //这种方法在字典的头代码不够位数的时候可以用但是速度相对慢一点
            Iterator<String> keyIter = FILE_TYPE_MAP.keySet().iterator();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                // Since the code is 20 characters and keys are at most 20, this matches either an
                // equal key or a shorter key that prefixes the code; which entry wins when several
                // match depends on HashMap iteration order.
                if (key.toLowerCase().startsWith(fileCode.toLowerCase()) || fileCode.toLowerCase().startsWith(key.toLowerCase())) {
                    res = FILE_TYPE_MAP.get(key);
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return res;
    }

    /**
     * Reads from the stream's current position and closes the stream in the finally block, so the
     * caller cannot read it again afterwards.
     */
    public static String getFileType(InputStream is) {
        String res = null;
        try {
            byte[] b = new byte[10];
            is.read(b, 0, b.length);
            String fileCode = bytesToHexString(b);
            System.out.println(fileCode);

            //这种方法在字典的头代码不够位数的时候可以用但是速度相对慢一点
            Iterator<String> keyIter = FILE_TYPE_MAP.keySet().iterator();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                if (key.toLowerCase().startsWith(fileCode.toLowerCase()) || fileCode.toLowerCase().startsWith(key.toLowerCase())) {
                    res = FILE_TYPE_MAP.get(key);
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return res;
    }

    /**
     * The whole array is converted, so the code can be longer than 20 characters and only matches
     * through a key that prefixes it.
     */
    public static String getFileType(byte[] bytes) {
        String res = null;
        try {
            // Fewer than 10 bytes, or null, returns null without a lookup or a log entry.
            if (bytes != null && 10 <= bytes.length) {
                String fileCode = bytesToHexString(bytes);

                //这种方法在字典的头代码不够位数的时候可以用但是速度相对慢一点
                Iterator<String> keyIter = FILE_TYPE_MAP.keySet().iterator();
                while (keyIter.hasNext()) {
                    String key = keyIter.next();
                    if (key.toLowerCase().startsWith(fileCode.toLowerCase()) || fileCode.toLowerCase().startsWith(key.toLowerCase())) {
                        res = FILE_TYPE_MAP.get(key);
                        break;
                    }
                }
                // Logged only on this overload, showing the header code that had no key.
                if (res == null) {
                    LogUtil.e(TAG, "not found file type that fileCode:" + fileCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Keys mix upper- and lower-case hex, which is why every comparison lowercases both sides.
     */
    private static void getAllFileType() {
        FILE_TYPE_MAP.put("ffd8ffe000104a464946", ".jpg"); //JPEG (jpg)
        FILE_TYPE_MAP.put("ffd8ffe11ffe45786966", ".jpg"); //JPEG (jpg)
        FILE_TYPE_MAP.put("ffd8ffe1143945786966", ".jpg"); //JPEG (jpg)
        FILE_TYPE_MAP.put("ffd8ffe1019245786966", ".jpg"); //JPEG (jpg)
        FILE_TYPE_MAP.put("89504e470d0a1a0a0000", ".png"); //PNG (png)
        FILE_TYPE_MAP.put("47494638396126026f01", ".gif"); //GIF (gif)
        FILE_TYPE_MAP.put("49492a00227105008037", ".tif"); //TIFF (tif)
        FILE_TYPE_MAP.put("424d228c010000000000", ".bmp"); //16色位图(bmp)
        FILE_TYPE_MAP.put("424d8240090000000000", ".bmp"); //24位位图(bmp)
        FILE_TYPE_MAP.put("424d8e1b030000000000", ".bmp"); //256色位图(bmp)
        FILE_TYPE_MAP.put("41433130313500000000", ".dwg"); //CAD (dwg)
        FILE_TYPE_MAP.put("3c21444f435459504520", ".html"); //HTML (html)
        FILE_TYPE_MAP.put("3c21646f637479706520", ".htm"); //HTM (htm)
        FILE_TYPE_MAP.put("48544d4c207b0d0a0942", ".css"); //css
        FILE_TYPE_MAP.put("696b2e71623d696b2e71", ".js"); //js
        FILE_TYPE_MAP.put("7b5c727466315c616e73", ".rtf"); //Rich Text Format (rtf)
        FILE_TYPE_MAP.put("38425053000100000000", ".psd"); //Photoshop (psd)
        FILE_TYPE_MAP.put("46726f6d3a203d3f6762", ".eml"); //Email [Outlook Express 6] (eml)
        FILE_TYPE_MAP.put("d0cf11e0a1b11ae10000", ".doc"); //MS Excel 注意：word、msi 和 excel的文件头一样
        FILE_TYPE_MAP.put("d0cf11e0a1b11ae10000", ".vsd"); //Visio 绘图
        FILE_TYPE_MAP.put("5374616E64617264204A", ".mdb"); //MS Access (mdb)
        FILE_TYPE_MAP.put("252150532D41646F6265", ".ps");
        FILE_TYPE_MAP.put("255044462d312e350d0a", ".pdf"); //Adobe Acrobat (pdf)
        FILE_TYPE_MAP.put("2e524d46000000120001", ".rmvb"); //rmvb/rm相同
        FILE_TYPE_MAP.put("464c5601050000000900", ".flv"); //flv与f4v相同
        FILE_TYPE_MAP.put("00000020667479706d70", ".mp4");
        FILE_TYPE_MAP.put("49443303000000002176", ".mp3");
        FILE_TYPE_MAP.put("000001ba210001000180", ".mpg");
        FILE_TYPE_MAP.put("3026b2758e66cf11a6d9", ".wmv"); //wmv与asf相同
        FILE_TYPE_MAP.put("52494646e27807005741", ".wav"); //Wave (wav)
        FILE_TYPE_MAP.put("52494646d07d60074156", ".avi");
        FILE_TYPE_MAP.put("4d546864000000060001", ".mid"); //MIDI (mid)
        FILE_TYPE_MAP.put("504b0304140000000800", ".zip");
        FILE_TYPE_MAP.put("504b0304140008000800", ".apk"); //apk
        FILE_TYPE_MAP.put("526172211a0700cf9073", ".rar");
        FILE_TYPE_MAP.put("235468697320636f6e66", ".ini");
        FILE_TYPE_MAP.put("504b03040a0000000000", ".jar");
        FILE_TYPE_MAP.put("4d5a9000030000000400", ".exe");//可执行文件
        FILE_TYPE_MAP.put("3c25402070616765206c", ".jsp");//jsp文件
        FILE_TYPE_MAP.put("4d616e69666573742d56", ".mf");//MF文件
        FILE_TYPE_MAP.put("3c3f786d6c2076657273", ".xml");//xml文件
        FILE_TYPE_MAP.put("494e5345525420494e54", ".sql");//sql文件
        FILE_TYPE_MAP.put("7061636b616765207765", ".java");//java文件
        FILE_TYPE_MAP.put("406563686f206f66660d", ".bat");//bat文件
        FILE_TYPE_MAP.put("1f8b0800000000000000", ".gz");//gz文件
        FILE_TYPE_MAP.put("6c6f67346a2e726f6f74", ".properties");//properties文件
        FILE_TYPE_MAP.put("cafebabe0000002e0041", ".class");//class文件
        FILE_TYPE_MAP.put("49545346030000006000", ".chm");//chm文件
        FILE_TYPE_MAP.put("04000000010000001300", ".mxp");//mxp文件
        FILE_TYPE_MAP.put("504b0304140006000800", ".docx");//docx文件
        FILE_TYPE_MAP.put("d0cf11e0a1b11ae10000", ".wps");//WPS文字wps、表格et、演示dps都是一样的
        FILE_TYPE_MAP.put("6431303a637265617465", ".torrent");

        // These keys are shorter than 10 bytes and match only through the code-starts-with-key
        // check.
        FILE_TYPE_MAP.put("6D6F6F76", ".mov"); //Quicktime (mov)
        FILE_TYPE_MAP.put("FF575043", ".wpd"); //WordPerfect (wpd)
        FILE_TYPE_MAP.put("CFAD12FEC5FD746F", ".dbx"); //Outlook Express (dbx)
        FILE_TYPE_MAP.put("2142444E", ".pst"); //Outlook (pst)
        FILE_TYPE_MAP.put("AC9EBD8F", ".qdf"); //Quicken (qdf)
        FILE_TYPE_MAP.put("E3828596", ".pwl"); //Windows Password (pwl)
        FILE_TYPE_MAP.put("2E7261FD", ".ram"); //Real Audio (ram)

    }

    /**
     * 获取默认的ICON图标
     */
    public static int getDefaultResourceId(String fileName) {
        // Unlike getFileType, this checks only the name against category lists through
        // PublicTools.isFileType, never the file content.
        int typeImgResId;

        // The first category that matches wins, so a name in several lists gets the icon of the
        // earliest check.
        if (PublicTools.isFileType(fileName, Constant.WORD_TYPE)) {
            typeImgResId = R.mipmap.doc;
        } else if (PublicTools.isFileType(fileName, Constant.PPT_TYPE)) {
            typeImgResId = R.mipmap.ppt;
        } else if (PublicTools.isFileType(fileName, Constant.IMAGE_TYPE)) {
            typeImgResId = R.mipmap.empty_pic;
        } else if (PublicTools.isFileType(fileName, Constant.RAR_TYPE)) {
            typeImgResId = R.mipmap.rar;
        } else if (PublicTools.isFileType(fileName, Constant.ZIP_TYPE)) {
            //使用rar的图标
            typeImgResId = R.mipmap.rar;
        } else if (PublicTools.isFileType(fileName, Constant.VIDEO_TYPE)) {
            typeImgResId = R.mipmap.video;
        } else if (PublicTools.isFileType(fileName, Constant.MUSIC_TYPE)) {
            typeImgResId = R.mipmap.music;
        } else if (PublicTools.isFileType(fileName, Constant.TXT_TYPE)) {
            typeImgResId = R.mipmap.txt;
        } else if (PublicTools.isFileType(fileName, Constant.PDF_TYPE)) {
            typeImgResId = R.mipmap.pdf;
        } else if (PublicTools.isFileType(fileName, Constant.EXCEL_TYPE)) {
            typeImgResId = R.mipmap.excel;
        } else {
            // Fallback for any name no category claims, including null or names without an
            // extension if isFileType rejects them.
            typeImgResId = R.mipmap.default_file_icon;
        }

        return typeImgResId;
    }
}
