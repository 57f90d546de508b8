/*
 * Pairs one photo's URL with an int position and a boolean flag; a new instance has position 0 and
 * flag false.
 */
package com.alladex.ggsy_demo1.entity;

public class AlbumPhotos {

	/**
	 * 图片
	 */
	private String fileUrl;
	/**
	 * 选中位置
	 */
	private int position;
	/**
	 * 是否选中
	 */
	private boolean falge;

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isFalge() {
		return falge;
	}

	public void setFalge(boolean falge) {
		this.falge = falge;
	}

}
