/*
 * Holds one photo's fields as the server sends them. Only ImgName and SmallPath have getters;
 * every other field is private with only a setter, so no other class can read it back through this
 * object.
 */
package com.alladex.ggsy_demo1.entity;

/**
 * One photo of a topic as the server's GetPhotos returns it. Fields stay null until
 * PhotoUp.UpdatePhotoAll sets them from the matching element.
 */
public class Photo {

	/**
	 * 照片码
	 */
	private String PCode;
	/**
	 * 所属主题码
	 */
	private String TCode;
	/**
	 * 所属相册码
	 */
	private String ACode;
	private String ImgCode;
	/**
	 * 大图名称
	 */
	private String ImgName;
	/**
	 * IsDel is a primitive boolean. Unlike the String fields, which start null, it starts as
	 * false.
	 */
	private boolean IsDel;
	private String UpdateDate;
	private String SortOrder;
	private String uid;
	private String imgid;
	private String UploadError;
	/**
	 * 小图名称
	 */
	private String SmallPath;
	private String UCode;

	public void setPCode(String pCode) {
		PCode = pCode;
	}

	public void setTCode(String tCode) {
		TCode = tCode;
	}

	public void setACode(String aCode) {
		ACode = aCode;
	}

	public void setImgCode(String imgCode) {
		ImgCode = imgCode;
	}

	/**
	 * Large-image name. SmallPath holds the small image's name.
	 */
	public String getImgName() {
		return ImgName;
	}

	public void setImgName(String imgName) {
		ImgName = imgName;
	}

	public void setIsDel(boolean isDel) {
		IsDel = isDel;
	}

	public void setUpdateDate(String updateDate) {
		UpdateDate = updateDate;
	}

	public void setSortOrder(String sortOrder) {
		SortOrder = sortOrder;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setImgid(String imgid) {
		this.imgid = imgid;
	}

	public void setUploadError(String uploadError) {
		UploadError = uploadError;
	}

	public String getSmallPath() {
		return SmallPath;
	}

	public void setSmallPath(String smallPath) {
		SmallPath = smallPath;
	}

	public void setUCode(String uCode) {
		UCode = uCode;
	}
}
