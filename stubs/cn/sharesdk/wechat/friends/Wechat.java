// Stand-in for ShareSDK's Wechat platform, written for this build (see cn.sharesdk.framework.Platform).
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";

	public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {
	}
}
