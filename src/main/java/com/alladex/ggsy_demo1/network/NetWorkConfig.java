/*
 * Holds every server endpoint URL and the shared token as static fields, all built from one base
 * path. serverPath is read from the system property weishe.serverPath when the class initializes,
 * and the built-in address is used if the property is not set. Each endpoint constant is that path
 * plus a server method name. Because serverPath comes from a method call, the endpoint strings are
 * not compile-time constants: they are computed once during class initialization, so setting the
 * property afterwards changes none of them. The request builders send authorizationNumber under
 * the key tokenKey.
 */
package com.alladex.ggsy_demo1.network;

/**
 * A constant's path suffix need not match its field name: getRecommendUser posts to /GetUsers,
 * getCommentByCCode to /GetCommentCCode, addGroup to /AddGroups and attentionOptions to
 * /AttentionOption. When matching a constant to a server method, go by the suffix string and not
 * by the field name.
 */
public class NetWorkConfig {

	/** 网络请求地址 (the system property "weishe.serverPath" points it elsewhere) */
	public final static String serverPath = System.getProperty("weishe.serverPath",
			"http://203.0.113.1:808/2.0119.1/MainPortal.asmx");

	/** 发送短信验证码 */
	public final static String sendMessage = serverPath + "/SendMessage";
	
	/** 更新用户信息 */
	public final static String updateUserInfo = serverPath + "/UpdateUserInfo";
	/** 用户注册 */
	public final static String userRegister = serverPath + "/UserRegister";
	/** 校验登录 */
	public final static String checkLogin = serverPath + "/CheckLogin";
	/** 检查是否点赞 */
	public final static String checkGood = serverPath + "/CheckGood";
	/** 添加点赞 */
	public final static String addGood = serverPath + "/AddGood";
	/** 得到个人用户信息 */
	public final static String getUserInfo = serverPath + "/GetUserInfo";
	/** 获取照片的EXIF */
	public final static String getPhotoExif = serverPath + "/GetPhotoExif";
	/** 得到用户下所有图片库 */
	public final static String getAlbums = serverPath + "/GetAlbums";
	/** 获取用户下的组名 */
	public final static String getGroup = serverPath + "/GetGroup";
	/** 删除组 */
	public final static String delGroup = serverPath + "/DelGroup";
	/** 移动组 */
	public final static String moveUserToGroup = serverPath
			+ "/MoveUserToGroup";
	/** 添加组 */
	public final static String addGroup = serverPath + "/AddGroups";

	/** 获取用户剩奶和花奶 */
	public final static String getCoinAndFee = serverPath + "/GetCoinAndFee";
	/** 添加图库 */
	public final static String addAlbum = serverPath + "/AddAlbum";
	/** 发布个人头像 */
	public final static String avatarUpload = serverPath + "/AvatarUpload";
	/** 得到单独话题圈子 */
	public final static String getOnlyTopic = serverPath + "/GetOnlyTopic";
	/** 添加用户照片 */
	public final static String addPhoto = serverPath + "/AddPhoto";
	/** 获取关注个人组名 */
	public final static String getAttentionGroup = serverPath + "/GetAttentionGroup";
	/** 把图片存进服务器 获取指定的XML格式数据 */
	public final static String fileUploadImage = serverPath + "/FileUploadImage";
	/** 获取用户下的个人组名下的信息 */
	public final static String getUserUserInfoByGCode = serverPath + "/GetUserUserInfoByGCode";
	/** 是否关注修改 */
	public final static String attentionOptions = serverPath + "/AttentionOption";
	/** 获取用户下的职业 */
	public final static String getOccupations = serverPath + "/GetOccupations";
	/** 获取用户下的职称 */
	public final static String getOcName = serverPath + "/GetOcName";
	/** 获取标签 */
	public final static String getTags = serverPath + "/GeTags";
	/** 根据用户名获取用户 */
	public final static String getUserByName = serverPath + "/GetUserByName";
	/** 获取相关推荐用户 */
	public final static String getRecommendUser = serverPath + "/GetUsers";
	/** 获取用户下的该评论并带该照片 */
	public final static String getCommentByCCode = serverPath + "/GetCommentCCode";
	/** 获取话题下的照片 */
	public final static String getPhotos = serverPath + "/GetPhotos";
	/** 添加该照片的评论 */
	public final static String addComment = serverPath + "/AddComment";
	/** 上传的评论图片 */
	public final static String uploadImageComment = serverPath + "/UploadImageComment";
	/** 添加亮点 */
	public final static String addUserTags = serverPath + "/AddUserTags";
	/** 得到照片库下的所有的该讨论 */
	public final static String getUserPicTopic = serverPath + "/GetUserPicTopic";
	/** 删除评论 */
	public final static String deleteComment = serverPath + "/DeleteComment";
	/** 根据讨论编码话题编号获取评论 */
	public final static String getComment = serverPath + "/GetComment";
	/** 删除讨论 */
	public final static String deleteTopic = serverPath + "/DeleteTopic";
	/** 注册修改密码 */
	public final static String updatePassword = serverPath + "/UpdatePassword";
	/** 修改用户资料 */
	public final static String updateUser = serverPath + "/UpdateUser";
	/** 得到亮点 */
	public final static String getTagsByUCode = serverPath + "/GeTagsByUCode";
	/** 获取好友 */
	public final static String getFriendByUcode = serverPath + "/GetFriendByUCode";
	/** 购买照片 */
	public final static String buyPhoto = serverPath + "/BuyPhoto";
	/** 根据用户编码获取用户 */
	public final static String GetUserByUcode = serverPath + "/GetUsersByUCode";
	/** 搜索用户 */
	public final static String searchGetUsers = serverPath + "/SerchGetUsers";
	/** 添加故障回报 */
	public final static String addErrorBack = serverPath + "/AddErrorBack";
	/** 搜索讨论 */
	public final static String searchTopic = serverPath + "/Serch";
	/** 获取该人员的关注数 */
	public final static String getPersonOptionCount = serverPath + "/GetPersonOptionCount";
	/** 互相关注 */
	public final static String isAttentionTwo = serverPath + "/IsAttentionTwo";
	/** 获取新版本 */
	public final static String getNewVersion = serverPath + "/GetNewVersion";
	/** 话题搜索 */
	public final static String getOnlyTopiSerch = serverPath + "/GetOnlyTopiSerch";

	/**
	 * Public and not final, so any code can reassign it. NetWorkContent.getSendMessage does not
	 * read this field; it builds its own text around a freshly generated code.
	 */
	public static String messageContent = "您正在申请注册国家摄影，校验码 123456 ,请于10分钟内输入，工作人员不会向您索取。";

	/** 授权码 */
	public static final String authorizationNumber = "YOUR_TOKEN_KEY";
}
