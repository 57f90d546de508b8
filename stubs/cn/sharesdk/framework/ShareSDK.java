// Stand-in for ShareSDK (a share and sign-in service that can't be reached here), written for this build:
// no platform is contacted; Platform.share logs what would be shared and reports success.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}
}
