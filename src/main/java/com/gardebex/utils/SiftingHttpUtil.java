/*
 * Sends form-encoded POST requests to the server under URL_BASE and turns the reply into a data
 * object, with helpers for reading streams, device details and splitting id strings.
 * httpPostMethodGetBaseData adds the device fields to the caller's parameters and posts them with
 * a new HttpClient. It reads a 200 reply as UTF-8 text through convertStreamToString and parses it
 * with Gson only when the key is GET_IPAREA, returning the map entry under that key.
 */
package com.gardebex.utils;

import android.os.Build;

import com.gardebex.bbksn.BBKSn;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 模块通用http请求
 */
public class SiftingHttpUtil   {
	private static final String TAG =" SiftingHttpUtil --> ";
	/** 连接网络超时时间 毫秒 */
	private static final int TIME_CONNECTION = 1000 *60 * 5;
	/** 获取数据超时时间 毫秒 */
	private static final int TIME_SOCKET = 1000 *60 * 5;
	/** 版本号 */
	private static final String VERSION_NAME = "1.0";
	/** 应用程序url */
	public static final String URL_BASE = "http://203.0.113.15:4080/app/elitepaper/";
	/**
	 * The GET_* values are passed as the key argument of httpPostMethodGetBaseData; only
	 * GET_IPAREA selects a parser, and it is also the JSON field whose value is returned.
	 */
	public static final String GET_GRADE = "grade";
	public static final String GET_AREA = "area";
	public static final String GET_TREE = "retrievalTree";
	public static final String GET_PAPERLIST = "paperList";
	public static final String URL_IPAREA = URL_BASE+"base/getCityByIp";
	public static final String GET_IPAREA = "address";
	
	/**
	 * 将流数据转换成字符串
	 * @param is
	 */
	public static String convertStreamToString(InputStream is) { 
		// The reader stays null only if UTF-8 is not supported; the loop is then skipped and an
		// empty string returned, though the stream is still closed.
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} 
		StringBuilder sb = new StringBuilder(); 
		String line = null; 
		try { 
			if (reader != null) {
				while ((line = reader.readLine()) != null) { 
					// readLine drops each line ending and this appends a newline, so a body of a
					// CRLF b comes back as a, newline, b, newline: every result ends with a
					// newline.
					sb.append(line + "\n"); 
				} 
			}
		} catch (IOException e) { 
			e.printStackTrace(); 
		} finally { 
			try { 
				// The caller's stream is closed on every path, including after a read error, so it
				// must not be used again.
				is.close(); 
			} catch (IOException e) { 
				e.printStackTrace(); 
			} 
		} 
		return sb.toString(); 
	}
	
	/**
	 * 获取设备操作系统版本
	 */
	public static String getDeviceOsVersion() {
		String osverison = Build.VERSION.INCREMENTAL;
		return osverison;
	}
	
	/**
	 * 获取设备机型
	 */
	public static String getDeviceModel() {
		String mode = Build.MODEL;
		return mode;
	}
	
	/**
	 * 格式化查询子类的ID列表
	 * @param id
	 */
	public static List<String> getSiftId(String id){
		// Splits on "###": "a###b###c" gives [a, b, c], "a###" gives [a, ""], and text with no
		// separator, even empty text, gives a one-element list holding it.
		List<String> idList = new ArrayList<String>();
		int start=0,end=0;
		String tmpStr = "";
		while(true){
			end = id.indexOf("###");
			if(-1 != end){
				tmpStr = id.substring(start, end);
				idList.add(tmpStr);
				id = id.substring(end+"###".length());
				
			}else{
				idList.add(id);
				break;
			}
		}
		return idList;
	}
	
	/**
	 * 访问后台数据，得到返回的数据对象
	 * @param httpUrl
	 * @param key 接口数据key值
	 * @param params
	 * @return 基类数据
	 */
	public static Object httpPostMethodGetBaseData(String httpUrl, String key, List<NameValuePair> params) {
		// Stays null for a non-200 status, any exception, a key other than GET_IPAREA, or a reply
		// without that field.
		Object dataObject = null;
		// 获取设备参数
		final String BBKSN = BBKSn.getBBKSn();
		// The four device fields go into the caller's own list, so passing the same list twice
		// sends each field twice.
		params.add(new BasicNameValuePair("machineId", BBKSN));
		params.add(new BasicNameValuePair("devicemodel", getDeviceModel()));
		params.add(new BasicNameValuePair("deviceosversion",getDeviceOsVersion()));
		params.add(new BasicNameValuePair("versionName", VERSION_NAME));
		// 请求HttpClient，post方式提交
		HttpPost httpRequest = new HttpPost(httpUrl);
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				TIME_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParameters, TIME_SOCKET);
		// Each call builds its own client with connect and read timeouts of 1000 * 60 * 5 = 300000
		// ms, five minutes each.
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			// 设置编码，传递参数使用一样的编码
			HttpEntity httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
			// 设置参数实体
			httpRequest.setEntity(httpEntity);
			// The form entity holds its bytes in memory, so turning it into a string for the log
			// leaves it whole for execute to send.
			System.out.println(TAG + "提交参数："
					+ EntityUtils.toString(httpRequest.getEntity()));
			System.out.println(TAG+"httpUrl："+ httpUrl);
			 System.out.println(TAG+"key："+ key);
			// 获取HttpResponse实例
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// 判断是否请求成功
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 获取服务返回字符串
				InputStream inputStream = httpResponse.getEntity().getContent();
				String json = convertStreamToString(inputStream);
				
				//解析json
				Gson gson = new Gson();
				//Android会提示HashMap泛型的问题，处理如下。	
				if(key.equals(GET_IPAREA)){
					System.out.println(TAG+"根据IP获取地址");
					// The anonymous TypeToken subclass keeps the generic type, so Gson builds a
					// HashMap of IPAddress values; for a reply like {"address": {...}} the value
					// under "address" is returned.
					Type mapType = new TypeToken<HashMap<String, IPAddress>>() {}.getType();
					HashMap<String, IPAddress> mapUser = gson.fromJson(json, mapType);
					if(null != mapUser){
						dataObject = mapUser.get(key);
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			// Runs after success and after every caught exception, releasing this call's
			// connections.
			httpClient.getConnectionManager().shutdown();
		}
		
		return dataObject;
	}
}
