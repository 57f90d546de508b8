// Replaces xUtils 2's HttpUtils; a replacement written for this build, with only download().
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * GETs url into the file at target (parent folders made; never renamed, so autoRename has no effect)
	 * on a background thread. With autoResume an existing file is continued by a Range request. The
	 * callbacks run on the main thread; a status of 300 or more is a failure.
	 */
	public void download(final String url, final String target, final boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(callBack::onStart);
		Thread thread = new Thread(() -> {
			HttpURLConnection connection = null;
			try {
				File file = new File(target);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				long offset = autoResume && file.isFile() ? file.length() : 0;
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				if (offset > 0) {
					connection.setRequestProperty("Range", "bytes=" + offset + "-");
				}
				int status = connection.getResponseCode();
				if (status >= 300) {
					throw new HttpException(status + " " + connection.getResponseMessage());
				}
				if (status != HttpURLConnection.HTTP_PARTIAL) {
					offset = 0;
				}
				long length = connection.getContentLengthLong();
				long total = length > 0 ? offset + length : 0;
				long current = offset;
				try (InputStream in = connection.getInputStream();
						OutputStream out = new FileOutputStream(file, offset > 0)) {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						current += n;
						final long done = current;
						final long all = Math.max(total, Math.max(current, 1));
						main.post(() -> callBack.onLoading(all, done, false));
					}
				}
				main.post(() -> callBack.onSuccess(new ResponseInfo<File>()));
			} catch (HttpException e) {
				main.post(() -> callBack.onFailure(e, e.getMessage()));
			} catch (Exception e) {
				HttpException error = new HttpException(e);
				main.post(() -> callBack.onFailure(error, e.toString()));
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}
}
