/*
 * Represents one posted topic: author, title, content, summary, image URLs, counts, flags, and
 * codes linking it to a user, a parent and a collection. It implements Serializable with a fixed
 * serialVersionUID, so instances can be written to an ObjectOutputStream or passed wherever a
 * Serializable is accepted. Comment, recommend and reprint counts are Strings, as are isSail and
 * isBuyed, so callers work with their text rather than with numbers or booleans.
 */
package com.alladex.ggsy_demo1.entity;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;

public class Topic implements Serializable {

	/**
	 * Changing this value makes streams written before the change fail to read with
	 * InvalidClassException; keeping it lets compatible field additions still load.
	 */
	private static final long serialVersionUID = 1L;
	private String NickName;
	/**
	 * 大的网络路径
	 */
	private String bigphonenetworkurl;
	/***
	 * 父评论码
	 */
	private String pCode;
	/**
	 * 来源
	 */
	private String cFrom;
	/**
	 * 内容
	 */
	private String content;
	/**
	 * 是否为我发表
	 */
	private int falg;
	/***
	 * 照片数据
	 */
	private transient List<Bitmap> photourl;
	/***
	 * 主题代码
	 */
	private String TCode;
	/***
	 * 用户代码
	 */
	private String UCode;
	/****
	 * 用户头像
	 */
	private String severHeadImage;
	/***
	 * 标题
	 */
	private String Title;
	/****
	 * 缩略图网络路径
	 */
	private String smallPhotonetwork;
	/***
	 * 原文摘要
	 */
	private String Mark;
	/***
	 * 时间
	 */
	private String CreateDate;
	/***
	 * 标记
	 */
	private String TType;
	/***
	 * 相册对应的码 相册里面是属于收藏夹的码对应的
	 */
	private String SCode;
	/***
	 * 评论数
	 */
	private String Com;
	/***
	 * 推荐数
	 */
	private String Good;
	/***
	 * 转载数
	 */
	private String ReprintCount;
	/***
	 * 排序号
	 */
	private String Sort;
	/**
	 * 版面设计
	 */
	private String Layout;
	/**
	 * 扩展字段
	 */
	private String Emark;
	/***
	 * 是否公开
	 */
	private boolean IsPublic;
	/***
	 * 是否已删除
	 */
	private boolean IsDel;
	/***
	 * 是否点赞(true为已点赞，false为未点赞)
	 */
	private boolean isPraise;
	/**
	 * 是否出售过
	 */
	private String isSail;
	/**
	 * 是否已被购买
	 */
	private String isBuyed;

	public String getcFrom() {
		return cFrom;
	}

	public void setcFrom(String cFrom) {
		this.cFrom = cFrom;
	}

	/**
	 * getpCode and setpCode keep the field's lower-case p, and cFrom's accessors follow the same
	 * pattern.
	 */
	public String getpCode() {
		return pCode;
	}

	public void setpCode(String pCode) {
		this.pCode = pCode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * bigphonenetworkurl and smallPhotonetwork are separate String paths; setting one does not
	 * fill the other, and neither is loaded into photourl here.
	 */
	public String getBigphonenetworkurl() {
		return bigphonenetworkurl;
	}

	public void setBigphonenetworkurl(String bigphonenetworkurl) {
		this.bigphonenetworkurl = bigphonenetworkurl;
	}

	public String getTCode() {
		return TCode;
	}

	public void setTCode(String tCode) {
		TCode = tCode;
	}

	public String getUCode() {
		return UCode;
	}

	public void setUCode(String uCode) {
		UCode = uCode;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getMark() {
		return Mark;
	}

	public void setMark(String mark) {
		Mark = mark;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	/**
	 * The boolean accessors repeat the field's Is prefix, giving isIsDel and setIsDel, and
	 * IsPublic follows the same pattern; both read false on a new instance.
	 */
	public boolean isIsDel() {
		return IsDel;
	}

	public void setIsDel(boolean isDel) {
		IsDel = isDel;
	}

	public boolean isIsPublic() {
		return IsPublic;
	}

	public void setIsPublic(boolean isPublic) {
		IsPublic = isPublic;
	}

	public String getTType() {
		return TType;
	}

	public void setTType(String tType) {
		TType = tType;
	}

	public String getSCode() {
		return SCode;
	}

	public void setSCode(String sCode) {
		SCode = sCode;
	}

	/**
	 * Com, Good and ReprintCount are Strings, so they are null until set and must be parsed before
	 * any arithmetic.
	 */
	public String getCom() {
		return Com;
	}

	public void setCom(String com) {
		Com = com;
	}

	public String getGood() {
		return Good;
	}

	public void setGood(String good) {
		Good = good;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getReprintCount() {
		return ReprintCount;
	}

	public void setReprintCount(String reprintCount) {
		ReprintCount = reprintCount;
	}

	public String getSort() {
		return Sort;
	}

	public void setSort(String sort) {
		Sort = sort;
	}

	public String getLayout() {
		return Layout;
	}

	public void setLayout(String layout) {
		Layout = layout;
	}

	public String getEmark() {
		return Emark;
	}

	public void setEmark(String emark) {
		Emark = emark;
	}

	/**
	 * Holds decoded Bitmaps rather than addresses, and is null until set. It is not serialized
	 * (Bitmap is not Serializable), so a passed or stored copy reads it back as null. The network
	 * paths are kept separately in bigphonenetworkurl and smallPhotonetwork.
	 */
	public List<Bitmap> getPhotourl() {
		return photourl;
	}

	public void setPhotourl(List<Bitmap> photourl) {
		this.photourl = photourl;
	}

	/**
	 * falg is an int, 0 on a new instance, and this class defines no values for it.
	 */
	public int getFalg() {
		return falg;
	}

	public void setFalg(int falg) {
		this.falg = falg;
	}

	/**
	 * A primitive boolean, false on a new instance; the accessors drop the is prefix of the field
	 * isPraise.
	 */
	public boolean isPraise() {
		return isPraise;
	}

	public void setPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

	public String getSmallPhotonetwork() {
		return smallPhotonetwork;
	}

	public void setSmallPhotonetwork(String smallPhotonetwork) {
		this.smallPhotonetwork = smallPhotonetwork;
	}

	public String getSeverHeadImage() {
		return severHeadImage;
	}

	public void setSeverHeadImage(String severHeadImage) {
		this.severHeadImage = severHeadImage;
	}

	/**
	 * isSail and isBuyed are Strings, not booleans, so callers must compare their text; null means
	 * the value was never set.
	 */
	public String getIsSail() {
		return isSail;
	}

	public void setIsSail(String isSail) {
		this.isSail = isSail;
	}

	public String getIsBuyed() {
		return isBuyed;
	}

	public void setIsBuyed(String isBuyed) {
		this.isBuyed = isBuyed;
	}

	
}
