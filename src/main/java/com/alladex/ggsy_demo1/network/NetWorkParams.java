/*
 * Builds the form fields for each server call. Every method creates a new RequestParams, puts the
 * call's values under the exact keys the server expects, and adds tokenKey from
 * NetWorkConfig.authorizationNumber. Nothing is validated or converted, so page numbers and flags
 * are passed as strings and sent as given. Each result pairs with the NetWorkConfig URL of the
 * same purpose. Keys are case-sensitive and differ between calls: most builders use uCode, but the
 * friend, user-paging and search builders use ucode.
 */
package com.alladex.ggsy_demo1.network;

import com.loopj.android.http.RequestParams;

/**
 * 请求服务器参数--具体需要的参数
 */
public class NetWorkParams {

	/** 校验登录 */
	public static RequestParams checkLogin(String userName, String password) {
		// Same keys as getLoginInfoParams: userName, pwd and tokenKey.
		RequestParams param = new RequestParams();
		param.put("userName", userName);
		param.put("pwd", password);
		param.put("tokenKey", NetWorkConfig.authorizationNumber);
		return param;

	}

	/** 得到单独话题圈子 */
	public static RequestParams getOnlyTopic(String pageIndex, String gCode,
			String isPerson, String uCode, String currentUCode, String datetime) {
		RequestParams param = new RequestParams();
		param.put("pageIndex", pageIndex);
		param.put("gCode", gCode);
		param.put("isPerson", isPerson);
		param.put("uCode", uCode);
		param.put("currentUCode", currentUCode);
		param.put("datetime", datetime);
		param.put("tokenKey", NetWorkConfig.authorizationNumber);
		return param;
	}

	/** 购买照片 */
	public static RequestParams buyPhoto(String uCode, String photoMsg,
			String woner) {
		RequestParams params = new RequestParams();
		params.put("uCode", uCode);
		params.put("photoMsg", photoMsg);
		// The woner argument is sent under the key owner.
		params.put("owner", woner);
		params.put("tokenKey", NetWorkConfig.authorizationNumber);

		return params;
	}

	/** 获取照片的EXIF */
	public static RequestParams getPhotoExif(String Pcode) {
		RequestParams params = new RequestParams();
		// The Pcode argument is sent under the key pCode.
		params.put("pCode", Pcode);
		params.put("tokenKey", NetWorkConfig.authorizationNumber);

		return params;
	}

	/** GetCoinAndFee获取用户剩奶和花奶 */
	public static RequestParams getCoinAndFee(String uCode) {
		RequestParams params = new RequestParams();
		params.put("uCode", uCode);
		params.put("tokenKey", NetWorkConfig.authorizationNumber);
		return params;

	}

	/** 用户注册时提交的数据参数 */
	public static RequestParams userRegister(String userXml) {
		RequestParams params = new RequestParams();
		// The whole user record travels as one XML string in the userXml field; the caller builds
		// its structure.
		params.put("userXml", userXml);
		params.put("tokenKey", NetWorkConfig.authorizationNumber);
		return params;

	}

	/** 服务器获取用户数据参数默认为该参数 */
	public static RequestParams getUserInfoParams(String uCode) {
		// Builds the same two fields as NetWorkContent.getUserInfoParams.
		RequestParams param = new RequestParams();
		param.put("uCode", uCode);
		param.put("tokenKey", NetWorkConfig.authorizationNumber);
		return param;
	}

	/** 检查是否点赞 */
	public static RequestParams checkGoodParams(String fCode, String type,
			String uCode) {
		// addGoodParams sends these same three fields plus act.
		RequestParams param = new RequestParams();
		param.put("fCode", fCode);
		param.put("type", type);
		param.put("uCode", uCode);
		param.put("tokenKey", NetWorkConfig.authorizationNumber);
		return param;
	}

	/** 添加点赞 */
	public static RequestParams addGoodParams(String fCode, String type,
			String uCode, String act) {
		RequestParams param = new RequestParams();
		param.put("fCode", fCode);
		param.put("type", type);
		param.put("uCode", uCode);
		param.put("act", act);
		param.put("tokenKey", NetWorkConfig.authorizationNumber);
		return param;

	}

	/** 参数获取GetAlbums */
	public static RequestParams getAlbumParams(String uCode) {
		// Same fields as getCoinAndFee and getUserInfoParams; only the URL it is posted to
		// differs.
		RequestParams param = new RequestParams();
		param.put("uCode", uCode);
		param.put("tokenKey", NetWorkConfig.authorizationNumber);
		return param;

	}

	/** 添加图库 参数 */
	public static RequestParams AddAlbumParams(String uCode, String name) {
		RequestParams param = new RequestParams();
		param.put("uCode", uCode);
		// The album name is sent under the key aName.
		param.put("aName", name);
		param.put("tokenKey", NetWorkConfig.authorizationNumber);
		return param;
	}

	/** 参数获取AddPhoto */
	public static RequestParams AddPhotoParams(String xmlTopic, String xmlPhoto) {
		RequestParams param = new RequestParams();
		// Topic data and photo data go as two separate XML strings.
		param.put("xmlTopic", xmlTopic);
		param.put("xmlPhoto", xmlPhoto);
		param.put("tokenKey", NetWorkConfig.authorizationNumber);
		return param;
	}

