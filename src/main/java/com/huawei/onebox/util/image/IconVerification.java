/*
 * Picks the icon or thumbnail to show for a file, by matching the lowercased file name against
 * suffix lists from string-array resources and Constant type checks. fileIconClass serves list
 * rows: files not yet downloaded get a bundled icon, while downloaded files go to getImageData,
 * which fetches a thumbnail through one lazily created ImageDownloader. fileIcon decodes a local
 * image at screen size and shows bundled icons for other types. getTypeImgeID returns only a
 * resource id and sets no view. All the suffix checks go through checkEndsWithInStringArray, and
 * in each method the first category that matches wins.
 */
package com.huawei.onebox.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;

import com.huawei.onebox.R;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.util.OnImageDownload;
import com.huawei.onebox.util.PublicTools;

public class IconVerification {
    /**
     * Created on the first getImageData call and then shared by every later call, since it is
     * static.
     */
    private static ImageDownloader mDownloader ;
    /**
     * 返回文件对应的图标
     * @param context
     * @param listView
     * @param mimageView
     * @param position
     * @param fileName
     * @param downloaded
     * @param smalImgageURL
     * @param thumbnailURL
     */
    public static void fileIconClass(final  Context context, final ListView listView, final ImageView mimageView,  int position, final String fileName, boolean downloaded, String smalImgageURL,String thumbnailURL) {   
        // The branches are tested in this order: image, web text, package, audio, video,
        // documents, then anything else. A name that matches several arrays gets the first
        // matching branch. fileName must be non-null, since the check lowercases it.
        if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingImage))) {
            if (!downloaded) {               
                // Not-downloaded images show a generic image icon; the real thumbnail is fetched
                // only once downloaded is true.
                mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.image));
            } else {            
                // For a downloaded file of any category, including the final fallback, the icon
                // comes from the thumbnail download rather than a bundled resource.
                getImageData(context,listView,mimageView,position,smalImgageURL,thumbnailURL);
            }
        } else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingWebText))) {
            if (!downloaded) {
                mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.default_file_icon));
            }else{
                getImageData(context,listView,mimageView,position,smalImgageURL,thumbnailURL);
            }
        } else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingPackage))) {
            if (!downloaded) {
                // The .rar, .zip and other package branches all set the same rar icon.
                if (fileName.toLowerCase().endsWith(".rar")) {
                    mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.rar));
                } else if (fileName.toLowerCase().endsWith(".zip")) {
                    mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.rar));
                } else {
                    mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.rar));
                }
            }else{
                getImageData(context,listView,mimageView,position,smalImgageURL,thumbnailURL);
            }
        } else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingAudio))) {
            if (!downloaded) {            
                mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.music));
            }else{
                getImageData(context,listView,mimageView,position,smalImgageURL,thumbnailURL);
            }
        } else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingVideo))) {
            if (!downloaded) {
                mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.video));
            } else {
                getImageData(context,listView,mimageView,position,smalImgageURL,thumbnailURL);
            }
        } else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileDocments))) {
            if (!downloaded) {
                // Checks run from .doc to .pdf; a document suffix not listed here, for example
                // .txt, falls to the txt icon.
                if (fileName.toLowerCase().endsWith(".doc")) {
                    mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.doc));
                } else if (fileName.toLowerCase().endsWith(".docx")) {
                    mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.doc));
                } else if (fileName.toLowerCase().endsWith(".xls")) {
                    mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.excel));
                } else if (fileName.toLowerCase().endsWith(".xlsx")) {
                    mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.excel));
                } else if (fileName.toLowerCase().endsWith(".ppt")) {
                    mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ppt));
                } else if (fileName.toLowerCase().endsWith(".pptx")) {
                    mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ppt));
                } else if (fileName.toLowerCase().endsWith(".pdf")) {
                    mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.pdf));
                } else {
                    mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.txt));
                }
            }else{
                getImageData(context,listView,mimageView,position,smalImgageURL,thumbnailURL);
            }
        } else {
            if (!downloaded) {
                mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.default_file_icon));
            }else{
                getImageData(context,listView,mimageView,position,smalImgageURL,thumbnailURL);
            }
        }
    }

    /**
     * 返回图标对应的资源
     * @param fileName
     * @return
     */
    public static int getTypeImgeID(String fileName) {
        // Each Constant type is tested in turn through PublicTools.isFileType, and the first match
        // decides the result. Word is tested before PPT and image, and so on down to Excel, with
        // the default icon last.
        int typeImgResId;
        if(PublicTools.isFileType(fileName, Constant.WORD_TYPE)){            
            typeImgResId = R.mipmap.doc;
        }
        else if(PublicTools.isFileType(fileName, Constant.PPT_TYPE)){          
            typeImgResId = R.mipmap.ppt;
        }
        else if(PublicTools.isFileType(fileName, Constant.IMAGE_TYPE)){
            // Image types get -1 instead of a resource id, so a caller must test for -1 before
            // using the result as a drawable id.
            typeImgResId =  -1;
        }
        else if(PublicTools.isFileType(fileName, Constant.RAR_TYPE)){
           typeImgResId = R.mipmap.rar;
        }
        else if(PublicTools.isFileType(fileName, Constant.ZIP_TYPE)){
            typeImgResId = R.mipmap.rar;
        }
        else if(PublicTools.isFileType(fileName, Constant.VIDEO_TYPE)){
            typeImgResId = R.mipmap.video;
        }
        else if(PublicTools.isFileType(fileName, Constant.MUSIC_TYPE)){
            typeImgResId = R.mipmap.music;
        }
        else if(PublicTools.isFileType(fileName, Constant.TXT_TYPE)){
            typeImgResId =  R.mipmap.txt;
        }
        else if(PublicTools.isFileType(fileName, Constant.PDF_TYPE)){
            typeImgResId = R.mipmap.pdf;
        }else if(PublicTools.isFileType(fileName, Constant.EXCEL_TYPE)){
            typeImgResId = R.mipmap.excel;
        }else{
            typeImgResId = R.mipmap.default_file_icon;
        }
        return typeImgResId;
    }
    /**
     * 根据文件后缀到sdcard上获取缩略图
     * @param context
     * @param mimageView
     * @param filePath
     * @param fileName
     */
    public static void fileIcon(Context context,  ImageView mimageView, String filePath,final String fileName) {   
        // Works on a local file path and does all its decoding synchronously on the caller's
        // thread, unlike fileIconClass, which downloads thumbnails.
        if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingImage))) {
            // The image is decoded bounded by the window's width and height; if BitmapUtil returns
            // null, that null is handed straight to the view.
            Bitmap bmp = BitmapUtil.createImageThumbnail(filePath, PublicTools.getWindowWidth(context), PublicTools.getWindowHeight(context));
            mimageView.setImageBitmap(bmp);
        } else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingWebText))) {
            mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.default_file_icon));
        } else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingPackage))) {
            if (fileName.toLowerCase().endsWith(".rar")) {
                mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.rar));
            } else if (fileName.toLowerCase().endsWith(".zip")) {
                mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.rar));
            } else {
                mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.rar));
            }
        } else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingAudio))) {
            mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.music));
        } else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingVideo))) {
            mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.video));
        } else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileDocments))) {
            // This matches the same suffix order as the document branch in fileIconClass, so the
            // two methods pick the same icon for the same name.
            if (fileName.toLowerCase().endsWith(".doc")) {
                mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.doc));
            } else if (fileName.toLowerCase().endsWith(".docx")) {
                mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.doc));
            } else if (fileName.toLowerCase().endsWith(".xls")) {
                mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.excel));
            } else if (fileName.toLowerCase().endsWith(".xlsx")) {
                mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.excel));
            } else if (fileName.toLowerCase().endsWith(".ppt")) {
                mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ppt));
            } else if (fileName.toLowerCase().endsWith(".pptx")) {
                mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ppt));
            } else if (fileName.toLowerCase().endsWith(".pdf")) {
                mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.pdf));
            } else {
                mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.txt));
            }
        } else {
            mimageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.default_file_icon));
        }
    }

    /**
     * @param checkItsEnd 判断是否存在某个文件类型之内
     * @param fileEndings 后缀
     * @return
     */
    public static boolean checkEndsWithInStringArray(final String checkItsEnd,
            final String[] fileEndings) {
        // Returns true on the first ending that matches and false for an empty array. Only the
        // checked name is lowercased, so an entry containing uppercase letters never matches. For
        // example, "Photo.JPG" becomes "photo.jpg", which matches an entry ".jpg" but not ".JPG".
        boolean bFlag = false;
        for (String aEnd : fileEndings) {
            if (checkItsEnd.toLowerCase().endsWith(aEnd)) {
                bFlag = true;
                break;
            }
        }
        return bFlag;
    }
    /**
     * 给缩略图赋值
     * 
     * @param context
     * @param listView
     * @param view
     * @param position
     * @param fileimageURL
     * @param url
     */
    private static void getImageData(final Context context,final ListView listView,final ImageView view, int position, String fileimageURL,final String url) {       
       // A single downloader is shared, so its state carries over between rows and calls.
       if(mDownloader==null) {
          mDownloader = new ImageDownloader();
       }
       if(mDownloader!=null){
           // Thumbnails are cached under CloudDrive/thumbnail in external storage. fileimageURL,
           // url and position are passed through as the caller gave them.
           mDownloader.imageDownload(fileimageURL, view, url, position, Environment.getExternalStorageDirectory() + "/CloudDrive/thumbnail", context,new OnImageDownload() {            
                       @Override
                       public void onDownloadSucc(Bitmap bitmap, String cUrl, ImageView mimageView) {                   
                           // The callback finds the target view by looking up the returned URL as
                           // a view tag in the list, not by using the mimageView argument. A row
                           // that was recycled and re-tagged with another URL is therefore not
                           // found, and the bitmap is dropped.
                           ImageView imageView = (ImageView) listView.findViewWithTag(cUrl);
                           if(imageView!=null){
                               imageView.setImageBitmap(bitmap);
                               // The tag is cleared after the bitmap is set, so a later callback
                               // for the same URL no longer finds this view.
                               imageView.setTag("");
                           }
                       }
           });  
       }
    }
}
