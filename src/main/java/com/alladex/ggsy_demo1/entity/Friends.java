package com.alladex.ggsy_demo1.entity;

/**
 * One user shown in the circle lists, filled from the server's UCode, NickName, UserHead and
 * Introduction. Held in memory only; FriendsTable is the stored row. All fields start null.
 */
public class Friends {

	private String UCode;
	private String NickName;
	/**
	 * 本地头像路径
	 */
	private String UserHead;
	/**
	 * 网络头像地址
	 */
	private String userheadUrl;
	/**
	 * 个性签名
	 */
	private String Introduction;
	private String GroupCode;
	private String GroupName;
	/**
	 * "0" = not followed, "1" = followed or mutual; null until set.
	 */
	private String IsAttention;

	public String getUCode() {
		return UCode;
	}

	public void setUCode(String uCode) {
		UCode = uCode;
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

	public String getUserheadUrl() {
		return userheadUrl;
	}

	public void setUserheadUrl(String userheadUrl) {
		this.userheadUrl = userheadUrl;
	}

	public String getIntroduction() {
		return Introduction;
	}

	public void setIntroduction(String introduction) {
		Introduction = introduction;
	}

	public String getGroupCode() {
		return GroupCode;
	}

	public void setGroupCode(String groupCode) {
		GroupCode = groupCode;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
	}

	public String getIsAttention() {
		return IsAttention;
	}

	public void setIsAttention(String isAttention) {
		IsAttention = isAttention;
	}
}
