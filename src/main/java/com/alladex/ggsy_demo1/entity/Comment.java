/*
 * Carries one comment's metadata and body. The metadata is the subject code, comment type, photo
 * code, the commenter's user code, nickname and avatar, and a reply code; a Contents object holds
 * the body. Only plain getters and setters are declared. The FCode pair appears before the other
 * fields, but declaration order does not change behaviour.
 */
package com.alladex.ggsy_demo1.entity;

public class Comment {

	/**
	 * 被评论的主题
	 */
	private String FCode;

	public String getFCode() {
		return FCode;
	}

	public void setFCode(String fCode) {
		FCode = fCode;
	}

	/**
	 * 被评论的类型
	 */
	private String CType;
	/**
	 * 被评论的照片码
	 */
	private String ImgCode;
	/**
	 * 评论人的用户码
	 */
	private String Ucode;
	/**
	 * 评论人昵称
	 */
	private String NickName;
	/**
	 * 评论人的头像
	 */
	private String UserHead;
	/**
	 * 评论的回复评论码
	 */
	private String UImgCode;
	/**
	 * Contents is a separate type, and this field stays null until setContents is called.
	 */
	private Contents contents;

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

	public String getUcode() {
		return Ucode;
	}

	public void setUcode(String ucode) {
		Ucode = ucode;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getUserHead() {
		return UserHead;
	}

	public void setUserHead(String userHead) {
		UserHead = userHead;
	}

	public String getUImgCode() {
		return UImgCode;
	}

	public void setUImgCode(String uImgCode) {
		UImgCode = uImgCode;
	}

	public Contents getContents() {
		return contents;
	}

	public void setContents(Contents contents) {
		this.contents = contents;
	}

}
