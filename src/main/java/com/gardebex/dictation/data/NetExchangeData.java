/*
 * Fetches ranking data from a server over HTTP POST and turns the JSON reply into MyScoreInfo or
 * AllUserInfo with Gson. getMyScoreInfo and getUserScoreInfoList each start an AsyncTask whose
 * doInBackground builds an ApplicationInfo from the stored context and calls the blocking
 * getUserScoreInfo or getAllUserInfo. Its onPostExecute then hands the result, which is null on
 * any failure, to the listener. Each request posts device fields plus the given arguments as a
 * UTF-8 form and waits at most 20 seconds to connect and between reads.
 */
package com.gardebex.dictation.data;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 与服务器交流数据
 *
 */
public class NetExchangeData {
	
	private Context mContext = null;
	/**
	 * May be null, in which case results are dropped after the request completes.
	 */
	private OnNetExchangeDataListener mOnNetExchangeDataListener = null;
	
	public NetExchangeData(Context context, OnNetExchangeDataListener listener){
		mContext = context;
		mOnNetExchangeDataListener = listener;
	}
	
	/**
	 * 异步获取用户的分数排名信息，结果通过监听回调返回
	 */
	public void getMyScoreInfo(String userId, Long score, int pageSize){
		// The order of these three arguments must match params[0], params[1] and params[2] in
		// LoadMyScoreTask; pageSize is sent as "number", and a null score becomes the text "null"
		// through String.valueOf(Object).
		new LoadMyScoreTask().execute(userId, String.valueOf(score), String.valueOf(pageSize));
	}
	
	/**
	 * 异步获取用户排行榜信息，结果通过监听回调返回
	 */
	public void getUserScoreInfoList(String userId){
		new LoadAllUserInfoTask().execute(userId);
	}
	
	/**
	 * 得到用户排行信息列表
	 * @param applicationInfo ApplicationInfo
	 * @param userId
	 * @return AllUserInfo
	 */
	public AllUserInfo getAllUserInfo(ApplicationInfo applicationInfo, String userId){
		// Stays null unless the server answers 200 and the body parses.
		AllUserInfo userInfo = null;
		HttpClient httpClient = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("devicemodel", applicationInfo.getDevicemodel()));
		params.add(new BasicNameValuePair("deviceosversion", applicationInfo.getDeviceosversion()));
		params.add(new BasicNameValuePair("machineId", applicationInfo.getMachineId()));
		params.add(new BasicNameValuePair("versionName", applicationInfo.getVersionName()));
		params.add(new BasicNameValuePair("userId", userId));
		try {
			String url = "http://dictation.example/englishDictation/getAllRank";
			HttpPost httppost = new HttpPost(url);
			HttpEntity entity;
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			httppost.setEntity(entity);

			// 超时请求机制
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Both limits are in milliseconds: 20000 for connecting and 20000 for each wait on
			// socket data.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			httpClient = new DefaultHttpClient(httpParameters);

			HttpResponse response = httpClient.execute(httppost);
			// Any other status is only printed, so the caller gets null.
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
	     		String json = convertStreamToString(is);
	     		userInfo = getAllUserInfoFromJson(json, AllUserInfo.class);
			} else {
				System.out.println("请求失败");
			}
		} catch (Exception e) {
			// Every exception ends here and is only printed; callers cannot tell a network failure
			// from a bad reply.
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager releases the client's connections after each
			// single request.
			httpClient.getConnectionManager().shutdown();
		}
		return userInfo;
	}
	
	/**
	 * 得到用户的成绩信息
	 * @param applicationInfo ApplicationInfo
	 * @param userId
	 * @param score
	 * @param number
	 * @return MyScoreInfo
	 */
	public MyScoreInfo getUserScoreInfo(ApplicationInfo applicationInfo, String userId, String score, String number){
		// Same flow as getAllUserInfo, with score and number added to the form.
		MyScoreInfo myScoreInfo = null;
		HttpClient httpClient = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("devicemodel", applicationInfo.getDevicemodel()));
		params.add(new BasicNameValuePair("deviceosversion", applicationInfo.getDeviceosversion()));
		params.add(new BasicNameValuePair("machineId", applicationInfo.getMachineId()));
		params.add(new BasicNameValuePair("versionName", applicationInfo.getVersionName()));
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("score", score));
		params.add(new BasicNameValuePair("number", number));
		try {
			String url = "http://dictation.example/englishDictation/getUserRank";
			HttpPost httppost = new HttpPost(url);
			HttpEntity entity;
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			httppost.setEntity(entity);
			
			// 超时请求机制
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			httpClient = new DefaultHttpClient(httpParameters);
			
			HttpResponse response = httpClient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
		     	String json = convertStreamToString(is);
		     	myScoreInfo = getMyScoreInfoFromJson(json, MyScoreInfo.class);
			} else {
				System.out.println("请求失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return myScoreInfo;
	}
	
	/**
	 * 
	 * 将服务端返回的流信息转换为String字符串
	 * 
	 */
	public String convertStreamToString(InputStream inputStream) {
		// Decodes with the platform default charset; readLine drops line breaks, which JSON treats
		// as whitespace anyway, so the joined text still parses.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			// If reading fails midway, the text read so far is returned, and the stream is closed
			// either way.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	private MyScoreInfo getMyScoreInfoFromJson(String json, Class<MyScoreInfo> clas){
		// An empty body returns null without calling Gson; a parse failure is logged with the body
		// as the log tag and also returns null.
		if(TextUtils.isEmpty(json)){
			return null;
		}
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		try {
			MyScoreInfo myScoreInfo = gson.fromJson(json, clas);
			return myScoreInfo;
		} catch (Exception e) {
			Log.e(json + " 无法转换为 " + clas.getName() + " 对象!", e.getMessage());
			return null;
		}
	}
	
	private AllUserInfo getAllUserInfoFromJson(String json, Class<AllUserInfo> clas){
		if(TextUtils.isEmpty(json)){
			return null;
		}
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		try {
			AllUserInfo allUserInfo = gson.fromJson(json, clas);
			return allUserInfo;
		} catch (Exception e) {
			Log.e(json + " 无法转换为 " + clas.getName() + " 对象!", e.getMessage());
			return null;
		}
	}
	
	/**
	 * Both callbacks run from onPostExecute on the UI thread and may receive null.
	 */
	public interface OnNetExchangeDataListener{
		public void onSetMyScoreInfo(MyScoreInfo info);
		public void onSetUserScoreInfo(AllUserInfo info);
	}
	
	class LoadMyScoreTask extends AsyncTask<String, Void, MyScoreInfo> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected MyScoreInfo doInBackground(String... params) {
			// A fresh ApplicationInfo is built for every request, off the UI thread.
			ApplicationInfo applicationInfo = new ApplicationInfo(mContext);
			return getUserScoreInfo(applicationInfo, params[0], params[1], params[2]);
		}
		
		@Override
		protected void onPostExecute(MyScoreInfo result) {
			if(mOnNetExchangeDataListener != null){
				mOnNetExchangeDataListener.onSetMyScoreInfo(result);
			}
		}
	}
	
	class LoadAllUserInfoTask extends AsyncTask<String, Void, AllUserInfo>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected AllUserInfo doInBackground(String... params) {
			ApplicationInfo applicationInfo = new ApplicationInfo(mContext);
			return getAllUserInfo(applicationInfo, params[0]);
		}
		
		@Override
		protected void onPostExecute(AllUserInfo result) {
			if(mOnNetExchangeDataListener != null){
				mOnNetExchangeDataListener.onSetUserScoreInfo(result);
			}
		}
	}
}
