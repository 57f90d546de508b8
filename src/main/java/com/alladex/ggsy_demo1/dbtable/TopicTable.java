/*
 * Maps one row of topicTable through xUtils annotations; each @Column field is saved to and loaded
 * from its named column, and every accessor only reads or writes a field. It holds the same
 * columns as MyTopicTable plus time_falge, photonumber and pCode, and it alone overrides toString.
 * The bitmap list is carried only in memory beside the stored columns, so an instance read from
 * the database has it unset until a caller fills it.
 */
package com.alladex.ggsy_demo1.dbtable;

import android.graphics.Bitmap;

import com.alladex.ggsy_demo1.entity.EntityBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;
import java.util.List;

/**
 * Table name used by the library and any raw SQL; these rows are kept apart from those in
 * myTopicTable.
 */
@Table(name = "topicTable")
public class TopicTable extends EntityBase {
	@Column(column = "title")
	private String title;
	@Column(column = "content")
	private String content;
	@Column(column = "create_time")
	private String createTime;
	/**
	 * Praise and comment counts are text, so adding to them needs parsing, and sorting by them in
	 * the database is by string: "10" comes before "9".
	 */
	@Column(column = "praise_number")
	private String praiseNumber;
	@Column(column = "comment_number")
	private String commentNumber;
	/**
	 * is_praise, is_del and is_public are primitive booleans that read false until set; isSail and
	 * isBuyed below are text.
	 */
	@Column(column = "is_praise")
	private boolean isPraise;
	@Column(column = "tcode")
	private String tcode;
	@Column(column = "make")
	private String make;
	@Column(column = "emake")
	private String eMake;
	@Column(column = "is_del")
	private boolean isDel;
	@Column(column = "ucode")
	private String uCode;
	@Column(column = "is_public")
	private boolean isPublic;
	@Column(column = "scode")
	private String sCode;
	@Column(column = "reprintcount")
	private String reprintCount;
	@Column(column = "sort")
	private String sort;
	@Column(column = "layout")
	private String layout;
	/**
	 * falg is a primitive int, so it reads 0 until set.
	 */
	@Column(column = "falg")
	private int falg;
	@Column(column = "headimage")
	private String headImage;
	// not persisted; only held in memory
	private List<Bitmap> photourl;
	@Column(column = "nickName")
	private String nickName;
	@Column(column = "ttype")
	private String TType;
	/**
	 * Column names for the photo fields carry a tibet_ prefix the fields lack, so queries must
	 * name tibet_smallphonename and so on rather than the field.
	 */
	@Column(column = "tibet_smallphonename")
	private String smallphonename;
	@Column(column = "tibet_bigphonename")
	private String bigphonename;
	@Column(column = "tibet_bigphonenetworkurl")
	private String bigphonenetworkurl;
	@Column(column = "sever_headimage")
	private String severHeadimage;
	/**
	 * The only Date column; createTime holds its time as text, so the two are kept in different
	 * forms.
	 */
	@Column(column = "save_time")
	private Date LocalSaveTime;
	@Column(column = "isSail")
	private String isSail;
	@Column(column = "isBuyed")
	private String isBuyed;
	@Column(column = "tibet_smallphotonetwork")
	private String smallphotonetwork;
	/**
	 * timeFalge, photoNumber and pCode are the three columns this class has beyond MyTopicTable,
	 * and photoNumber is held as text.
	 */
	@Column(column = "time_falge")
	private String timeFalge;
	@Column(column = "cfrom")
	private String cFrom;
	@Column(column = "photonumber")
	private String photoNumber;
	/**
	 * Column pCode is mixed case; SQLite matches column names without regard to case, so pcode
	 * also finds it.
	 */
	@Column(column = "pCode")
	private String pCode;
	public String getpCode() {
		return pCode;
	}

	public void setpCode(String pCode) {
		this.pCode = pCode;
	}

	public String getIsSail() {
		return isSail;
	}

	public void setIsSail(String isSail) {
		this.isSail = isSail;
	}

	public String getBigphonenetworkurl() {
		return bigphonenetworkurl;
	}

