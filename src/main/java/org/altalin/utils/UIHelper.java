/*
 * Static Android UI helpers for dp/px conversion, picking a picture from the gallery or camera,
 * dialogs, toasts, a full-screen popup and loading a local bitmap. A picture pick starts with
 * getPicLocal (request 1007) or getPicCamera (request 1008). The caller's onActivityResult then
 * passes the same code to onGetPic, which resolves a file path and hands it to genTempPicWH.
 * genTempPicWH downsamples the picture, center-crops it to pic_w by pic_h through getCropBitmap
 * and reports the temp file path through Event. The camera output and the temp file both use fixed
 * names in one external-storage directory, so each new pick overwrites the previous one.
 */
package org.altalin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.belroria.lutu.R;
import com.belroria.lutu.imp.Event;
import com.belroria.lutu.utils.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UIHelper {

	final private static String TAG = UIHelper.class.getSimpleName();

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
     * nearest pixel; 10.5dp at density 1.5 gives 15.75 + 0.5 = 16.25, so 16.
     */
    public static int dip2px(Context con, float dpValue) {
        final float scale = con.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    
    /**
     * Inverse of dip2px: divides by the density and rounds the same way; 45px at density 2 gives
     * 22.5 + 0.5 = 23.
     */
    public static int px2dip(Context con, float pxValue) {
        final float scale = con.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * The chosen image comes back to the activity's onActivityResult with request code 1007, which
     * is the code onGetPic treats as a gallery result.
     */
    public static void getPicLocal(Activity act) {
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setType("image/*");
        /* 使用Intent.ACTION_GET_CONTENT这个Action */
        intent.setAction(Intent.ACTION_GET_CONTENT); 
        /* 取得相片后返回本画面 */
        act.startActivityForResult(intent, 1007);
    }
    
    /**
     * Asks the camera app to write its picture to TCAMERA.jpg. onGetPic reads that same fixed path
     * when request code 1008 returns, so the directory and file name here must match the ones used
     * there.
     */
    public static void getPicCamera(Activity act) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String sDir = Environment.getExternalStorageDirectory() + "/Belroria/Lutu/";
        File out = new File(sDir, "TCAMERA.jpg");
        Uri uri = Uri.fromFile(out);
        //指定图片输出地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
        act.startActivityForResult(intent, 1008);
    }
    
	/**
	 * Builds a new ARGB_8888 bitmap of exactly corpWith by corpHeight by taking the largest
	 * centered region of the source with the target aspect ratio and scaling it to fill the
	 * output. The source is neither changed nor recycled, and the caller owns both bitmaps.
	 */
	private static Bitmap getCropBitmap(Bitmap bitmap, int corpWith, int corpHeight) {
		int srcLeft = 0, srcTop = 0, dstLeft = 0, dstTop = 0;
		
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int srcWidth = width, srcHeight = height;
        
        Bitmap output = Bitmap.createBitmap(
        		corpWith, corpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        float dst_wh = (float)corpWith / (float)corpHeight;
        float src_wh = (float)width / (float)height;
        // If the target is relatively wider than the source, the full source width is kept and a
        // centered band of rows is cut. Example: a 400x400 source into a 200x100 target gives
        // dst_wh 2 >= src_wh 1, so srcHeight = 200 and srcTop = 100, which takes rows 100 to 300.
        if (dst_wh >= src_wh) {
        	// Fixed Width, adjust height.
        	srcHeight = (int)((float)srcWidth / dst_wh);
        	srcTop = (height - srcHeight) / 2;
        } else {
        	// Fixed Height, adjust width. 
        	srcWidth = (int)((float)srcHeight * dst_wh);
        	// Otherwise the full height is kept and a centered band of columns is cut; a 400x400
        	// source into a 100x200 target gives dst_wh 0.5, srcWidth 200 and srcLeft 100.
        	srcLeft = (width - srcWidth) / 2;
        }
        
        final Paint paint = new Paint();
        final Rect rectDst = new Rect(dstLeft, dstTop, dstLeft + corpWith, dstTop + corpHeight);
        final Rect rectSrc = new Rect(srcLeft, srcTop, srcLeft + srcWidth, srcTop + srcHeight);
        
        paint.setAntiAlias(true);

        // drawBitmap scales the rectSrc region to fill rectDst, and the anti-aliased paint smooths
        // the resize.
        canvas.drawBitmap(bitmap, rectSrc, rectDst, paint);
        
		return output;
	}
	
    // Create temp pic .
    private static String genTempPicWH(String path, int pic_w, int pic_h) {
        // Decodes the image at path with downsampling, crops it to pic_w by pic_h and writes it as
        // PNG to the fixed PICTMP.jpg path, then returns that path. It returns null if anything
        // throws, and it frees both bitmaps after a successful write.
        String sDir = Environment.getExternalStorageDirectory() + "/Belroria/Lutu/";
        String newfile = sDir + "PICTMP.jpg";

        try  {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels; the
            // flag is then cleared so the second decode returns a real bitmap.
            options.inJustDecodeBounds = true;            
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            
            float dst_wh = (float)pic_w / (float)pic_h;
            float src_wh = (float)options.outWidth / (float)options.outHeight;
            float be_wh;
            // The sample factor is the source size divided by the target size along the axis that
            // getCropBitmap will keep whole. Example: a 4000x3000 photo for a 400x200 target gives
            // dst_wh 2 >= src_wh 1.33, so be_wh = 4000 / 400 = 10. BitmapFactory uses powers of
            // two, so 10 acts as 8 and the decode is 500x375, still wider than the crop.
            if (dst_wh >= src_wh) {
            	be_wh = (float)options.outWidth / (float)pic_w;
            } else {
            	be_wh = (float)options.outHeight / (float)pic_h;
            }
            // Truncation and the floor of 1 mean a source smaller than the target is decoded at
            // full size and then scaled up by getCropBitmap.
            int be = (int)(be_wh);
            if (be <=0 ) be = 1; // <= 0 error
            MyLog.i(TAG, "UIDemo:: bitmap options w:" + options.outWidth + " h:"+options.outHeight);
            
        	// second read file 
            options.inSampleSize = be;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            bitmap.getWidth(); 
            bitmap.getHeight(); 
            
            Bitmap bitmap_crop = getCropBitmap(bitmap, pic_w, pic_h);
            
            File file=new File(newfile);
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    // The stream is flushed only when compress reports success, but the finally
                    // block closes it in every case.
                    if (bitmap_crop.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        out.flush();
                    }
                } finally {
                    out.close();
                }
                
    			// Recycling frees the native pixel memory of the decoded and cropped bitmaps; only
    			// the file path leaves this method.
    			if (bitmap_crop != null && !bitmap_crop.isRecycled()) {
    				bitmap_crop.recycle(); bitmap_crop = null; 
    			}
    			if (bitmap != null && !bitmap.isRecycled()) {
    				bitmap.recycle();bitmap = null; 
    			}
            } catch (FileNotFoundException e) {
            	// 文件无法写
                e.printStackTrace();  
                return null;
            } catch (IOException e) {  
            	// 文件无法写
                e.printStackTrace();  
                return null;
            }
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }

		return newfile;
    }
    
	/**
	 * Does the same crop-and-write as the path overload, but starts from a bitmap already in
	 * memory and does no downsampling. After a successful write the caller's bitmap is recycled,
	 * so the caller must not draw it afterwards.
	 */
	private static String genTempPicWH(Bitmap bitmap, int pic_w, int pic_h) {
        String sDir = Environment.getExternalStorageDirectory() + "/Belroria/Lutu/";
        String newfile = sDir + "PICTMP.jpg";
        try {
            bitmap.getWidth(); 
            bitmap.getHeight(); 
            
            Bitmap bitmap_crop = getCropBitmap(bitmap, pic_w, pic_h);
            
            File file=new File(newfile);
            try {
                FileOutputStream out = new FileOutputStream(file);
                if (bitmap_crop.compress(Bitmap.CompressFormat.PNG, 100, out)) {  
                    out.flush();  
                    out.close();  
                }  
                
    			if (bitmap_crop != null && !bitmap_crop.isRecycled()) {
    				bitmap_crop.recycle(); bitmap_crop = null; 
    			}
    			if (bitmap != null && !bitmap.isRecycled()) {
    				bitmap.recycle(); bitmap = null; 
    			}
                
            } catch (FileNotFoundException e) {  
            	// 文件无法写
                e.printStackTrace();  
                return null;
            } catch (IOException e) {  
            	// 文件无法写
                e.printStackTrace();  
                return null;
            }  
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }

		return newfile;
    }
    
    /**
     * Handles request codes 1007 (gallery) and 1008 (camera) and ignores any other code. evt
     * receives the temp file path along with the same requestCode; it is not called when the
     * picture cannot be read or the temp file cannot be written.
     */
    public static void onGetPic(Context context, int requestCode, Intent data, Event evt, int pic_w, int pic_h) {
        // The gallery returns a content URI. It is queried for the MediaStore DATA column because
        // genTempPicWH decodes by file path, not by URI.
        if (1007 == requestCode) {
	        /* 取得相片的Uri */
	        Uri uri = data.getData();
	        
	        // Get the cursor
	        Cursor c=context.getContentResolver().query(uri, null, null, null, null);  
	        // An empty cursor is only logged, with no toast and no event.
	        if (c.getCount()>0) {
	        	int column_index = -1;
	        	c.moveToFirst();  
	        	/* 获取图片路径 */            
	        	try {
	        		// getColumnIndexOrThrow throws when the column is absent. Catching that leaves
	        		// column_index at -1, so the else branch below shows a toast.
	        		column_index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        	} catch (IllegalArgumentException e) {
	        		e.printStackTrace();
	        	}

	        	if (column_index >= 0) { 
	        		String path = c.getString(column_index);
	        		MyLog.i(TAG, "UIDemo:: Image:"+path);
	        		String new_path = genTempPicWH(path, pic_w, pic_h);
	        		if (new_path != null)
	        			evt.onEvent(null, requestCode, new_path);
	        	} else {
	        		MyLog.e(TAG, "UIDemo:: Err : Cursor column_index -1!");
	        		Toast(context, "无法获取图片路径!");
	        	}
	        } else {
	        	MyLog.e(TAG, "UIDemo:: Err : Cursor count 0!");
	        }
	        // The cursor is closed on both the empty and non-empty paths.
	        c.close();
	        
        } else if (1008 == requestCode) {
            // Reads the fixed file that getPicCamera told the camera to write to.
            String sDir = Environment.getExternalStorageDirectory() + "/Belroria/Lutu/";
            String path = sDir + "TCAMERA.jpg";
            
            try {
        		String new_path = genTempPicWH(path, pic_w, pic_h);
        		if (new_path != null)
        			evt.onEvent(null, requestCode, new_path);
            } catch (Exception e) {
            	e.printStackTrace();
                MyLog.e(TAG,"Exception" + e.getMessage(),e);
            }           
        }
    }

    /**
     * Inflates resid into a focusable popup that fills the parent window, uses the popupAnimation
     * style and is shown centered over parent at once. The returned window is how the caller
     * dismisses it.
     */
    public static PopupWindow popWindow(Context context, View parent, int resid)
    {
    	//获取LayoutInflater实例
    	LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	//将要弹出的布局文件实例化为View，第一参数为将要弹出的布局文件，第二个为父容器（这里用不到）
    	View popupWindowView = layoutInflater.inflate(resid, null);
    	//将View实例化为PopupWindow，并指定该PoipupWindow的大小
       	PopupWindow popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
    	//对弹出的PopupWindow设置一个背景图片，否则退出效果会非常难看
    	popupWindow.setBackgroundDrawable(new BitmapDrawable());
    	
    	// 设置动画
    	popupWindow.setAnimationStyle(R.style.popupAnimation);
    	//通过弹出窗口实例来在指定的位置显示弹出窗口
    	popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    	
    	return popupWindow;
    }
    
    /**
     * Decodes the whole file at full resolution. It returns null when the file cannot be opened or
     * decoded, and the stream is closed whenever it was opened.
     */
    public static Bitmap getLocalBitmap(String url) {
         Bitmap bitmap = null;
         try {
              FileInputStream fis = new FileInputStream(url);
              try {
                   bitmap  = BitmapFactory.decodeStream(fis);
              } finally {
                   fis.close();
              }
         } catch (FileNotFoundException e) {
              e.printStackTrace();
         } catch (IOException e) {
              e.printStackTrace();
         }
         return bitmap;
    }
    
    /**
     * Resolves the message resource and delegates to the String overload, whose single OK button
     * only dismisses the dialog.
     */
    public static void showDialog(Context context, int title, int message) {
    	String str = context.getResources().getString(message);
    	UIHelper.showDialog(context, title, str);
    }
    
    public static void showDialog(Context context, int title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(
				android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
    }

    /**
     * Only the text is looked up from resources; caption is passed on as a resource id for
     * setTitle.
     */
    public static void AlterYN(Context context, final Event evt, int text, int caption) {
    	String str = context.getResources().getString(text);
    	UIHelper.AlterYN(context, evt, str, caption);
    }

    /**
     * Same lookup-and-delegate as the AlterYN overload above.
     */
    public static void AlterOK(Context context, final Event evt, int text, int caption) {
    	String str = context.getResources().getString(text);
    	UIHelper.AlterOK(context, evt, str, caption);
    }

    /**
     * Yes/No dialog. The event's second argument is the string resource id of the pressed button,
     * R.string.yes or R.string.no, so listeners compare against those ids. A null evt gives a
     * dialog with no callback.
     */
    public static void AlterYN(Context context, final Event evt, String text, int caption) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(text);
        builder.setTitle(caption);
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    			if (null != evt) {
    				evt.onEvent(null, R.string.yes, null);
    			}
    		}
    	};
        builder.setPositiveButton(R.string.yes, okListener);
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    			if (null != evt) {
    				evt.onEvent(null, R.string.no, null);
    			}
    		}
    	};
        builder.setNegativeButton(R.string.no, cancelListener);
        builder.create().show();
    }

    /**
     * The one OK button sits in the neutral slot and reports R.string.ok through evt; closing the
     * dialog by cancelling sends no event.
     */
    public static void AlterOK(Context context, final Event evt, String text, int caption) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(text);
        builder.setTitle(caption);
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    			if (null != evt) {
    				evt.onEvent(null, R.string.ok, null);
    			}
    		}
    	};
        builder.setNeutralButton(R.string.ok, okListener);
        builder.create().show();
    }

    /**
     * The toast is built on the application context, so it is not tied to the given activity.
     */
    public static void Toast(Context con, int text) {
        Toast.makeText(con.getApplicationContext(), 
        		text, Toast.LENGTH_SHORT).show();
    }

    public static void Toast(Context con, String text) {
        Toast.makeText(con.getApplicationContext(), 
        		text, Toast.LENGTH_SHORT).show();
    }

}
