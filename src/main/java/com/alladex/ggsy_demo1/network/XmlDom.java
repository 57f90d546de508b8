package com.alladex.ggsy_demo1.network;

import com.alladex.ggsy_demo1.entity.UserInfo;
import com.alladex.ggsy_demo1.entity.Users;
import com.thoughtworks.xstream.XStream;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Reads the server's XML answers with DOM and builds the XML that UpdateUser and UpdateUserInfo
 * take.
 */
public class XmlDom {

	/**
	 * Document element of xml, with every node kept as sent; null for null, empty or unparsable
	 * text.
	 */
	public static Element getElementRoot(String xml) {
		if (xml == null || xml.length() == 0) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// keep external entities out of the server response
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
			}
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			factory.setExpandEntityReferences(false);
			return factory.newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)))
					.getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * &lt;Users&gt; with uCode and the fields set on user, for UpdateUser.
	 */
	public static String getUsersXml2(Users user, String uCode) {
		user.setUCode(uCode);
		XStream xstream = new XStream();
		xstream.alias("Users", Users.class);
		return xstream.toXML(user);
	}

	/**
	 * &lt;UserInfo&gt; with uCode and the fields set on info, for UpdateUserInfo.
	 */
	public static String getUserInfoXml(UserInfo info, String uCode) {
		info.setUCode(uCode);
		XStream xstream = new XStream();
		xstream.alias("UserInfo", UserInfo.class);
		return xstream.toXML(info);
	}

	/**
	 * &lt;Users&gt; with uCode and the signature as Introduction, for UpdateUser. type names the
	 * field being edited; the one caller edits the signature (4).
	 */
	public static String getUserSingatureXml(String signature, int type, String uCode) {
		Users user = new Users();
		user.setIntroduction(signature);
		return getUsersXml2(user, uCode);
	}
}
