/*
 * Static helpers that load images from a local cache folder and fill that folder from the network.
 * A cached file is named after the last path segment of the image URL, so getBitmap and
 * downloadBitmap use the same file for the same URL. getBitmap decodes the cached file, or
 * downloads it first and then calls itself again. readFromFile reads a byte range from any file.
 */
package com.lanvivan.coldjoke.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lanvivan.base.manager.BaseBitmapManager;
import com.lanvivan.base.manager.BaseDisplayManager;
import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.manager.BaseStorageManager;
import com.lanvivan.base.util.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;

public class ImageUtil {
	
	public static String getImgName(String imgUrl){
		int index=imgUrl.lastIndexOf("/");
		return imgUrl.substring(index+1);
	}
	
    /**
     * Reads len bytes starting at offset, where len -1 means the whole file; in that case offset
     * must be 0 to pass the range check. A failed check or read returns null instead of throwing.
     */
    public static byte[] readFromFile(String filePath, int offset, int len) {
        if (filePath == null) {
            return null;
        }

        File f = new File(filePath);
        if (!f.exists()) {
            Log.i("ImageUtil", "readFromFile: file not found");
            return null;
        }
        
        if (len == -1) {
            len = (int)f.length();
        }
        Log.d("ImageUtil", "readFromFile : offset = " + offset + " len = " 
                + len + " offset + len = " + (offset + len));
        
        
        if (offset < 0) {
            Log.e("ImageUtil", "readFromFile invalid offset:" + offset);
            return null;
        }
        
        if (len <= 0) {
            Log.e("ImageUtil", "readFromFile invalid len:" + len);
            return null;
        }
        
        // For a 100-byte file, offset 90 with len 20 gives 110 > 100 and returns null, while
        // offset 90 with len 10 reads the last ten bytes.
        if ((offset + len) > (int)f.length()) {
            Log.e("ImageUtil", "readFromFile invalid file len:" + f.length());
            return null;
        }
        
        byte[] b = null;
        try {
            RandomAccessFile in = new RandomAccessFile(filePath, "r");
            b = new byte[len]; // 创建合适文件大小的数组
            in.seek(offset);
            in.readFully(b);
            in.close();

        } catch (Exception e) {
            Log.e("ImageUtil", "readFromFile : errMsg = " + e.getMessage());
            e.printStackTrace();
            b = null;
        }
        
        return b;
    }
    
	/**
	 * Returns null when the file is neither cached nor downloadable. needThumbnail asks for a 96
	 * by 96 thumbnail; otherwise the file is decoded to fit the display's width and height.
	 */
	public static Bitmap getBitmap(Context context,String imgUrl,
			                       File cacheFolder,Boolean needThumbnail){
	    Bitmap bitmap = null;
		String fileName=getImgName(imgUrl);		
		File photoFile=new File(cacheFolder+File.separator+fileName);
		if(photoFile!=null && photoFile.exists()){

	        if(needThumbnail){
	        	bitmap=BaseBitmapManager.getInstance().getThumbnailByPath(context,photoFile.getAbsolutePath(), 96, 96);
	        }
	        else {
	        	BaseDisplayManager dm=BaseDisplayManager.getInstance(); 
	        	BitmapFactory.Options options=BaseBitmapManager.getInstance().getOptions(photoFile);
	        	bitmap=BaseBitmapManager
	        			.getInstance()
	        			.getBitmapByFile(context,photoFile, options,
	                    dm.getDisplayWidth(context),dm.getDisplayHeight(context),true);
			}

		}
		else {
			// retry only after a successful download, otherwise the recursion never ends
			if (downloadBitmap(context, imgUrl, cacheFolder)) {
				bitmap= getBitmap(context, imgUrl, cacheFolder, needThumbnail);
			}
		}
		return bitmap;
	}
	
	/**
	 * Returns true for any existing cache file without checking its contents, so each failure path
	 * below deletes the file it created.
	 */
	public static boolean downloadBitmap(Context context,String imgUrl,File folder){
		String fileName=getImgName(imgUrl);
		File targetFile=new File(folder+File.separator+fileName);
		if(targetFile.exists()){
			return true;
		}
		try{
			targetFile.createNewFile();
		} catch(IOException ex){
			LOG.e(ex);
			return false;
		}
		InputStream is=null;
		FileOutputStream fos=null;
		HttpEntity request_entity = null;
        boolean good = false;
        int size;
        	try {
        		request_entity = BaseNetworkManager.getInstance()
        				.httpGETEntity(context,imgUrl);
        		// getContentLength is -1 when the length is unknown; then the whole stream counts.
        		size = (int) request_entity.getContentLength();
        		long lAvailStore = BaseStorageManager.getInstance()
        				.getAvailableStore(BaseStorageManager.getInstance()
        				.getSdRoot());
        		// Free space on the SD root is compared with the declared length; a length of -1
        		// never fails this test.
        		if (lAvailStore<size) {
        			targetFile.delete();
					return false;
				}
        		is = request_entity.getContent();
        		if(is == null) {
        			targetFile.delete();
        			return false;
        		}
        		fos= new FileOutputStream(targetFile);
				
	            
        		byte[] buffer = new byte[8192];
        		int ch = 0;
        		int count = 0;
        		// Copies the body in 8 KB chunks and counts the bytes; a 20000-byte body gives
        		// reads that add up to 20000, and that total is compared with size below.
        		while ((ch = is.read(buffer)) != -1) {
        			count += ch;
        			fos.write(buffer, 0, ch);
        		}
	            fos.flush();
	            if(fos!=null){
	            	fos.close();
	            }
	            
	            // The bytes written must equal the declared length, when there is one. A short file
	            // is removed, so a later call downloads again instead of treating it as cached.
	            if (count == size || size < 0) {
                    good = true;
                } else {
                    targetFile.delete();
                    return false;
                }
            } catch (IOException ex) {
            	LOG.e(ex);
            	targetFile.delete();
            	return false;
            } catch (Exception ex) {
            	LOG.e(ex);
            	targetFile.delete();
            	return false;
            } finally {           
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                        LOG.e(ex);
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                        LOG.e(ex);
                    }
                }
            }
            
            return good;
		}    
}
