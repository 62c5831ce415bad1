/*
 * Fetches a URL with one HTTP GET and returns the response body as a single string. Each call
 * builds a new client with browser-compatible cookie handling. It reads the body line by line and
 * joins the lines, then closes the reader, the stream and the connection manager in the finally
 * block, whether or not the request succeeded.
 */
package com.gardebex.onlinedownload.personal.network;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class NetworkBase {
	
	/**
	 * Lines are joined without their line breaks, so a body of "{" and "}" on two lines comes back
	 * as "{}". Any exception is printed, and whatever was read before it is returned; a request
	 * that fails outright yields an empty string, not null.
	 */
	public static String getJsonByUrl(String url) {	
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();  
		HttpClientParams.setCookiePolicy(httpClient.getParams(),
				CookiePolicy.BROWSER_COMPATIBILITY);
		BufferedReader br = null;
		InputStream content = null;
		String strResult = "";

		httpRequest.addHeader("Content-Type", "text/html");
		httpRequest.addHeader("charset", HTTP.UTF_8);
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			HttpEntity entity = httpResponse.getEntity();
			content = entity.getContent();
			br = new BufferedReader(new InputStreamReader(content));
			String line ="";
			while((line=br.readLine( ))!= null) 
			{ 
				  strResult+=line; 
			} 

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (content != null) {
					content.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The client exists only for this call, so shutting down its connection manager
			// releases its connections and nothing is reused.
			httpClient.getConnectionManager().shutdown();
		}
		return strResult;
	}
 }
