// Stand-in for ShareSDK's Platform, written for this build: share() contacts nothing; it logs (tag "ShareSDK")
// the platform and the set parameters, e.g. "share to QQ: {title=…, text=…}", then calls onComplete on a
// background thread, as a platform does once a share went out.
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	private static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	public void share(ShareParams sp) {
		Log.i("ShareSDK", "share to " + name + ": " + sp.values);
		final PlatformActionListener l = listener;
		if (l != null) {
			new Thread(() -> l.onComplete(this, ACTION_SHARE, new HashMap<String, Object>())).start();
		}
	}

	public static class ShareParams {
		final Map<String, Object> values = new LinkedHashMap<String, Object>();

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			values.put("imagePath", imagePath);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}
	}
}
