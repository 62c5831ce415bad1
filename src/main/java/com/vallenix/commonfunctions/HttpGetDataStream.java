/*
 * Fetches one page of comments for a resource. httpGetMethod posts resourceId, pageSize and pageNo
 * as a UTF-8 form with 10-second connect and read timeouts, reads the body through
 * convertStreamToString, and lets Gson map the JSON onto BeanComment. A non-200 status or any
 * exception gives null. Each call builds its own client and shuts down its connection manager at
 * the end.
 */
package com.vallenix.commonfunctions;

import com.vallenix.comment.pojo.BeanComment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class HttpGetDataStream {
	public static final String HTTPURL_GETRESOURCE = "http://comment.example/comment/getResource";
	public static final int SO_TIMEOUT = 10000; // 读取数据的超时时间（毫秒）
	public static final int REQUEST_TIMEOUT = 10000; // 建立连接的超时时间（毫秒）

	/**
	 * 将从服务器获取到的流转换为字符串
	 * 
	 * @param is
	 *            输入流
	 * @return 字符串
	 */
	public static String convertStreamToString(InputStream is) {
		// Decodes with the platform default charset. Each line gets a trailing "\n", so a body
		// "a\r\nb" comes back as "a\nb\n".
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The caller's stream is closed here even when reading fails. On a read error, the
				// text gathered so far is returned.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * post方式获取资源评论json
	 * 
	 * @param resourceId
	 *            资源id
	 * @param pageSize
	 *            每页条数
	 * @param pageNo
	 *            页码
	 * @param typeKind
	 *            类型，目前只支持"resource"
	 * @return 解析结果，失败时为null
	 */
	public static BeanComment httpGetMethod(String resourceId,
			String pageSize, String pageNo, String typeKind) {
		String httpUrl = null;
		// Only "resource" selects a URL. Any other typeKind leaves httpUrl null, and a null
		// typeKind throws NullPointerException here before any request is built.
		if(typeKind.equals("resource")){
			httpUrl = HTTPURL_GETRESOURCE;
		}

		// HttpPost连接对象
		HttpPost httpPost = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 使用NameValuePair封装键 - 值
		params.add(new BasicNameValuePair("resourceId", resourceId));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		params.add(new BasicNameValuePair("pageNo", pageNo));

		HttpClient httpClient = null;
		try {
			// 使用UrlEncodedFormEntity封装要传送到服务器的参数
			UrlEncodedFormEntity httpEntity = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			httpPost.setEntity(httpEntity);
			// 连接超时
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					REQUEST_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
			httpClient = new DefaultHttpClient(httpParameters);
			// 请求HttpClient,取得HttpResponse;
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// 请求成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获取HttpEntity对象
				InputStream inputStream = httpResponse.getEntity().getContent();
				String json = convertStreamToString(inputStream);
				System.out.println("json = " + json);
				Gson gson = new Gson();
				Type mapType = new TypeToken<BeanComment>() {
				}.getType();
				// Gson returns null for an empty body and throws JsonSyntaxException on malformed
				// JSON. The catch below turns that exception into a null result.
				BeanComment map = gson.fromJson(json, mapType);
				return map;
			} else {
				System.out.println("请求失败");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				// Runs after the returns above as well, so the per-call client's connections are
				// released for every outcome once the client exists.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	

}
