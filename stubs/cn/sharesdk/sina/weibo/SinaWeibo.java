// Stand-in for ShareSDK's SinaWeibo platform, written for this build (see cn.sharesdk.framework.Platform).
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {
	}
}
