/*
 * Fetches a URL with HttpURLConnection and returns the body as text, or parses that text into a
 * JSONObject. getJSON calls getRequest(url), which builds a DefaultHttpClient and passes it to
 * getRequest(url, client); that method hands only the URL to readData. readData never throws, and
 * failures come back as the strings "error_sever" or "error_time_out". getJSON passes those to the
 * JSONObject constructor like any body, so its callers see them as a JSONException.
 */
package com.gardebex.networkdata;

import com.gardebex.utils.DebugTool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取网络数据的类
 */
public class JsonTool
{
    private final static String TAG = "JsonTool";

    private static final String UTF8_ENCODING = "UTF-8";

    private static final String GBK_ENCODING = "gb2312";

    /**
     * Allows another attempt while executionCount is 1 or 2 and stops at 3, whatever the
     * exception.
     */
    static HttpRequestRetryHandler myRetryHandler = new HttpRequestRetryHandler()
    {
        public boolean retryRequest(IOException exception, int executionCount,
                                    HttpContext context)
        {
            if (executionCount >= 3)
            {
                // 连接次数超过3次就放弃

                return false;
            }

            return true;
        }
    };

    public static JSONObject getJSON(String url) throws JSONException,
            Exception
    {
        return new JSONObject(getRequest(url));
    }

    private static String getRequest(String url) throws Exception
    {
        BasicHttpParams httpParams = new BasicHttpParams();

        DefaultHttpClient defaultHttpClient = new DefaultHttpClient(httpParams);

        return getRequest(url, defaultHttpClient);
    }

    /**
     * Delegates straight to readData with the URL alone.
     */
    public static String getRequest(String url,
                                    DefaultHttpClient defaultHttpClient) throws Exception
    {
        return readData(url);
    }

    /**
     * Connect and read timeouts are both 30 seconds (1000 * 30 ms).
     */
    private static String readData(String strUrl)
    {
        String result = "";
        try
        {
            URL url = new URL(strUrl);

            HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
            // 设置连接超时时间
            urlCon.setConnectTimeout(1000 * 30);
            // 读取数据超时时间
            urlCon.setReadTimeout(1000 * 30);

            int code = urlCon.getResponseCode();

            // Only status 200 reads a body; any other status, such as 404 or 301, yields
            // "error_sever".
            if (code == 200)
            {

                InputStream in = urlCon.getInputStream();

                // No charset is given, so the platform default decodes the bytes. Lines are
                // appended without separators, so a body of "a\nb" becomes "ab".
                BufferedReader bufReader = new BufferedReader(
                        new InputStreamReader(in));
                StringBuilder builder = new StringBuilder();
                String line = "";
                try
                {
                    while ((line = bufReader.readLine()) != null)
                    {
                        builder.append(line);
                    }
                }
                finally
                {
                    // Runs whether or not reading fails, so the connection is dropped and the
                    // reader closed before any exception reaches the catches below.
                    urlCon.disconnect();
                    bufReader.close();
                }
                result = builder.toString();
            }
            else
            {
                result = "error_sever";
            }

        }
        catch (ConnectTimeoutException c)
        {

            // Connect timeouts and socket read timeouts both map to "error_time_out".
            DebugTool.Loge(TAG, "Rowan " + "捕获异常ConnectTimeoutException: "
                    + c.toString());
            result = "error_time_out";
        }
        catch (SocketTimeoutException e)
        {

            DebugTool.Loge(TAG, "Rowan " + "捕获异常SocketTimeoutException: "
                    + e.toString());
            result = "error_time_out";
        }
        catch (ConnectException ce)
        {

            // Refused connections, and any other exception including a malformed URL, map to
            // "error_sever".
            DebugTool.Loge(TAG, "Rowan " + "捕获异常ConnectException: "
                    + ce.toString());
            result = "error_sever";
        }
        catch (Exception e)
        {

            DebugTool.Loge(TAG, "Rowan " + "捕获异常Exception: " + e.toString());
            result = "error_sever";
        }
        return result;
    }


    /**
     * Reads an HttpEntity body as UTF-8 using the declared Content-Length. A length of zero or
     * less, including -1 for an unknown length, is logged and gives null.
     */
    private static String retrieveInputStream(HttpEntity httpEntity)
    {
        String result = null;

        int length = (int) httpEntity.getContentLength();
        System.out
                .println("===================length======================"
                        + length);
        if (length == 0 || length < 0)
        {
            DebugTool.Loge(TAG, "=====================");
            DebugTool.Loge(TAG, "访问数据为空");
            DebugTool.Loge(TAG, "Access data is empty");
            DebugTool.Loge(TAG, "=====================");
        }
        else
        {

            StringBuffer stringBuffer = new StringBuffer(length);

            try
            {
                InputStreamReader inputStreamReader = new InputStreamReader(
                        httpEntity.getContent(), UTF8_ENCODING);
                char buffer[] = new char[length];
                int count;
                // Each read asks for at most length - 1 chars, e.g. 99 for a length of 100. With a
                // length of 1 the request is for 0 chars, so the loop ends at once and an empty
                // string is returned.
                while ((count = inputStreamReader.read(buffer, 0, length - 1)) > 0)
                {
                    stringBuffer.append(buffer, 0, count);
                }

                DebugTool.Logd(TAG, "stringBuffer " + stringBuffer.toString());
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // After any caught exception, the text read so far is still returned.
            result = stringBuffer.toString();

        }

        return result;
    }




}
