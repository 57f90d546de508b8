/*
 * Parses server XML replies for albums: one method turns a document of album lists into Album
 * objects appended to a caller's list, and the other reads the status code from an add-album
 * reply.
 */
package com.alladex.ggsy_demo1.common;

import com.alladex.ggsy_demo1.entity.Album;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.XmlDom;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 专辑系统公共部分
 *
 */
public class AlbumComm {
	/**
	 * 解析所有专辑的xml，结果加入albumlist
	 */
	public static void UpdateAlbumAll(String content,List<Album> albumlist){
		// Expects a root whose children are list nodes whose own children are album nodes; every
		// such grandchild yields one Album, even when none of its fields match.
		Element element_root=XmlDom.getElementRoot(content);
		NodeList nodelist_root=element_root.getChildNodes();
		Node node_albumlist=null;
		for (int i = 0; i < nodelist_root.getLength(); i++) {
			node_albumlist=nodelist_root.item(i);
			NodeList nodelist_node_album_list=node_albumlist.getChildNodes();
			for (int j = 0; j < nodelist_node_album_list.getLength(); j++) {
				NodeList nodelist_album=nodelist_node_album_list.item(j).getChildNodes();
				Album album=new Album();
				for (int k = 0; k < nodelist_album.getLength(); k++) {
					// Child tags other than AName, ACode and CreateDate are ignored.
					if (nodelist_album.item(k).getNodeName().equals("AName")) {
						album.setAName(nodelist_album.item(k).getTextContent());
					}
					if (nodelist_album.item(k).getNodeName().equals("ACode")) {
						album.setACode(nodelist_album.item(k).getTextContent());
					}
					if (nodelist_album.item(k).getNodeName().equals("CreateDate")) {
						album.setCreateDate(nodelist_album.item(k).getTextContent());
					}
				}
				albumlist.add(album);
			}
		}
	}
	
	public static int AddAlbum(String content){
		// Stays -100 when the reply has no Status node; a non-numeric Status throws
		// NumberFormatException.
		int status=-100;
		NodeList nodeList=NetWorkContent.HttpGetNodeList(content);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node=nodeList.item(i);
			if (node.getNodeName().equals("Status")) {
				status=Integer.parseInt(node.getTextContent());
				// Only the first Status node counts.
				break;
			}
		}
		return status;
	}
}
