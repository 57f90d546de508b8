/*
 * Holds one album's details as plain Strings: its code, name, creation date, first image URL, a
 * file name and a size. Unlike the table classes, it carries no database annotations.
 */
package com.alladex.ggsy_demo1.entity;

public class Album {

	/**
	 * 头一张图片的URL
	 */
	private String fistImageUrl;
	/**
	 * 相册名称
	 */
	private String AName;
	/**
	 * 相册的码
	 */
	private String ACode;

	/**
	 * 相册的建立时间
	 */
	private String CreateDate;
	/**
	 * 默认所有相册
	 */
	private String fileName;
	/**
	 * 相册列表的大小
	 */
	private String size;
	

	/**
	 * size is a String, so a count must be parsed before use, and it is null until set.
	 */
	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFistImageUrl() {
		return fistImageUrl;
	}

	public void setFistImageUrl(String fistImageUrl) {
		this.fistImageUrl = fistImageUrl;
	}

	public String getACode() {
		return ACode;
	}

	public void setACode(String aCode) {
		ACode = aCode;
	}

	public String getAName() {
		return AName;
	}

	public void setAName(String aName) {
		AName = aName;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

}
