/*
 * Stacks a list of bitmaps top to bottom into one ARGB_8888 bitmap as wide as the first one, then
 * writes it as a quality-100 JPEG to a fixed file under external storage. The constructor does all
 * the work: it builds the joined bitmap, saves it, and records the file path in imgPath for
 * getImgPath. Every instance writes the same screen.jpg, so a later view overwrites an earlier
 * one's file.
 */
package com.elvonix.screen.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JointBitmapView extends View{
	/**
	 * 上下拼接List图片,并返回bitmap
	 */
	List<Bitmap>  list = new ArrayList<Bitmap>() ;
	private Bitmap bitmap;
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory() + File.separator + "screen"+File.separator+"picture";
	
	private String imgPath = "";



	public JointBitmapView(Context context, List<Bitmap>listBit) {
		super(context);
		// Null when the list is null or empty; then nothing is saved and the path stays "".
		bitmap= newBitmap(listBit);
		if (bitmap != null) {
			saveBitmapToSdcard(bitmap);
		}
	}
	
	
    /**
     * 新建一个bitmap
     */
	private Bitmap newBitmap(List<Bitmap> listBit) {
		Bitmap bitmap = null;
		if (listBit!=null&&listBit.size()>0){
			// Only the first bitmap sets the width, so wider ones are cut off on the right and
			// narrower ones leave the rest of their strip empty.
			int width=listBit.get(0).getWidth();
			int height =0;
			
			for (Bitmap bit : listBit) {
				// Example: heights 100, 200 and 50 give a joined bitmap 350 tall.
				height+=bit.getHeight();
			}
			
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap);  
	        // Each bitmap starts where the ones above it end.
	        int top = 0;
            for (int i = 0; i < listBit.size(); i++) {
				if (i==0){
					canvas.drawBitmap(listBit.get(i), 0.0f,0.0f, null);
				}else {
					// With heights 100, 200 and 50, the draws start at tops 0, 100 and 300.
					top += listBit.get(i-1).getHeight();
					canvas.drawBitmap(listBit.get(i), 0.0f,top, null);
				}
				
			}
        
		} 
		
		return bitmap;

	}




	/**
	 * 保存图片到sdcard
	 */
	private void saveBitmapToSdcard(Bitmap bitmap) {
		// 判断SD卡是否已挂载
		String SDState = Environment.getExternalStorageState();
		// Nothing is written unless external storage is mounted, and imgPath then keeps its
		// previous value.
		if (SDState.equals(Environment.MEDIA_MOUNTED)) {

			// 指定要将文件保存到我们预设的目录//
			File file = null;
			File dir = null;

			// 将sd卡的目录给Dir。
            dir = new File(FILE_SAVEPATH);

            if (!dir.exists()) {
            	dir.mkdirs();
            }

			String fname = "screen.jpg";

			file = new File(dir, fname);

			//判断这个文件是否存在，如果存在将其删除
			if (file.exists()){
				file.delete();
			}
			//重新创建文件
			try {
				// A failure here is only printed, and the write below is still tried.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

			//在这里我们将得到这个新创建的文件的路径地址
			imgPath = file.getPath();

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				if (null != bitmap) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream is closed in finally, so it is released whether or not the write
				// threw.
				if (null != out) {
					try {
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}



	/**
	 * The path of the saved JPEG; "" when there was nothing to join or the SD card is not mounted.
	 */
	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
