/*
 * Blocking HTTP helpers for calls made off the UI thread: a form-encoded POST through the Apache
 * client, and GET requests built either from a base URL plus query map or from a full URL, each
 * returning the body as one string with line breaks removed. The POST path keeps one static cookie
 * store between calls, so a session cookie set by one request is sent on the next. None of the
 * methods throws: failures turn into null for invokePost and an empty or partly read string for
 * the GET methods. pingUtil and checkNet offer two separate connectivity checks, one by running
 * the system ping and one through ConnectivityManager.
 */
package com.alladex.ggsy_demo1.uitls;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * HTTPHelper
 */
public abstract class HttpHelper {

    /**
     * Both timeouts are 20 seconds, in milliseconds; they are applied to the shared params on
     * every POST.
     */
    private static final int REQUEST_TIMEOUT = 20 * 1000;
    private static final int SO_TIMEOUT = 20 * 1000;

    /**
     * One params object is shared by every client that invokePost creates.
     */
    private static BasicHttpParams httpParams = new BasicHttpParams();
    private static final String TAG = "HttpHelper";
    /**
     * Null until the first POST completes; afterwards it is replaced by each client's store, so
     * cookies carry over between calls.
     */
    private static CookieStore cookieStore;

    /**
     * Invoke http post
     * 
     * @param url
     * @param list
     * @return
     */
    public static String invokePost(String url, List<NameValuePair> list) {
        // Stays null on any non-200 status or any exception, so callers must check for null.
        String response = null;

        try {
            HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
            HttpPost httpPost = new HttpPost(url);

            if (list != null && list.size() > 0) {
                StringBuilder log = new StringBuilder("");
                for (NameValuePair entity : list) {
                    log.append("&").append(entity.getName()).append("=").append(entity.getValue());
                }

                // The body is attached only when there is at least one pair; an empty or null list
                // sends a POST without an entity.
                httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
            }

            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

            if (cookieStore != null) {
                httpClient.setCookieStore(cookieStore);
            }
            HttpResponse httpResponse = httpClient.execute(httpPost);

            int statusCode = httpResponse.getStatusLine().getStatusCode();

            if (HttpStatus.SC_OK == statusCode) {
                StringBuilder stringBuilder = new StringBuilder();
                // Lines are appended without separators, so a multi-line body comes back as a
                // single line.
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    stringBuilder.append(line);
                }
                response = stringBuilder.toString();
            }

            // keep the cookie store for the next request
            cookieStore = httpClient.getCookieStore();

        } catch (Exception exception) {
        }

        return response;
    }

    /**
     * Invoke http url.
     * 
     * @param strUrl
     * @param params
     * @return
     */
    public static String invokeURL(String strUrl, Map<String, String> params) {
        BufferedReader bin = null;
        StringBuilder result = new StringBuilder();
        StringBuilder sbUrl = new StringBuilder(strUrl);

        try {
            if (params != null && params.size() > 0) {
                // Values are URL-encoded as UTF-8 and a trailing '&' is kept: {a=1, b=2} gives
                // "?a=1&b=2&" in map iteration order.
                sbUrl.append("?");
                Set<String> key = params.keySet();
                Iterator<String> it = key.iterator();

                // Iteration order is that of the map passed in, so a HashMap gives no fixed
                // parameter order.
                while (it.hasNext()) {
                    String itKey = it.next();
                    sbUrl.append(itKey);
                    sbUrl.append("=");
                    sbUrl.append(URLEncoder.encode(params.get(itKey), "UTF-8"));
                    sbUrl.append("&");
                }

            }

            URL url = new URL(sbUrl.toString());

            // openStream performs a plain GET with the default connection settings, without the
            // timeouts used by invokePost.
            InputStream in = url.openStream();
            bin = new BufferedReader(new InputStreamReader(in));

            for (String line = bin.readLine(); line != null; line = bin.readLine()) {
                result.append(line);
            }
        } catch (Exception exception) {
        } finally {
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                }
            }
        }

        // Returns whatever was read before any failure, which is an empty string if the connection
        // never opened.
        return result.toString();
    }

    // GET 请求，返回响应内容
    public static String invokeGet(String url) {
        // Returns "" for a malformed URL or a failed connection, and partly read content if
        // reading stops partway.
        String result = "";
        URL objUrl;
        try {
            objUrl = new URL(url);
        } catch (Exception e) {
            return result;
        }

        try {
            HttpURLConnection urlConn;
            urlConn = (HttpURLConnection) objUrl.openConnection();
            InputStreamReader in = new InputStreamReader(urlConn.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(in);

            String readLine;
            while ((readLine = bufferedReader.readLine()) != null) {
                // Each line is appended without its line break.
                result += readLine;
            }
            in.close();
            urlConn.disconnect();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * ping 判断网络是否连接
     * 
     * @param address
     * @return
     */
    public static boolean pingUtil(String address) {
        // False for a null or blank address; otherwise it runs one ping and returns true only if
        // the output contains "from", the text of a reply line.
        boolean cmdstatus = false;
        if (!(address == null) && !address.trim().isEmpty()) {
            StringBuffer out = new StringBuffer();
            try {
                Process pro = Runtime.getRuntime().exec("ping -c 1 " + address);
                BufferedReader buf = new BufferedReader(new InputStreamReader(pro.getInputStream()));

                String line = "";
                // Reads until the process closes its output, so the call blocks for as long as the
                // ping runs.
                while ((line = buf.readLine()) != null) {
                    out.append(line);
                }

                line = out.toString();
                if (line.contains("from")) {
                    cmdstatus = true;
                }
            } catch (IOException e1) {

            }
        }
        return cmdstatus;
    }

    /**
     * 判断网络是否连接
     *
     * @param activity
     * @return
     */
    public static boolean checkNet(Activity activity) {
    	
    	// True only when an active network exists and reports itself available; no request is
    	// made.
    	ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = manager.getActiveNetworkInfo();
    	if (networkInfo != null && networkInfo.isAvailable()) {
    	    return true;
    	}
    	else {
    	    return false;
    	}
    }
}
