/*
 * Describes one row of the local "friends" table for the xUtils database layer: the @Table and
 * @Column annotations tie the class and each field to the table and column names the library uses
 * when saving and loading. Every stored value is a plain field, mostly text plus a few boolean
 * flags, and each field has a getter and setter that only read or write it. Instances carry no
 * logic, so any checks on the values have to happen in the code that fills or reads them.
 */
package com.alladex.ggsy_demo1.dbtable;

import com.alladex.ggsy_demo1.entity.EntityBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The table name, not the class name, is what SQL written against this data must use.
 */
@Table(name="friends")
public class FriendsTable extends EntityBase{

	/**
	 * Column names here are lower case and can differ from the field names, so selectors and raw
	 * queries must use the column string, not the Java field name.
	 */
	@Column(column="nickname")
	public String NickName;//昵称
	@Column(column="truename")
	public String TrueName;//真实姓名
	/**
	 * Birthday and the date fields further down are kept as text, so sorting or comparing these
	 * columns in the database compares strings, not times.
	 */
	@Column(column="birthday")
	public String BirthDay;//生日
	@Column(column="sex")
	public String Sex;//性别
	@Column(column="address")
	public String Address;//家庭住址
	@Column(column="qq")
	public String QQ;//Q Q
	@Column(column="imgcode")
	public String ImgCode;
	@Column(column="ucode")
	public String UCode;
	@Column(column="tid")
	public String TId;
	@Column(column="telephone")
	public String Telephone;
	@Column(column="email")
	public String Email;
	/**
	 * A primitive boolean cannot be null, so a row saved without setting one of these flags stores
	 * false.
	 */
	@Column(column="isdel")
	public boolean IsDel=false;
	@Column(column="ispublic")
	public boolean IsPublic=false;
	@Column(column="islock")
	public boolean IsLock=false;
	@Column(column="isadmin")
	public boolean IsAdmin=false;
	@Column(column="ip")
	public String IP;
	@Column(column="lastupdatedate")
	public String LastUpdateDate;
	@Column(column="lastlogindate")
	public String LastLoginDate;
	@Column(column="createdate")
	public String Createdate;
	/**
	 * This column is named lostupdate while its field is LostUpdateDate, a separate value from
	 * LastUpdateDate above.
	 */
	@Column(column="lostupdate")
	public String LostUpdateDate;
	@Column(column="introduction")
	public String Introduction;
	@Column(column="isattention")//是否关注
	public boolean IsAttention=false;
	/**
	 * IsAttentionTwo is a second flag stored in its own column, and nothing in this class keeps it
	 * in step with IsAttention.
	 */
	@Column(column="isattentiontwo")
	public boolean IsAttentionTwo=false;
	/**
	 * Passwords is saved exactly as set, in a text column; this class applies no change to the
	 * value before it is stored.
	 */
	@Column(column="passwords")
	public String Passwords;
	@Column(column="userhead")
	public String UserHead;
	@Column(column="userheadurl")
	public String UserHeadUrl;
	@Column(column="groupcode")
	public String groupCode;
	@Column(column="groupname")
	public String groupName;
	public String getUserHeadUrl() {
		return UserHeadUrl;
	}
	public void setUserHeadUrl(String userHeadUrl) {
		UserHeadUrl = userHeadUrl;
	}
	public String getUCode() {
		return UCode;
	}
	public void setUCode(String uCode) {
		UCode = uCode;
	}
	public String getPasswords() {
		return Passwords;
	}
	public void setPasswords(String passwords) {
		this.Passwords = passwords;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		this.NickName = nickName;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		this.TrueName = trueName;
	}
	public String getBirthDay() {
		return BirthDay;
	}
	public void setBirthDay(String birthDay) {
		this.BirthDay = birthDay;
	}
	public String getSex() {
		return Sex;
	}
	public void setSex(String sex) {
		this.Sex = sex;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		this.Address = address;
	}
	public String getQQ() {
		return QQ;
	}
	public void setQQ(String qQ) {
		this.QQ = qQ;
	}
	public String getUserHead() {
		return UserHead;
	}
	public void setUserHead(String userHead) {
		this.UserHead = userHead;
	}
	public String getImgCode() {
		return ImgCode;
	}
	public void setImgCode(String imgCode) {
		this.ImgCode = imgCode;
	}
	public String getTId() {
		return TId;
	}
	public void setTId(String tId) {
		TId = tId;
	}
	public String getTelephone() {
		return Telephone;
	}
	public void setTelephone(String telephone) {
		this.Telephone = telephone;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		this.Email = email;
	}
	/**
	 * Boolean getters are named isIs... because they put "is" in front of field names that already
	 * start with Is.
	 */
	public boolean isIsDel() {
		return IsDel;
	}
	public void setIsDel(boolean isDel) {
		this.IsDel = isDel;
	}
	public boolean isIsLock() {
		return IsLock;
	}
	public void setIsLock(boolean isLock) {
		this.IsLock = isLock;
	}
	public boolean isIsAdmin() {
		return IsAdmin;
	}
	public void setIsAdmin(boolean isAdmin) {
		this.IsAdmin = isAdmin;
	}
	public String getIP() {
		return IP;
	}
	public void setIP(String iP) {
		IP = iP;
	}
	public String getLastUpdateDate() {
		return LastUpdateDate;
	}
	public void setLastUpdateDate(String lastUpdateDate) {
		LastUpdateDate = lastUpdateDate;
	}
	public String getLastLoginDate() {
		return LastLoginDate;
	}
	public void setLastLoginDate(String lastLoginDate) {
		LastLoginDate = lastLoginDate;
	}
	public String getCreatedate() {
		return Createdate;
	}
	public void setCreatedate(String createdate) {
		Createdate = createdate;
	}
	public String getIntroduction() {
		return Introduction;
	}
	public void setIntroduction(String introduction) {
		Introduction = introduction;
	}
	public boolean isIsPublic() {
		return IsPublic;
	}
	public void setIsPublic(boolean isPublic) {
		IsPublic = isPublic;
	}
	public String getLostUpdateDate() {
		return LostUpdateDate;
	}
	public void setLostUpdateDate(String lostUpdateDate) {
		LostUpdateDate = lostUpdateDate;
	}
	
	public boolean isIsAttentionTwo() {
		return IsAttentionTwo;
	}
	public void setIsAttentionTwo(boolean isAttentionTwo) {
		IsAttentionTwo = isAttentionTwo;
	}
	public boolean isIsAttention() {
		return IsAttention;
	}
	public void setIsAttention(boolean isAttention) {
		IsAttention = isAttention;
	}
	public String getGroupCode() {
		return groupCode;
	}
	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	
}
