/*
 * Reads a response stream into a JSONObject, either as plain text or after gzip decompression,
 * through a lazily created singleton. Both readers join lines from readLine, which drops the line
 * breaks, and decode with the platform default charset.
 */
package com.lanvivan.coldjoke.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * 把接口返回的流解析成json
 */
public class NetworkUtil {
	//单例
	private static NetworkUtil instance = null;
	//单例
	public static NetworkUtil getInstance() {
		if (instance == null) {
			synchronized (NetworkUtil.class) {
				if (instance == null) {
					instance = new NetworkUtil();
				}
			}
		}
		return instance;
	}
	private NetworkUtil() {

	}
	//返回jsonObj
	public JSONObject getJSONObject(InputStream content) {
		StringBuilder responseMessage = new StringBuilder();
		JSONObject jsonObject = null;
		//读取字符流
		BufferedReader bf = new BufferedReader(new InputStreamReader(content));
		String line = "";
		try {
			while ((line = bf.readLine()) != null) {
				responseMessage.append(line);
			}
		} catch (IOException e1) {
			
		}
		// A read error is ignored and whatever was read gets parsed. If parsing fails the method
		// returns null, the same result as for an empty body.
		try {
			jsonObject = new JSONObject(responseMessage.toString());
		} catch (Exception e) {
			
		}
		return jsonObject;
	}
	//解压gzip数据返回jsonObject
	public JSONObject getJsonObjectByGzip(InputStream content) {
		try {
			GZIPInputStream gzin = new GZIPInputStream(content);
			StringBuilder strlist = new StringBuilder();
			BufferedReader reader=new BufferedReader(new InputStreamReader(gzin));
			String line;
			while ((line = reader.readLine()) != null) {
				strlist.append(line);
			}
			// Any failure, including a stream that is not gzip, returns null.
			return new JSONObject(strlist.toString());
		} catch (Exception e1) {
		}
		return null;
	}
	
	public boolean isStartWithHttp(String urlString){
		return urlString.startsWith("http");
	}
}
