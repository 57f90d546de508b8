/*
 * Maps one row of the userinfo table to a user's account and profile, using the xUtils database
 * annotations. It covers login name, password, login time and state, contact details, profile
 * text, image paths and several counts. Every field is public and also has a getter and setter
 * that only read or write that field, with no checks or conversion. The column strings in the
 * annotations, not the field names, decide which table columns are read and written.
 */
package com.alladex.ggsy_demo1.dbtable;

import com.alladex.ggsy_demo1.entity.EntityBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/**
 * The annotation's name is the table the library reads and writes, so renaming it points every
 * query at a different table.
 */
@Table(name = "userinfo")
public class UserInfoTable extends EntityBase {
	/**
	 * 登录用户名
	 */
	@Column(column = "username")
	public String userName;
	/**
	 * 登录密码
	 */
	@Column(column = "password")
	public String password;
	/**
	 * 用户昵称
	 */
	@Column(column = "nickName")
	public String nickName;
	/**
	 * 用户头像
	 */
	@Column(column = "head_image")
	public String headImage;
	/**
	 * 序号
	 */
	@Column(column = "order_id")
	public int orderId;
	/**
	 * 登录时间
	 */
	@Column(column = "login_time")
	public Date loginTime;
	/**
	 * 登录状态
	 */
	@Column(column = "login_state")
	public boolean loginState;
	/**
	 * 手机号码
	 */
	@Column(column = "phone_number")
	public String phoneNumber;
	/**
	 * 推送状态
	 */
	@Column(column = "push_state")
	public boolean pushState;
	/**
	 * 性别
	 */
	@Column(column = "sex")
	public String sex;
	/**
	 * 出生年月
	 */
	@Column(column = "brith")
	public String brith;
	/**
	 * 城市
	 */
	@Column(column = "city")
	public String City;
	/**
	 * 签名信息
	 */
	@Column(column = "signature")
	public String Signature;
	/**
	 * 电子邮箱
	 */
	@Column(column = "e_mail")
	public String email;
	/**
	 * 身份证号码
	 */
	@Column(column = "id_number")
	public String idNmuber;
	/**
	 * qq号码
	 */
	@Column(column = "qq")
	public String qq;
	/**
	 * 职业
	 */
	@Column(column = "profession")
	public String profession;
	/**
	 * 最后一次更新时间
	 */
	@Column(column = "lastupdatetime")
	public String lastUpdateTime;
	/**
	 * 个人标签
	 */
	@Column(column = "tag")
	public String tag;

	/**
	 * 个人码
	 */
	@Column(column = "ucode")
	public String uCode;
	/**
	 * 真实姓名
	 */
	@Column(column = "true_name")
	public String trueName;

	/**
	 * 服务器头像
	 */
	@Column(column = "server_head_image")
	public String server_HeadImage;

	/**
	 * 默认相册组的ID号
	 */
	@Column(column = "defaultablum")
	public String defaultablum;
	/**
	 * 上传的图片数量
	 */
	@Column(column = "imagenum")
	public String imagenum;
	/**
	 * 关注数
	 */
	@Column(column = "attentionnum")
	public String attentionnum;	
	/**
	 * 粉丝数
	 */
	@Column(column = "fansnum")
	public String fansnum;

	/**
	 * The attention, fans and image counts are Strings, not ints, so callers must parse them
	 * before arithmetic. Each is null until set, and Integer.parseInt throws NumberFormatException
	 * on null or on text that is not a number.
	 */
	public String getAttentionnum() {
		return attentionnum;
	}

	public void setAttentionnum(String attentionnum) {
		this.attentionnum = attentionnum;
	}

	public String getFansnum() {
		return fansnum;
	}

	public void setFansnum(String fansnum) {
		this.fansnum = fansnum;
	}

	public String getImagenum() {
		return imagenum;
	}

	public void setImagenum(String imagenum) {
		this.imagenum = imagenum;
	}

	public String getDefaultablum() {
		return defaultablum;
	}

	public void setDefaultablum(String defaultablum) {
		this.defaultablum = defaultablum;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * The Java field is userName but the stored column is username, so any query written against
	 * column names must use the annotation's spelling.
	 */
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	/**
	 * An int column, so an instance that never had it set stores 0 rather than null.
	 */
	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	/**
	 * loginTime is the only Date-typed field and is null until set. lastUpdateTime is kept as a
	 * String, so one must be converted before the two can be compared.
	 */
	public Date getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}

	/**
	 * A primitive boolean, as is pushState, so on a new instance it reads false and an unset value
	 * cannot be told apart from an explicit false.
	 */
	public boolean isLoginState() {
		return loginState;
	}

	public void setLoginState(boolean loginState) {
		this.loginState = loginState;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public boolean isPushState() {
		return pushState;
	}

	public void setPushState(boolean pushState) {
		this.pushState = pushState;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBrith() {
		return brith;
	}

	public void setBrith(String brith) {
		this.brith = brith;
	}

	public String getCity() {
		return City;
	}

	/**
	 * The parameter is spelled city and the field City, so the bare assignment writes the field
	 * without this; setSignature works the same way.
	 */
	public void setCity(String city) {
		City = city;
	}

	public String getSignature() {
		return Signature;
	}

	public void setSignature(String signature) {
		Signature = signature;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIdNmuber() {
		return idNmuber;
	}

	public void setIdNmuber(String idNmuber) {
		this.idNmuber = idNmuber;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getuCode() {
		return uCode;
	}

	public void setuCode(String uCode) {
		this.uCode = uCode;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	/**
	 * server_HeadImage (column server_head_image) and headImage (column head_image) are separate
	 * columns, and setting one leaves the other unchanged.
	 */
	public String getServer_HeadImage() {
		return server_HeadImage;
	}

	public void setServer_HeadImage(String server_HeadImage) {
		this.server_HeadImage = server_HeadImage;
	}

}
