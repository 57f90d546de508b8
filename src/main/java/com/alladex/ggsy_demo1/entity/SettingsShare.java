package com.alladex.ggsy_demo1.entity;

/**
 * One share target of the share sheet: an id, the drawable id of its icon and its name, by which
 * ShareItemLayout routes a tap.
 */
public class SettingsShare {

	private int id;
	private int imageId;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