	/**
	 * 服务器获FileUploadImage相应的参数 : bytestr 二级制数据 uCode 用户编码 fileExtension
	 * 照片后缀 .jpg
	 */
	public static RequestParams fileUploadImageParams(String bytestr,
			String uCode, String fileExtension) {
		RequestParams param = new RequestParams();
		// bytestr carries the image already turned into a string by the caller; fileExtension
		// gives the suffix, such as .jpg.
		param.put("bytestr", bytestr);
		param.put("uCode", uCode);
		param.put("fileExtension", fileExtension);
		param.put("tokenKey", NetWorkConfig.authorizationNumber);
		return param;
	}

	/** 获取图片地址的参数 posiiton 为页面索引 tCode 为话题索引 */
	public static RequestParams getPhotosParams(String tCode, String posiiton) {
		RequestParams param = new RequestParams();// 参数集
		param.put("tCode", tCode);// 设置话题索引
		// The posiiton argument is sent under the key type, not as a page index.
		param.put("type", posiiton);// 设置页(父参数)集合
		param.put("tokenKey", NetWorkConfig.authorizationNumber);
		return param;
	}

	/** 服务器获取用户昵称头像参数 */
	public static RequestParams getLoginInfoParams(String userName,
			String password) {
		// Identical to checkLogin apart from the method name.
		RequestParams param = new RequestParams();
		param.put("userName", userName);
		param.put("pwd", password);
		param.put("tokenKey", NetWorkConfig.authorizationNumber);
		return param;

	}

	/** 发送短信验证码 */
	public static RequestParams sendMessage(String phoneNumber, String content,
			String ext, String stime, String code) {
		RequestParams param = new RequestParams();
		// phoneNumber is sent as mobile and the code argument as rrid; content is sent unchanged.
		param.put("mobile", phoneNumber);
		param.put("content", content);
		param.put("ext", ext);
		param.put("stime", stime);
		param.put("rrid", code);
		param.put("tokenKey", NetWorkConfig.authorizationNumber);
		return param;
	}

	/** 根据用户名称服务器获取用户的全部信息 */
	public static RequestParams getUserByName(String userName) {
		RequestParams param = new RequestParams();
		param.put("userName", userName);
		param.put("tokenKey", NetWorkConfig.authorizationNumber);
		return param;

	}

	/** 根据用户编码分页获取好友 */
	public static RequestParams getFriendByUcode(String uCode, String pageInex) {
		RequestParams param = new RequestParams();
		// Uses lower-case ucode, unlike uCode in most builders; GetUserByUcode below builds
		// exactly the same fields.
		param.put("ucode", uCode);
		param.put("pageIndex", pageInex);
		param.put("tokenKey", NetWorkConfig.authorizationNumber);
		return param;
	}
	
	/** 根据用户编码分页获取用户 */
	public static RequestParams GetUserByUcode(String uCode, String pageInex) {
		RequestParams param = new RequestParams();
		param.put("ucode", uCode);
		param.put("pageIndex", pageInex);
		param.put("tokenKey", NetWorkConfig.authorizationNumber);
		return param;
	}

	/** 互相关注 */
	public static RequestParams isAttentionTwo(String pCode, String fCode) {
		// Sends only the two codes and tokenKey; attentionOptions sends the same pair plus gCode
		// and type.
		RequestParams param = new RequestParams();
		param.put("pCode", pCode);
		param.put("fCode", fCode);
		param.put("tokenKey", NetWorkConfig.authorizationNumber);
		return param;

	}

	/** 添加关注 */
	public static RequestParams attentionOptions(String pCode, String fCode,
			String gCode, String type) {
		RequestParams param = new RequestParams();
		param.put("pCode", pCode);
		param.put("fCode", fCode);
		param.put("gCode", gCode);
		param.put("type", type);
		param.put("tokenKey", NetWorkConfig.authorizationNumber);
		return param;

	}

	/** 详情搜索 */
	public static RequestParams getOnlyTopiSerch(String key, String uCode,
			String indexpage) {
		RequestParams param = new RequestParams();
		// Uses ucode and indexpage, spelled differently from the uCode and pageIndex keys used
		// elsewhere.
		param.put("key", key);
		param.put("ucode", uCode);
		param.put("indexpage", indexpage);
		param.put("tokenKey", NetWorkConfig.authorizationNumber);
		return param;

	}

	/** 删除讨论 */
	public static RequestParams deleteTopic(String tcode) {
		RequestParams param = new RequestParams();
		// The tcode argument is sent under the key tCode.
		param.put("tCode", tcode);
		param.put("tokenKey", NetWorkConfig.authorizationNumber);
		return param;

	}

	/** 个人动态图像数据 */
	public static RequestParams getUserPicTopic(String pageIndex,
			String datetime, String uCode, String currentUCode) {
		// Like getOnlyTopic, sends pageIndex, datetime, uCode and currentUCode, but not gCode or
		// isPerson.
		RequestParams param = new RequestParams();
		param.put("pageIndex", pageIndex);
		param.put("datetime", datetime);
		param.put("uCode", uCode);
		param.put("currentUCode", currentUCode);
		param.put("tokenKey", NetWorkConfig.authorizationNumber);
		return param;

	}

}
