/*
 * Two file helpers: copyFile streams an InputStream into a file in 1 KB chunks and returns that
 * file, or null on any exception, and formatFileSize renders a byte count as whole K, M or G.
 */
package com.lanvivan.coldjoke.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;

public class FileUtils {
	
	/**
	 * 把输入流写到filePath，失败返回null
	 * 
	 * @param is
	 * @return
	 */
	public static File copyFile(InputStream is,String filePath){
		try{
			File file=new File(filePath);
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int byteCount = 0;
			while ((byteCount = is.read(buffer)) != -1) {
				fos.write(buffer, 0, byteCount);
			}
			fos.flush();
			fos.close();
			is.close();
			return file;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
		
	}
	//转换文件大小
	public static String formatFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#");
		String fileSizeString = "";
		// The "#" pattern keeps no decimals and uses DecimalFormat's default half-even rounding:
		// 1536 bytes is 1.5 K and prints "2K", and 2560 bytes (2.5 K) also prints "2K".
		if (fileS < 1048576) {//不到1MB按照KB算
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {//不到1GB按照MB算，否则就GB了
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}
	
}
