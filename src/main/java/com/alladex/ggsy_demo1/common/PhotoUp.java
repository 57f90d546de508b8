/*
 * Copies one XML child node into the matching field of a Photo, so a caller looping over an
 * element's children fills the whole Photo one node at a time.
 */
package com.alladex.ggsy_demo1.common;

import com.alladex.ggsy_demo1.entity.Photo;

import org.w3c.dom.Node;

/**
 * 照片的解析
 *
 */
public class PhotoUp {
	
	/**
	 * Node names are matched case-sensitively, and a name that matches none of the tags leaves the
	 * Photo unchanged.
	 */
	public static void UpdatePhotoAll(Photo photo,Node node){
		if (node.getNodeName().equals("PCode")) {
			photo.setPCode(node.getTextContent());
		}
		if (node.getNodeName().equals("TCode")) {
			photo.setTCode(node.getTextContent());
		}
		if (node.getNodeName().equals("ACode")) {
			photo.setACode(node.getTextContent());
		}
		if (node.getNodeName().equals("ImgCode")) {
			photo.setImgCode(node.getTextContent());
		}
		if (node.getNodeName().equals("ImgName")) {
			photo.setImgName(node.getTextContent());
		}
		if (node.getNodeName().equals("IsDel")) {
			// Only the exact text "false" clears IsDel; any other text, such as "False", sets it
			// to true.
			if (node.getTextContent().equals("false")) {
				photo.setIsDel(false);
			}else {
				photo.setIsDel(true);
			}
		}
		if (node.getNodeName().equals("UpdateDate")) {
			photo.setUpdateDate(node.getTextContent());
		}
		if (node.getNodeName().equals("SortOrder")) {
			photo.setSortOrder(node.getTextContent());
		}
		if (node.getNodeName().equals("uid")) {
			photo.setUid(node.getTextContent());
		}
		if (node.getNodeName().equals("imgid")) {
			photo.setImgid(node.getTextContent());
		}
		if (node.getNodeName().equals("UploadError")) {
			photo.setUploadError(node.getTextContent());
		}
		if (node.getNodeName().equals("SmallPath")) {
			photo.setSmallPath(node.getTextContent());
		}
		if (node.getNodeName().equals("UCode")) {
			photo.setUCode(node.getTextContent());
		}
	}
}
