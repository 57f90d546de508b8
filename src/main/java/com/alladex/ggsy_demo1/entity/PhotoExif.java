/*
 * Holds a photo's EXIF-style details as display Strings: file name, device, aperture and exposure
 * settings, two focal values, colour mode, scene type, flash, version and a creation date. Every
 * value is text, so any numeric reading must be parsed before calculation. Any field not set stays
 * null.
 */
package com.alladex.ggsy_demo1.entity;

public class PhotoExif {

	/**
	 * 文件名称
	 */
	private String Files;
	/**
	 * 设备
	 */
	private String Equipment;

	/**
	 * 光圈档次
	 */
	private String Pattern;

	/**
	 * 曝光模式
	 */
	private String Exposure;

	/***
	 * 光圈档数
	 */
	private String FocalLength;

	/**
	 * 焦距(mm)
	 */
	private String FocalPlane;

	/**
	 * 色彩模式
	 */
	private String Colour;

	/**
	 * 场景类型
	 */
	private String SceneType;

	/**
	 * 闪光灯
	 */
	private String Flash;
	/**
	 * 版本
	 */
	private String Ver;

	/**
	 * 照片匹配创建时间
	 */
	private String createDate;

	/**
	 * createDate is set separately from the EXIF values, and null here means it was never
	 * assigned.
	 */
	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getFiles() {
		return Files;
	}

	public void setFiles(String files) {
		Files = files;
	}

	public String getEquipment() {
		return Equipment;
	}

	public void setEquipment(String equipment) {
		Equipment = equipment;
	}

	public String getPattern() {
		return Pattern;
	}

	public void setPattern(String pattern) {
		Pattern = pattern;
	}

	public String getExposure() {
		return Exposure;
	}

	public void setExposure(String exposure) {
		Exposure = exposure;
	}

	public String getFocalLength() {
		return FocalLength;
	}

	public void setFocalLength(String focalLength) {
		FocalLength = focalLength;
	}

	/**
	 * FocalPlane and FocalLength are independent Strings, so setting one leaves the other
	 * unchanged.
	 */
	public String getFocalPlane() {
		return FocalPlane;
	}

	public void setFocalPlane(String focalPlane) {
		FocalPlane = focalPlane;
	}

	public String getColour() {
		return Colour;
	}

	public void setColour(String colour) {
		Colour = colour;
	}

	public String getSceneType() {
		return SceneType;
	}

	public void setSceneType(String sceneType) {
		SceneType = sceneType;
	}

	public String getFlash() {
		return Flash;
	}

	public void setFlash(String flash) {
		Flash = flash;
	}

	/**
	 * Ver is free text, and this class never compares or parses it.
	 */
	public String getVer() {
		return Ver;
	}

	public void setVer(String ver) {
		Ver = ver;
	}

}
