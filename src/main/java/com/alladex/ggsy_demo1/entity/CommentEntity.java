/*
 * Holds one comment for display: who wrote it, their avatar as both a loaded Drawable and a URL,
 * the text, two time strings and a praise count. It also records whether the current user praised
 * it, plus codes linking it to its own ID, parent comment, album and target item. Every accessor
 * reads or writes exactly one field. Nothing here keeps the avatar Drawable and URL, or createTime
 * and time, consistent with each other.
 */
package com.alladex.ggsy_demo1.entity;

import android.graphics.drawable.Drawable;

public class CommentEntity {
	// 创建时间
	private String createTime;
	//评论码
	private String CCode;
	/**
	 * A new instance reads false; the accessors drop the is prefix, giving isPraiseByMe and
	 * setPraiseByMe.
	 */
	private boolean isPraiseByMe;
	/**
	 * A decoded Android Drawable kept apart from userheadUrl; setting one does not set the other.
	 */
	private Drawable headImage;
	private String name;
	private String time;
	/**
	 * An int count, 0 on a new instance; changing isPraiseByMe does not adjust it.
	 */
	private int priase;
	private String content;
	/**
	 * 被评论的类型
	 */
	private String CType;
	/**
	 * 对应文章/照片/其它信息的码
	 */
	private String ImgCode;
	/**
	 * 评论人用户码
	 */
	private String UCode;
	/**
	 * 评论人昵称
	 */
	private String NickName;
	/**
	 * 评论人的头像
	 */
	private String userheadUrl;
	/**
	 * 评论照片网络路径
	 */
	private String image_newworkurl;

	/**
	 * 专辑对应的码
	 */
	private String FCode;
	
	/***
	 * 父评论码
	 */
	private String PCode;
	
	public String getPCode() {
		return PCode;
	}

	public void setPCode(String pCode) {
		PCode = pCode;
	}
	
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getFCode() {
		return FCode;
	}

	public void setFCode(String fCode) {
		FCode = fCode;
	}

	public String getImage_newworkurl() {
		return image_newworkurl;
	}

	public String getCCode() {
		return CCode;
	}

	public void setCCode(String cCode) {
		CCode = cCode;
	}

	public void setImage_newworkurl(String image_newworkurl) {
		this.image_newworkurl = image_newworkurl;
	}

	public boolean isPraiseByMe() {
		return isPraiseByMe;
	}

	public void setPraiseByMe(boolean isPraiseByMe) {
		this.isPraiseByMe = isPraiseByMe;
	}

	public Drawable getHeadImage() {
		return headImage;
	}

	public void setHeadImage(Drawable headImage) {
		this.headImage = headImage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getPriase() {
		return priase;
	}

	public void setPriase(int priase) {
		this.priase = priase;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getCType() {
		return CType;
	}

	public void setCType(String cType) {
		CType = cType;
	}

	public String getImgCode() {
		return ImgCode;
	}

	public void setImgCode(String imgCode) {
		ImgCode = imgCode;
	}

	public String getUCode() {
		return UCode;
	}

	public void setUCode(String uCode) {
		UCode = uCode;
	}

	public String getUserheadUrl() {
		return userheadUrl;
	}

	public void setUserheadUrl(String userheadUrl) {
		this.userheadUrl = userheadUrl;
	}

}
