/*
 * Bitmap helpers for screenshots: capture the current window without the status bar, overlay one
 * bitmap on another, shrink a bitmap by re-encoding it as JPEG, and write bitmaps to files.
 * takeScreenShot relies on getStatusBarHeight to decide how many rows to crop from the top.
 * compressAndSavePic runs compressImage before writing.
 */
package com.belroria.lutu.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShotUtil {
    private static final String TAG = ScreenShotUtil.class.getSimpleName();

    /**
     * 将前景位图居中画到背景位图上
     */
    public static Bitmap combineBitmap(Bitmap background, Bitmap foreground) {
        // A null background yields null; foreground must not be null.
        if (background == null) {
            return null;
        }
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        int fgWidth = foreground.getWidth();
        int fgHeight = foreground.getHeight();
//创建一个bitmap
        Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newmap);
        canvas.drawBitmap(background, 0, 0, null);
        // Offsets use integer division: a 100x60 foreground on a 300x200 background lands at
        // (100,70); a larger foreground gets negative offsets and is clipped at the edges.
        canvas.drawBitmap(foreground, (bgWidth - fgWidth) / 2, (bgHeight - fgHeight) / 2, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return newmap;
    }


    /**
     * 两个位图合成， 可调整高度
     *
     * @param bmp1 底图,合成结果直接画在上面
     * @param bmp2 叠加的位图
     * @param y_offset bmp2的纵向偏移
     * @return bmp1
     */
    public static Bitmap combineBitmap(Bitmap bmp1, Bitmap bmp2, int y_offset) {
        // Canvas draws straight into bmp1, so bmp1 must be mutable and is changed in place; bmp2
        // is drawn at x 0.
        Canvas canvas = new Canvas(bmp1);
        canvas.drawBitmap(bmp2, 0, y_offset, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bmp1;
    }


    /**
     * 当前窗口的截屏, 不含(状态栏)
     *
     * @param context 当前Activity
     * @return 截屏位图
     */
    public static Bitmap takeScreenShot(Activity context) {
        View view = context.getWindow().getDecorView();
        // The cached bitmap belongs to the view and is released by destroyDrawingCache at the end,
        // so only a bitmap derived from it is returned.
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        // 获取状态栏高度
        int statusHeight = getStatusBarHeight(context);

        // 去掉状态栏
        Bitmap b = Bitmap.createBitmap(bitmap, 0, statusHeight, bitmap.getWidth(), bitmap.getHeight() - statusHeight);
        // With no status bar the whole cache comes back itself; a copy outlives its release.
        if (b == bitmap)
            b = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        view.destroyDrawingCache();
        return b;
    }

    /**
     * 获取状态栏高度
     *
     * @param context 当前Activity
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Activity context) {
        int statusHeight = 0;
        Rect localRect = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
        // The top of the window's visible display frame is taken as the status bar height; it is 0
        // when that frame starts at the top of the screen.
        statusHeight = localRect.top;
        return statusHeight;
    }

    public static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        int maxSize = 100; // KB
        // The size check floors to whole KB, so a 103,424-byte result (101 KB) keeps looping while
        // 103,423 bytes stops. Quality goes 100, 90, ... 0; after the quality-0 pass options
        // becomes -10 and the loop ends whatever the size.
        while (baos.toByteArray().length / 1024 > maxSize && options >= 0) {//循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        // The returned bitmap is decoded from the JPEG bytes, so it carries the quality loss but
        // not the reduced byte size.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片

        return bitmap;
    }

    public static boolean compressAndSavePic(Bitmap bitmap, String filename) {
        FileOutputStream fos = null;
        bitmap = compressImage(bitmap);
        try {
            fos = new FileOutputStream(filename);
            // The recompressed bitmap is encoded once more, at JPEG quality 50, into the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.flush();
            // true is returned after flush, and the finally block still closes the stream before
            // the method returns.
            return true;
        } catch (FileNotFoundException e) {
            MyLog.printStackTrace(e);
        } catch (IOException e) {
            MyLog.printStackTrace(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    MyLog.printStackTrace(e);
                }
            }
        }
        return false;
    }


    public static boolean saveBitmap(Bitmap bitmap, File file) {
        // A null bitmap skips writing and returns false, as does any exception while opening or
        // writing the file.
        boolean result = false;
        if (bitmap != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // PNG is lossless, so the encoder ignores the quality value 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                result = true;
            } catch (Exception e) {
                MyLog.printStackTrace(e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        MyLog.printStackTrace(e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 取sd卡路径
     */
    public static String getSDCardRoot() {
        // Returns the absolute path of the shared external storage directory.
        File r = Environment.getExternalStorageDirectory();
        String path_root = r.getAbsolutePath();
        return path_root;
    }
}