	public void setBigphonenetworkurl(String bigphonenetworkurl) {
		this.bigphonenetworkurl = bigphonenetworkurl;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhotoNumber() {
		return photoNumber;
	}

	public void setPhotoNumber(String photoNumber) {
		this.photoNumber = photoNumber;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPraiseNumber() {
		return praiseNumber;
	}

	public void setPraiseNumber(String praiseNumber) {
		this.praiseNumber = praiseNumber;
	}

	public String getCommentNumber() {
		return commentNumber;
	}

	public void setCommentNumber(String commentNumber) {
		this.commentNumber = commentNumber;
	}

	/**
	 * Boolean accessors are isPraise/setPraise, isDel/setDel and isPublic/setPublic, without a
	 * second "is".
	 */
	public boolean isPraise() {
		return isPraise;
	}

	public void setPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

	public String getTcode() {
		return tcode;
	}

	public void setTcode(String tcode) {
		this.tcode = tcode;
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public String geteMake() {
		return eMake;
	}

	public void seteMake(String eMake) {
		this.eMake = eMake;
	}

	public boolean isDel() {
		return isDel;
	}

	public void setDel(boolean isDel) {
		this.isDel = isDel;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public String getuCode() {
		return uCode;
	}

	public void setuCode(String uCode) {
		this.uCode = uCode;
	}

	public String getsCode() {
		return sCode;
	}

	public void setsCode(String sCode) {
		this.sCode = sCode;
	}

	public String getReprintCount() {
		return reprintCount;
	}

	public void setReprintCount(String reprintCount) {
		this.reprintCount = reprintCount;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public String getTType() {
		return TType;
	}

	public void setTType(String tType) {
		this.TType = tType;
	}

	public int getFalg() {
		return falg;
	}

	public void setFalg(int falg) {
		this.falg = falg;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	/**
	 * Returns the held list itself, so changes made by a caller reach this object.
	 */
	public List<Bitmap> getPhotourl() {
		return photourl;
	}

	/**
	 * Keeps the caller's list reference without copying.
	 */
	public void setPhotourl(List<Bitmap> photourl) {
		this.photourl = photourl;
	}

	public String getSmallphonename() {
		return smallphonename;
	}

	public void setSmallphonename(String smallphonename) {
		this.smallphonename = smallphonename;
	}

	public String getBigphonename() {
		return bigphonename;
	}

	public void setBigphonename(String bigphonename) {
		this.bigphonename = bigphonename;
	}

	public String getSeverHeadimage() {
		return severHeadimage;
	}

	public void setSeverHeadimage(String severHeadimage) {
		this.severHeadimage = severHeadimage;
	}

	public Date getLocalSaveTime() {
		return LocalSaveTime;
	}

	public void setLocalSaveTime(Date localSaveTime) {
		LocalSaveTime = localSaveTime;
	}

	public String getSmallphotonetwork() {
		return smallphotonetwork;
	}

	public void setSmallphotonetwork(String smallphotonetwork) {
		this.smallphotonetwork = smallphotonetwork;
	}

	public String getTimeFalge() {
		return timeFalge;
	}

	public void setTimeFalge(String timeFalge) {
		this.timeFalge = timeFalge;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIsBuyed() {
		return isBuyed;
	}

	public void setIsBuyed(String isBuyed) {
		this.isBuyed = isBuyed;
	}

	public String getcFrom() {
		return cFrom;
	}

	public void setcFrom(String cFrom) {
		this.cFrom = cFrom;
	}

	/**
	 * Lists only eight fields, leaving out title, content and the rest, so log output is not a
	 * full copy of the row.
	 */
	@Override
	public String toString() {
		// Plain concatenation prints "null" for any unset field, for example nickName=null.
		return "TopicTable [nickName=" + nickName + ", tcode=" + tcode
				+ ", createTime=" + createTime + ", praiseNumber="
				+ praiseNumber + ", commentNumber=" + commentNumber
				+ ", TType=" + TType + ", severHeadimage=" + severHeadimage
				+ ", smallphotonetwork=" + smallphotonetwork + "]";
	}

}
