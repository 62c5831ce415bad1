/*
 * Submits one comment. commitContent packs the CMCommentContent fields, the caller's machine id
 * and device details from Constants.MachineInfo into a UTF-8 form, then posts it with 10-second
 * timeouts. It maps the reply's serverMessage to an int code: 2, 4, 5 or 6 when the message
 * contains the matching marker, and 3 for non-200 status, exceptions and unrecognised messages.
 * convertStreamToString reads the reply body.
 */
package com.vallenix.commonfunctions;

import android.content.Context;

import com.vallenix.comment.pojo.CMCommentContent;
import com.gardebex.global.Constants;
import com.gardebex.utils.DebugTool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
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

public class HttpPostDataStream {
	public static final String HTTPURL_POSTRESOURCE = "http://comment.example/comment/commitResource";

	/**
	 * 将从服务器获取到的流转换为字符串
	 * 
	 * @param is
	 *            输入流
	 * @return 字符串
	 */
	public static String convertStreamToString(InputStream is) {
		// Decodes with the platform default charset and appends "\n" after every line. The stream
		// is closed in the finally block, so it is closed whether or not reading succeeds.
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
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * post方式提交评论
	 * 
	 * @param cmCommnetContent
	 *            评论内容
	 * @param kind
	 *            类型（未使用）
	 * @param machineId
	 *            机器码
	 * @param mContext
	 *            上下文
	 * @return 操作结果：2成功，4 fail_404，5评论过长，6内容非法，3其他失败
	 */
	public static int commitContent(
			CMCommentContent cmCommnetContent, String kind, String machineId,
			Context mContext) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 使用NameValuePair封装键 - 值
		params.add(new BasicNameValuePair("resourceId", cmCommnetContent
				.getResourceId()));
		params.add(new BasicNameValuePair("userName", cmCommnetContent
				.getUserName()));
		// The score is sent as the text String.valueOf produces for the getter's type.
		params.add(new BasicNameValuePair("userScore", String
				.valueOf(cmCommnetContent.getUserScore())));
		params.add(new BasicNameValuePair("commentText", cmCommnetContent
				.getCommentText()));
		// machineCode carries the caller's machineId, while the machineId key below carries
		// Constants.MachineInfo.MACHINE_ID, so the two can differ. machineType and devicemodel
		// both hold DEVICE_MODEL.
		params.add(new BasicNameValuePair("machineCode", machineId));
		params.add(new BasicNameValuePair("machineType",
				Constants.MachineInfo.DEVICE_MODEL));

		params.add(new BasicNameValuePair("devicemodel",
				Constants.MachineInfo.DEVICE_MODEL));

		params.add(new BasicNameValuePair("deviceosversion",
				Constants.MachineInfo.DEVICE_OS_VERSION));

		params.add(new BasicNameValuePair("machineId",
				Constants.MachineInfo.MACHINE_ID));

		params.add(new BasicNameValuePair("versionName",
				Constants.MachineInfo.VersionName(mContext)));

		String httpUrl = null;
		httpUrl = HTTPURL_POSTRESOURCE;
		// HttpPost连接对象
		HttpPost httpPost = new HttpPost(httpUrl);
		HttpClient httpClient = null;
		// 使用UrlEncodedFormEntity封装要传送到服务器的参数
		try {
			// Encoding and client setup sit inside the try, so a failure there reaches the catch
			// and ends in the final return of 3.
			UrlEncodedFormEntity httpEntity = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			httpPost.setEntity(httpEntity);
			HttpParams httpParameters = new BasicHttpParams();
			// 连接超时
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// 请求超时
			int timeoutSocket = 10000;
			HttpConnectionParams
					.setSoTimeout(httpParameters, timeoutSocket);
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
				Type mapType = new TypeToken<HashMap<String, String>>() {
				}.getType();
				HashMap<String, String> map = gson.fromJson(json, mapType);
				System.out.println("服务器返回消息：" + map);
				// The checks are substring matches tested in order, so
				// {"serverMessage":"success_200"} returns 2. If the body is empty or lacks
				// serverMessage, the map or the value is null and the call throws
				// NullPointerException, which the catch turns into 3.
				if (map.get("serverMessage").contains("success_200")) {
					return 2;
				} else if (map.get("serverMessage").contains("fail_404")) {
					DebugTool.Loge("Ace", "fail_404");
					return 4;
				} else if (map.get("serverMessage").contains(
						"commentText_too_long")) {
					DebugTool.Loge("Ace", "commentText_too_long");
					return 5;
				} else if (map.get("serverMessage").contains(
						"commentText_content_illegal")) {
					DebugTool.Loge("Ace", "commentText_content_illegal");
					return 6;
				}

			} else {

				System.out.println("请求失败");
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (httpClient != null) {
				// Shuts down the per-call client on every path, including the early returns of 2,
				// 4, 5 and 6.
				httpClient.getConnectionManager().shutdown();
			}
		}
		// Reached for non-200 replies, for exceptions, and for a serverMessage containing none of
		// the four markers.
		return 3;// 未连接，系统错误
	}
}
