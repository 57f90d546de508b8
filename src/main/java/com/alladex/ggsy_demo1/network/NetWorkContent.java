/*
 * Static helpers for the network layer: connectivity checks, wrapping response strings as XML
 * input, creating a client only when online, building the SMS text, two asynchronous POST calls,
 * and a blocking image download. The POST helpers get their client from AsyncHttpClient(Context),
 * send form fields plus tokenKey to a NetWorkConfig URL, and parse the reply with XmlDom inside
 * the callback. Callback results are not returned to callers. getImage and readStream block the
 * calling thread until the body is read.
 */
package com.alladex.ggsy_demo1.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alladex.ggsy_demo1.uitls.RandomNumber;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class NetWorkContent {

	/**
	 * Written only from the HttpUpdateUserinfo callback with the parsed Status value; all calls
	 * share it, so a later response overwrites an earlier one.
	 */
	private static int status;
	/**
	 * Holds the code from the most recent getSendMessage call; each call replaces it.
	 */
	public static String code;

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager, a null network array or no network in the CONNECTED state gives false;
		// one connected network of any type gives true.
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	public static boolean isUploadSmallImage(Context mContext,boolean isChangeUploadModeAccordingToNetwork) {
		// is3G can only be true when the active network is mobile, and then isWifi is already
		// false. The result is therefore the flag AND not on Wi-Fi. For example, a true flag with
		// no active network gives true, and a false flag always gives false.
		if((is3G(mContext) && isChangeUploadModeAccordingToNetwork) || (!isWifi(mContext) && isChangeUploadModeAccordingToNetwork)){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean is3G(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		return false;
	}

	public static InputSource HttpGetInputSource(String result) {
		// getBytes uses the platform default charset, which on Android is UTF-8, so the UTF-8
		// reader below reads the same characters back.
		InputStream is = new ByteArrayInputStream(result.getBytes());//提取返回来的数据
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(is, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		InputSource inputResource = new InputSource(isr);//格式化后台返回的数据
		// isr stays null only if UTF-8 were unsupported; in that case null is returned instead of
		// a source with no reader.
		if (isr == null)
			inputResource = null;
		return inputResource;
	}

	public static InputSource HttpGetInputSource_utf(String result) {
		InputStream is = new ByteArrayInputStream(result.getBytes());//提取返回来的数据
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(is);
		} catch (Exception e) {
		}
		InputSource inputResource = new InputSource(isr);//格式化后台返回的数据
		if (isr == null)
			inputResource = null;
		return inputResource;
	}

	/** 网络可用时创建请求客户端,否则提示网络不可用并返回null */
	public static AsyncHttpClient AsyncHttpClient(Context context) {
		// Shows a toast and returns null when offline, so every caller must null-check before
		// posting.
		if (isNetworkAvailable(context)) {
			return new AsyncHttpClient();
		} else {
			UtilToast.showToast_Network_unaviable(context);
			return null;
		}
	}

	/** 获取短信内容和验证码 */
	public static String getSendMessage(int count) {
		// The code is stored in the static field before it is embedded in the text, so the field
		// and the returned message carry the same digits.
		code = RandomNumber.getDigits(6);
		return "您正在申请注册国家摄影，校验码: " + code + " ,请于10分钟内输入，工作人员不会向您索取。";
	}

	/** 修改用户信息 */
	public static int HttpUpdateUserinfo(final String UserInfoXml, Context context) {
		AsyncHttpClient asyncHttp = AsyncHttpClient(context);
		if (asyncHttp != null) {
			RequestParams param = new RequestParams();
			param.put("userInfoXml", UserInfoXml);
			param.put("tokenKey", NetWorkConfig.authorizationNumber);
			// The post is asynchronous: the method returns 0 at once, before onSuccess runs, so
			// its return value never reflects the server's answer.
			asyncHttp.post(NetWorkConfig.updateUserInfo, param, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					Element root = XmlDom.getElementRoot(content);
					NodeList nodelist = root.getChildNodes();
					// The root's children are scanned for a Status element. Its text must be an
					// integer, or parseInt throws inside the callback.
					for (int i = 0; i < nodelist.getLength(); i++) {
						Node node = nodelist.item(i);
						if (node.getNodeName().equals("Status")) {
							status = Integer.parseInt(node.getTextContent());
							if (status <= 0 && status != -2) {
							}
						}
					}
				}
			});

		}
		return 0;
	}

	/** 根据用户编码获取该人员的全部信息 */
	public static void HttpGetUserInfo(Context mcontext, String ucode) {
		AsyncHttpClient asyncHttp = AsyncHttpClient(mcontext);
		if (asyncHttp != null) {
			String path = NetWorkConfig.getUserInfo;
			RequestParams params = new RequestParams();
			params.put("uCode", ucode);
			params.put("tokenKey", NetWorkConfig.authorizationNumber);
			asyncHttp.post(path, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String result) {
					Element root = XmlDom.getElementRoot(result);
					NodeList nodeList = root.getChildNodes();
					for (int i = 0; i < nodeList.getLength(); i++) {
						Node node = nodeList.item(i);
						node.getNodeName().equals("Status");
					}
				}
			});
		}
	}

	/** 获取XML根节点下的子节点 */
	public static NodeList HttpGetNodeList(String content) {

		// Returns the root's direct children, which can include text nodes as well as elements, so
		// callers must match nodes by name.
		Element root = XmlDom.getElementRoot(content);
		return root.getChildNodes();
	}

	/** 服务器获取用户数据参数默认为该参数 */
	public static RequestParams getUserInfoParams(String Ucode) {
		RequestParams param = new RequestParams();
		param.put("uCode", Ucode);// 设置用户编码
		param.put("tokenKey", NetWorkConfig.authorizationNumber);
		return param;

	}

	
	public static byte[] getImage(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Only the connect phase has the 5 second limit; no read timeout is set.
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		// getInputStream throws an IOException for error status codes, so the null branch is
		// reached only by non-error responses other than 200.
		InputStream inStream = conn.getInputStream();
		// 如果返回200代表请求成功
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return readStream(inStream);// 获取到的数据转换成二进制
		} else {
			return null;
		}
	}

	// 从输入流中获取数据
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		// This also closes the caller's stream. Closing a ByteArrayOutputStream has no effect, so
		// toByteArray still returns the data.
		inStream.close();

		return outStream.toByteArray();
	}

}
