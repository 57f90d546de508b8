// Stand-in for ShareSDK's QZone platform, written for this build (see cn.sharesdk.framework.Platform).
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";

	public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {
	}
}
