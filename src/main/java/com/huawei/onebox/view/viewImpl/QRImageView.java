/*
 * ImageView that renders its text content as a QR code bitmap and keeps that image in step as the
 * content, color or size change. Construction reads styled attributes (content, color, size, with
 * size defaulting to 250 dp in pixels), then render encodes the text with ZXing into a square
 * bitmap and swaps it in, recycling the previous one. The three single-value update methods all
 * funnel into the three-argument updateQr, which re-renders only when a value actually changed.
 */
package com.huawei.onebox.view.viewImpl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.huawei.onebox.R;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.util.Hashtable;

public class QRImageView extends ImageView {
  
  /**
   * In dp; the constructor converts it to pixels before using it as the default size.
   */
  private static final int DEFAULT_WIDTH = 250;
  private static final int DEFAULT_BLACK = 0xff000000;
  
  private int qrWidth = DEFAULT_WIDTH;
  private int qrColor = DEFAULT_BLACK;
  private String qrString = "QRView";
  /**
   * bmp is the bitmap currently shown; tempBmp holds a freshly built one only until it replaces
   * bmp.
   */
  Bitmap bmp = null;
  Bitmap tempBmp = null;
  
  public QRImageView(Context context) {
      this(context, null);
  }

  public QRImageView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
  }

  public QRImageView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      int BARCODE_SIZE = convertDiptoPx(context, DEFAULT_WIDTH);
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QRImageView, defStyle, 0);
      // Attributes are read by position in the QRImageView styleable array: 0 content, 1 color, 2
      // size.
      qrWidth = a.getInteger(2, BARCODE_SIZE);
      qrColor = a.getColor(1, DEFAULT_BLACK);
      String tempContent = a.getString(0);
      // Only non-blank content replaces the default text.
      if (StringUtil.isNotBlank(tempContent)) {
        qrString = tempContent;
      }
      a.recycle();
      render();
  }
  
  public Bitmap createQRCode(int widthAndHeight)throws WriterException {
      Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
      hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
      // The UTF-8 hint makes non-ASCII text encode as UTF-8; the matrix can come back larger than
      // requested when the code needs more modules, so its real size is read back below.
      BitMatrix matrix = new MultiFormatWriter().encode(qrString, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
      int width = matrix.getWidth();
      int height = matrix.getHeight();
      // Java zero-fills the array, so modules left unset are fully transparent (ARGB 0), not
      // white.
      int[] pixels = new int[width * height];
      for (int y = 0; y < height; y++) {
          for (int x = 0; x < width; x++) {
              if (matrix.get(x, y)) {
                  pixels[y * width + x] = qrColor;
              }
          }
      }
      Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
      return bitmap;
  }

  /**
   * Rounds to the nearest pixel away from zero: at density 2.625, 250 dp gives 656.25 + 0.5 =
   * 656.75, cast to 656.
   */
  public int convertDiptoPx(Context context, int dip) {
      return (int) (dip * context.getResources().getDisplayMetrics().density + 
(dip >= 0 ? 0.5f : -0.5F));
  }
  
  /**
   * The old bitmap is recycled only after a new one is built, so a failed encode leaves the
   * previous image showing; ZXing's IllegalArgumentException on empty content lands in that case
   * too, as do encode errors and out-of-memory, all printed and swallowed.
   */
  private void render() {
    try {
      tempBmp = createQRCode(qrWidth);
      if (tempBmp != null) {
        if (bmp != null && !bmp.isRecycled()) {
          bmp.recycle();
        }
        bmp = tempBmp;
        tempBmp = null;
        setImageBitmap(bmp);
      }
    } catch (WriterException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    }
  }
  
  public void updateQr(String content) {
    updateQr(content, qrColor, qrWidth);
  }
  
  public void updateQrColor(int color) {
    updateQr(qrString, color, qrWidth);
  }
  
  public void updateQrWidth(int width) {
    updateQr(qrString, qrColor, width);
  }
  
  /**
   * Each argument is compared with the current value, and all differences are applied before at
   * most one re-render. Blank content is stored as an empty string, and a width of zero or less is
   * ignored while other changes still apply; for example updateQrWidth(0) with unchanged content
   * and color renders nothing.
   */
  public void updateQr(String content,int color, int width) {
    boolean isChanged = false;
    if (!qrString.equals(content)) {
      if (StringUtil.isBlank(content)) {
        qrString = "";
      } else {
        qrString = content;
      }
      isChanged = true;
    }
    if (qrColor != color) {
      qrColor = color;
      isChanged = true;
    }
    if (qrWidth != width && width > 0) {
      qrWidth = width;
      isChanged = true;
    }
    if (isChanged) {
      render();
    }
  }
}
