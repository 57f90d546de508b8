/*
 * Turns server XML into the app's topic records and builds XML and file paths for outgoing topics.
 * topicAllUp and MytopicAllUp walk a topic list, fill one TopicTable or MyTopicTable per item and
 * append it to a list the caller supplies. For each item they join that topic's per-photo values
 * into comma-separated strings, and hand embedded markup to getContentImage or getMyContentImage,
 * which in turn call removalFarmat. getTopicXml and CreateXmlPhoto go the other way and serialise
 * outgoing data. The path builders name new files under external storage using the uCode read from
 * SQLTable.userinfo. updateTopicMyTopic copies a parsed TopicTable into a new MyTopicTable.
 */
package com.alladex.ggsy_demo1.common;

import android.os.Environment;
import com.alladex.ggsy_demo1.dbtable.MyTopicTable;
import com.alladex.ggsy_demo1.dbtable.TopicTable;
import com.alladex.ggsy_demo1.entity.Topic;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.uitls.DateOpen;
import com.alladex.ggsy_demo1.uitls.FileUtil;
import com.alladex.ggsy_demo1.uitls.RandomNumber;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.StringUtil;
import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static helpers and keeps no state; the list argument passed to the parsers is the
 * only thing shared between calls.
 */
public class TopicUp {

	/**
	 * Sets at most one field per call, chosen by the node's name, so the caller must call it once
	 * for each child of a topic element; a node with any other name leaves the topic unchanged.
	 */
	public static void UpdateTopicTableAll(TopicTable topic, Node node) {
		if (node.getNodeName().equals("TCode"))
			topic.setTcode(node.getTextContent());
		if (node.getNodeName().equals("UCode"))
			topic.setuCode(node.getTextContent());
		if (node.getNodeName().equals("Title"))
			topic.setTitle(node.getTextContent());
		if (node.getNodeName().equals("Mark"))
			topic.setMake(node.getTextContent());
		if (node.getNodeName().equals("CreateDate"))
			topic.setCreateTime(node.getTextContent());
		// Only the exact text "false" clears the flag; "False", "0" or empty text all set it to
		// true. IsPublic below follows the same rule.
		if (node.getNodeName().equals("IsDel")) {
			if (node.getTextContent().equals("false"))
				topic.setDel(false);
			else
				topic.setDel(true);
		}
		if (node.getNodeName().equals("IsPublic")) {
			if (node.getTextContent().equals("false"))
				topic.setPublic(false);
			else
				topic.setPublic(true);
		}
		if (node.getNodeName().equals("TType"))
			topic.setTType(node.getTextContent());
		if (node.getNodeName().equals("SCode"))
			topic.setsCode(node.getTextContent());
		if (node.getNodeName().equals("Com"))
			topic.setCommentNumber(node.getTextContent());
		if (node.getNodeName().equals("Good"))
			topic.setPraiseNumber(node.getTextContent());
		if (node.getNodeName().equals("NickName"))
			topic.setNickName(node.getTextContent());
		if (node.getNodeName().equals("ReprintCount"))
			topic.setReprintCount(node.getTextContent());
		if (node.getNodeName().equals("Sort"))
			topic.setSort(node.getTextContent());
		if (node.getNodeName().equals("Layout"))
			topic.setLayout(node.getTextContent());

	}

	/**
	 * 
	 * @param label_list
	 *            标签标题
	 * @param ucode
	 *            用户UCode
	 * @param title
	 *            专辑标题，可为null
	 * @return 发布专辑的XML
	 */
	public static String getTopicXml(List<String> label_list, String ucode,
			String title) {
		XStream xstream = new XStream();
		Topic topic = new Topic();
		topic.setUCode(ucode);
		String make = "";
		String emake = "";
		// Joins the labels with commas and no trailing comma, e.g. ["a","b"] gives mark "a,b",
		// with emark holding convertToSpell of each label joined the same way; an empty list
		// leaves both as "".
		for (int i = 0; i < label_list.size(); i++) {
			make += label_list.get(i);
			emake += StringUtil.convertToSpell(label_list.get(i));
			if (i != label_list.size() - 1) {

				make += ",";
				emake += ",";
			}
		}
		topic.setMark(make);
		topic.setEmark(emake);
		// A null title leaves the title unset, so whatever XStream writes for an unset field is
		// what goes out.
		if (title != null) {
			topic.setTitle(title);
		}
		// Without this alias XStream would name the root element after the fully qualified class
		// name instead of "Topic".
		xstream.alias("Topic", Topic.class);
		return xstream.toXML(topic);
	}

	/**
	 * Builds <root><item> with one <Photo> per image name, each holding the same ACode plus its
	 * own ImgName. An empty list yields an empty <item>. Any exception in building or transforming
	 * returns null.
	 */
	public static String CreateXmlPhoto(List<String> ImgName_list, String Acode) {

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder;

			builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();

			Element root = doc.createElement("root");
			doc.appendChild(root);

			Element item = doc.createElement("item");
			root.appendChild(item);

			for (int i = 0; i < ImgName_list.size(); i++) {
				Element Photo = doc.createElement("Photo");

				Element ACode = doc.createElement("ACode");
				ACode.appendChild(doc.createTextNode(Acode));
				Element ImgName = doc.createElement("ImgName");
				ImgName.appendChild(doc.createTextNode(ImgName_list.get(i)));
				Photo.appendChild(ACode);
				Photo.appendChild(ImgName);

				item.appendChild(Photo);
			}
			Properties properties = new Properties();
			properties.setProperty(OutputKeys.INDENT, "yes");
			properties.setProperty(OutputKeys.MEDIA_TYPE, "xml");
			properties.setProperty(OutputKeys.VERSION, "1.0");
			properties.setProperty(OutputKeys.ENCODING, "utf-8");
			properties.setProperty(OutputKeys.METHOD, "xml");
			// The declaration is left out, so the result is a bare fragment that begins at <root>.
			properties.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperties(properties);
			// Only the document element is transformed, which is the whole tree built above.
			DOMSource domSource = new DOMSource(doc.getDocumentElement());
			OutputStream output = new ByteArrayOutputStream();

			StreamResult result = new StreamResult(output);

			transformer.transform(domSource, result);
			return output.toString();
		} catch (Exception e) {
		}
		return null;

	}

	/**
	 * name must contain a '.', because lastIndexOf returns -1 otherwise and substring(-1) throws.
	 * Only the extension is kept, e.g. "x.jpg" gives
	 * "<external storage>/weishe/<uCode>/topic_headimage/<millis><getDigits(3)>.jpg".
	 */
	public static String getHeadImageURl(String name) {
		return Environment.getExternalStorageDirectory() + "/weishe/"
				+ SQLTable.userinfo.getuCode() + "/topic_headimage/"
				+ System.currentTimeMillis()
				+ RandomNumber.getDigits(3)
				+ name.substring(name.lastIndexOf("."));
	}

	/**
	 * Uses the same naming scheme as getHeadImageURl but writes under topic_photo; name likewise
	 * needs a '.', and only its extension is kept.
	 */
	public static String getTopicPhotoURL(String name) {
		return Environment.getExternalStorageDirectory() + "/weishe/" + SQLTable.userinfo.getuCode()
				+ "/topic_photo/" + System.currentTimeMillis()
				+ RandomNumber.getDigits(3)
				+ name.substring(name.lastIndexOf("."));
	}

	/**
	 * Uses the same scheme again, under topic_photo_search, to keep search results apart from the
	 * user's own topic photos.
	 */
	public static String getSearchTopicPhotoURL(String name) {
		return Environment.getExternalStorageDirectory() + "/weishe/" + SQLTable.userinfo.getuCode()
				+ "/topic_photo_search/" + System.currentTimeMillis()
				+ RandomNumber.getDigits(3)
				+ name.substring(name.lastIndexOf("."));
	}

	/**
	 * Both arguments are comma lists paired by position: the i-th big photo belongs to the i-th
	 * small one. The literal text "null" marks a missing big photo.
	 */
	public static void deleteTopicPhotos(String smallPhoto, String bigPhotos) {

		if (smallPhoto.contains(",")) {

			String[] smalltr = smallPhoto.split(",");
			// If the big list is shorter, or is null, the extra small photos are deleted alone.
			// For example, small "a,b,c" and big "x,null" delete a, x, b and c.
			String[] bigtr = bigPhotos != null ? bigPhotos.split(",")
					: new String[0];
			for (int i = 0; i < smalltr.length; i++) {
				FileUtil.deleteFile(smalltr[i]);
				if (i < bigtr.length && !bigtr[i].equals("null")) {
					FileUtil.deleteFile(bigtr[i]);
				}
			}
		} else {

			// Reached whenever smallPhoto has no comma, even if bigPhotos has one. Here bigPhotos
			// is dereferenced directly, so the caller must pass a non-null string, using "null"
			// for none.
			FileUtil.deleteFile(smallPhoto);
			if (!bigPhotos.equals("null")) {
				FileUtil.deleteFile(bigPhotos);
			}

		}

	}

	/**
	 * 解析专辑，TType为3的专辑跳过
	 * @param xml
	 * @param listTopic
	 * @return 0 解析失败，-1 列表为空，否则为列表条数
	 */
	public static int topicAllUp(String xml,List<TopicTable> listTopic) {
		Element root = XmlDom.getElementRoot(xml);
		
		if (root != null) {
			NodeList list = root.getChildNodes();
			// Expects the root's first child to be a container whose children are the topic items.
			NodeList itemList = list.item(0).getChildNodes();

			// Each item gets a fresh TopicTable, so no values carry over from one item to the
			// next.
			for (int i = 0; i < itemList.getLength(); i++) {
				TopicTable topictable = new TopicTable();
				NodeList topiclist = itemList.item(i).getChildNodes();

				for (int j = 0; j < topiclist.getLength(); j++) {
					Node node = topiclist.item(j);
					if (node.getNodeName().equals("TCode"))
						topictable.setTcode(node.getTextContent());
					if (node.getNodeName().equals("CFrom"))
						topictable.setcFrom(node.getTextContent());
					if (node.getNodeName().equals("UCode"))
						topictable.setuCode(node.getTextContent());
					if (node.getNodeName().equals("Title"))
						topictable.setTitle(node.getTextContent());
					if (node.getNodeName().equals("CreateDate"))
						topictable.setCreateTime(node.getTextContent());
					if (node.getNodeName().equals("NickName"))
						topictable.setNickName(node.getTextContent());
					if (node.getNodeName().equals("Com"))
						topictable.setCommentNumber(node.getTextContent());

					if (node.getNodeName().equals("Good"))
						topictable.setPraiseNumber(node.getTextContent());

					// A TType of "3" drops the record: setting it to null and breaking out of the
					// field loop makes the check after the loop skip it. Fields read before TType
					// are discarded with it.
					if (node.getNodeName().equals("TType")) {
						topictable.setTType(node.getTextContent());
						if (node.getTextContent().equals("3")) {
							topictable = null;
							break;
						}
					}

					// Only "0" means not praised; any other text, including an empty string, sets
					// praise to true.
					if (node.getNodeName().equals("IsGood")) {
						if (node.getTextContent().equals("0"))
							topictable.setPraise(false);
						else
							topictable.setPraise(true);
					}

					if (node.getNodeName().equals("UserHead")) {
						topictable.setSeverHeadimage(node.getTextContent());
					}

					// The Contents element wraps one child, and that child's children are the
					// Photo, Discuss and Darly entries.
					if (topiclist.item(j).getNodeName().equals("Contents")) {
						NodeList contentsList = topiclist.item(j)
								.getChildNodes();
						NodeList contentsItemList = contentsList.item(0)
								.getChildNodes();

						for (int k = 0; k < contentsItemList.getLength(); k++) {
							if (contentsItemList.item(k).getNodeName()
									.equals("Photo")) {

								NodeList PhotoList = contentsItemList.item(k)
										.getChildNodes();
								// Each Photo adds one value to each joined string, so position i
								// in pCode, the small and big URL lists, IsSail and IsBuyed all
								// describe the same photo, provided every Photo carries all five
								// children. For example, two photos give pCode "p1,p2".
								for (int y = 0; y < PhotoList.getLength(); y++) {

									if (PhotoList.item(y).getNodeName()
											.equals("PCode")) {
										if (topictable.getpCode() == null) {
											topictable.setpCode(PhotoList
													.item(y).getTextContent());

										} else {
											topictable
													.setpCode(topictable
															.getpCode()
															+ ","
															+ PhotoList.item(y)
																	.getTextContent());

										}

									}

									if (PhotoList.item(y).getNodeName()
											.equals("SmallPath")) {
										if (topictable
												.getSmallphotonetwork() == null) {
											topictable.setSmallphotonetwork(PhotoList
													.item(y).getTextContent());
										} else {
											topictable
													.setSmallphotonetwork(topictable
															.getSmallphotonetwork()
															+ ","
															+ PhotoList.item(y)
																	.getTextContent());
										}
									}
									if (PhotoList.item(y).getNodeName()
											.equals("ImgName")) {
										if (topictable
												.getBigphonenetworkurl() == null) {
											topictable.setBigphonenetworkurl(PhotoList
													.item(y).getTextContent());
										} else {
											topictable
													.setBigphonenetworkurl(topictable
															.getBigphonenetworkurl()
															+ ","
															+ PhotoList.item(y)
																	.getTextContent());
										}
									}

									// The sale flag is normalised: only the exact text "True"
									// stays "True", anything else becomes "False", so the joined
									// string holds just these two values.
									if (PhotoList.item(y).getNodeName()
											.equals("IsSale")) {

										String isSale;
										if (PhotoList.item(y).getTextContent()
												.equals("True")) {
											isSale = "True";
										} else {
											isSale = "False";
										}

										if (topictable.getIsSail() == null) {
											topictable.setIsSail(isSale);
										} else {
											topictable.setIsSail(topictable
													.getIsSail() + ","
													+ isSale);

										}

									}

									if (PhotoList.item(y).getNodeName()
											.equals("IsBuyed")) {
										if (topictable.getIsBuyed() == null) {
											topictable.setIsBuyed(PhotoList
													.item(y).getTextContent());
										} else {
											topictable.setIsBuyed(topictable
													.getIsBuyed()
													+ ","
													+ PhotoList.item(y)
															.getTextContent());
										}
									}

								}

							}
							// Each Contents child of a Discuss overwrites the content, so the last
							// one wins.
							if (contentsItemList.item(k).getNodeName()
									.equals("Discuss")) {
								NodeList discussList = contentsItemList.item(k)
										.getChildNodes();
								for (int y = 0; y < discussList.getLength(); y++) {
									if (discussList.item(y).getNodeName()
											.equals("Contents")) {
										topictable.setContent(discussList
												.item(y).getTextContent());
									}
								}
							}

							// Darly content is markup; getContentImage replaces the small and big
							// URL strings outright whenever it finds an image, discarding values
							// gathered from Photo entries.
							if (contentsItemList.item(k).getNodeName()
									.equals("Darly")) {
								NodeList darlyList = contentsItemList.item(k)
										.getChildNodes();
								for (int y = 0; y < darlyList.getLength(); y++) {
									if (darlyList.item(y).getNodeName()
											.equals("Contents")) {
										getContentImage(darlyList.item(y)
												.getTextContent(), topictable);
									}
								}
							}

						}
					}

				}
				// The local save time is parsed from CreateDate, and flag 1 is set on every record
				// this parser keeps.
				if (topictable != null) {
					topictable.setLocalSaveTime(DateOpen.string2Date(topictable.getCreateTime()));
					topictable.setFalg(1);
					if (listTopic!=null&&listTopic.size() > 0) {
						// Only the last entry in the list is compared, so a record is skipped only
						// when its TCode matches the one appended just before it; a repeat further
						// back is still added.
						if (!(listTopic.get(listTopic.size() - 1).getTcode()).equals(topictable.getTcode())) {
							listTopic.add(topictable);
						}
					} else {
						listTopic.add(topictable);
					}

				}
			}

			// The count covers the whole list, including entries the caller had already put in,
			// not only those added by this call.
			if (listTopic == null || listTopic.size() == 0) {
				return -1;
			} else {
				return listTopic.size();
			}

		}else{
			return 0;
		}
		

	}

	public static void getContentImage(String xml, TopicTable topic) {

		// Wrapping the fragment in <root> lets bare text or several sibling elements parse as one
		// document.
		String str = "<root>" + xml + "</root>";

		Element root = XmlDom.getElementRoot(str);
		if(root!=null)
		{
			String content = null;
			String smallImage = null;
			// The root's text content joins all nested text, so the stored content is every text
			// run of the fragment with [...] marks removed.
			if (root.getTextContent() != null
					&& root.getTextContent().length() > 0) {
				content = root.getTextContent();
			}
			NodeList rootlist = root.getChildNodes();
			for (int i = 0; i < rootlist.getLength(); i++) {
				NodeList plist = rootlist.item(i).getChildNodes();
				// Collects src only from <img> elements directly inside a <p> or directly under
				// the root, in document order. An <img> nested any deeper is ignored.
				if (rootlist.item(i).getNodeName().equals("p")) {
					NamedNodeMap map;
					for (int j = 0; j < plist.getLength(); j++) {
						if (plist.item(j).getNodeName().equals("img")) {
							map = plist.item(j).getAttributes();
							for (int k = 0; k < map.getLength(); k++) {
								if (map.item(k).getNodeName().equals("src")) {
									if (smallImage == null) {
										smallImage = map.item(k)
												.getTextContent();
									} else {
										smallImage = smallImage
												+ ","
												+ map.item(k).getTextContent();
									}
								}
							}
						}
					}
				}
				if (rootlist.item(i).getNodeName().equals("img")) {
					NamedNodeMap map = rootlist.item(i).getAttributes();
					for (int k = 0; k < map.getLength(); k++) {
						if (map.item(k).getNodeName().equals("src")) {
							if (smallImage == null) {
								smallImage = map.item(k).getTextContent();
							} else {
								smallImage = smallImage + ","
										+ map.item(k).getTextContent();
							}
						}
					}
				}
			}
			// If the fragment fails to parse, nothing is set and the topic keeps its previous
			// values.
			if (content != null) {
				topic.setContent(removalFarmat(content));
			}
			// The same list is stored as both the small and the big URLs, e.g. "u1,u2" for both.
			if (smallImage != null) {
				topic.setSmallphotonetwork(smallImage);
				topic.setBigphonenetworkurl(smallImage);
			}
		}
		

	}

	/**
	 * 去掉内容中所有 [...] 形式的标记
	 */
	public static String removalFarmat(String content) {
		// Each pass cuts from the first '[' through the next ']' after it, e.g. "a[x]b[y]c" gives
		// "abc" and "a]b[c]" gives "a]b".
		content = content.trim();
		// If the first '[' has no ']' after it, the loop stops and the rest is kept as is, e.g.
		// "a[b" stays "a[b"; trimming happens once before the loop, so spaces left around a
		// removed mark remain.
		while (content.contains("[") && content.indexOf(']', content.indexOf('[')) > 0) {
			content = content.substring(0, content.indexOf('['))
					+ content.substring(content.indexOf(']', content.indexOf('[')) + 1);
		}
		return content;

	}

	/**
	 * Works like getContentImage, but only <img> elements inside a <p> are read; an <img> directly
	 * under the root is ignored.
	 */
	public static void getMyContentImage(String xml, MyTopicTable topic) {

		String str = "<root>" + xml + "</root>";
		Element root = XmlDom.getElementRoot(str);
		if (root == null)
			return;
		String content = null;
		String smallImage = null;
		if (root.getTextContent() != null
				&& root.getTextContent().length() > 0) {
			content = root.getTextContent();
		}
		NodeList rootlist = root.getChildNodes();
		for (int i = 0; i < rootlist.getLength(); i++) {

			if (rootlist.item(i).getNodeName().equals("p")) {
				NodeList plist = rootlist.item(i).getChildNodes();
				for (int j = 0; j < plist.getLength(); j++) {
					if (plist.item(j).getNodeName().equals("img")) {
						NamedNodeMap map = plist.item(j).getAttributes();
						for (int k = 0; k < map.getLength(); k++) {
							if (map.item(k).getNodeName().equals("src")) {
								if (smallImage == null) {
									smallImage = map.item(k).getTextContent();
								} else {
									smallImage = smallImage + ","
											+ map.item(k).getTextContent();
								}
							}
						}
					}
				}
			}
		}

		if (content != null) {

			if (content != null) {
				topic.setContent(removalFarmat(content));
			}
		}
		if (smallImage != null) {
			topic.setSmallphotonetwork(smallImage);
			topic.setBigphonenetworkurl(smallImage);
		}

	}

	/**
	 * Works like topicAllUp but fills MyTopicTable: it skips PCode, keeps IsSale as received and
	 * uses getMyContentImage for Darly markup. It never returns 0; an empty list gives -1,
	 * otherwise the list size.
	 */
	public static int MytopicAllUp(String xml, List<MyTopicTable> listTopic) {
		Element root = XmlDom.getElementRoot(xml);
		NodeList list = root.getChildNodes();
		NodeList itemList = list.item(0).getChildNodes();
		for (int i = 0; i < itemList.getLength(); i++) {
			MyTopicTable topictable = new MyTopicTable();
			NodeList topiclist = itemList.item(i).getChildNodes();

			for (int j = 0; j < topiclist.getLength(); j++) {
				Node node = topiclist.item(j);
				if (node.getNodeName().equals("TCode"))
					topictable.setTcode(node.getTextContent());

				if (node.getNodeName().equals("CFrom"))
					topictable.setcFrom(node.getTextContent());
				if (node.getNodeName().equals("UCode"))
					topictable.setuCode(node.getTextContent());
				if (node.getNodeName().equals("Title"))
					topictable.setTitle(node.getTextContent());
				if (node.getNodeName().equals("CreateDate"))
					topictable.setCreateTime(node.getTextContent());
				if (node.getNodeName().equals("NickName"))
					topictable.setNickName(node.getTextContent());
				if (node.getNodeName().equals("Com"))
					topictable.setCommentNumber(node.getTextContent());

				if (node.getNodeName().equals("Good"))
					topictable.setPraiseNumber(node.getTextContent());

				// As in topicAllUp, a TType of "3" drops the record and stops reading its fields.
				if (node.getNodeName().equals("TType")) {
					topictable.setTType(node.getTextContent());
					if (node.getTextContent().equals("3")) {
						topictable = null;
						break;
					}
				}

				if (node.getNodeName().equals("IsGood")) {
					if (node.getTextContent().equals("0"))
						topictable.setPraise(false);
					else
						topictable.setPraise(true);
				}

				if (node.getNodeName().equals("UserHead")) {
					topictable.setSeverHeadimage(node.getTextContent());
				}

				if (topiclist.item(j).getNodeName().equals("Contents")) {
					NodeList contentsList = topiclist.item(j).getChildNodes();
					NodeList contentsItemList = contentsList.item(0)
							.getChildNodes();

					for (int k = 0; k < contentsItemList.getLength(); k++) {
						if (contentsItemList.item(k).getNodeName()
								.equals("Photo")) {

							NodeList PhotoList = contentsItemList.item(k)
									.getChildNodes();
							for (int y = 0; y < PhotoList.getLength(); y++) {

								if (PhotoList.item(y).getNodeName()
										.equals("SmallPath")) {
									if (topictable.getSmallphotonetwork() == null) {
										topictable.setSmallphotonetwork(PhotoList
												.item(y).getTextContent());
									} else {
										topictable
												.setSmallphotonetwork(topictable
														.getSmallphotonetwork()
														+ ","
														+ PhotoList.item(y)
																.getTextContent());
									}
								}
								if (PhotoList.item(y).getNodeName()
										.equals("ImgName")) {
									if (topictable.getBigphonenetworkurl() == null) {
										topictable.setBigphonenetworkurl(PhotoList
												.item(y).getTextContent());
									} else {
										topictable
												.setBigphonenetworkurl(topictable
														.getBigphonenetworkurl()
														+ ","
														+ PhotoList.item(y)
																.getTextContent());
									}
								}

								// Unlike topicAllUp, the sale flag is appended exactly as
								// received, so any text the server sends can appear in the joined
								// string.
								if (PhotoList.item(y).getNodeName()
										.equals("IsSale")) {
									if (topictable.getIsSail() == null) {
										topictable.setIsSail(PhotoList.item(y)
												.getTextContent());
									} else {
										topictable
												.setIsSail(topictable
														.getIsSail()
														+ ","
														+ PhotoList.item(y)
																.getTextContent());
									}

								}

								if (PhotoList.item(y).getNodeName()
										.equals("IsBuyed")) {
									if (topictable.getIsBuyed() == null) {
										topictable.setIsBuyed(PhotoList.item(y)
												.getTextContent());
									} else {
										topictable
												.setIsBuyed(topictable
														.getIsBuyed()
														+ ","
														+ PhotoList.item(y)
																.getTextContent());
									}
								}

							}

						}
						if (contentsItemList.item(k).getNodeName()
								.equals("Discuss")) {
							NodeList discussList = contentsItemList.item(k)
									.getChildNodes();
							for (int y = 0; y < discussList.getLength(); y++) {
								if (discussList.item(y).getNodeName()
										.equals("Contents")) {
									topictable.setContent(discussList.item(y)
											.getTextContent());
								}
							}
						}

						if (contentsItemList.item(k).getNodeName()
								.equals("Darly")) {
							NodeList darlyList = contentsItemList.item(k)
									.getChildNodes();
							for (int y = 0; y < darlyList.getLength(); y++) {
								if (darlyList.item(y).getNodeName()
										.equals("Contents")) {
									getMyContentImage(darlyList.item(y)
											.getTextContent(), topictable);
								}
							}
						}

					}
				}

			}
			if (topictable != null) {
				topictable.setLocalSaveTime(DateOpen.string2Date(topictable.getCreateTime()));
				topictable.setFalg(1);
				// Only the last list entry is checked for the same TCode, so a repeat further back
				// is still appended.
				if (listTopic!=null&&listTopic.size() > 0) {
					if (!(listTopic.get(listTopic.size() - 1).getTcode())
							.equals(topictable.getTcode())) {
						listTopic.add(topictable);
					}
				} else {
					listTopic.add(topictable);
				}
			}
		}
		if (listTopic == null || listTopic.size() == 0) {
			return -1;
		} else {
			return listTopic.size();
		}

	}

	/**
	 * 将topic表中的内容更新到Mytopic表中
	 * 
	 * @param topic
	 * @return 新建的MyTopicTable
	 */
	public static MyTopicTable updateTopicMyTopic(TopicTable topic) {

		// A null topic yields an empty MyTopicTable rather than null.
		MyTopicTable mytopic = new MyTopicTable();
		if (topic != null) {

			// Only non-null values are copied, so fields that are null on the source keep the new
			// object's defaults. praise and flag are always copied, while cFrom, pCode, IsSail and
			// IsBuyed are not copied at all.
			if (topic.getNickName() != null)
				mytopic.setNickName(topic.getNickName());
			if (topic.getTcode() != null)
				mytopic.setTcode(topic.getTcode());
			if (topic.getTitle() != null)
				mytopic.setTitle(topic.getTitle());
			if (topic.getContent() != null)
				mytopic.setContent(topic.getContent());
			if (topic.getCreateTime() != null)
				mytopic.setCreateTime(topic.getCreateTime());
			if (topic.getLocalSaveTime() != null)
				mytopic.setLocalSaveTime(topic.getLocalSaveTime());
			if (topic.getPraiseNumber() != null)
				mytopic.setPraiseNumber(topic.getPraiseNumber());
			if (topic.getCommentNumber() != null)
				mytopic.setCommentNumber(topic.getCommentNumber());
			mytopic.setPraise(topic.isPraise());
			if (topic.geteMake() != null)
				mytopic.seteMake(topic.geteMake());
			if (topic.getTType() != null)
				mytopic.setTType(topic.getTType());

			if (topic.getuCode() != null)
				mytopic.setuCode(topic.getuCode());

			if (topic.getReprintCount() != null) {
				mytopic.setReprintCount(topic.getReprintCount());
			}
			mytopic.setFalg(topic.getFalg());
			if (topic.getHeadImage() != null) {
				mytopic.setHeadImage(topic.getHeadImage());
			}
			if (topic.getSeverHeadimage() != null)
				mytopic.setSeverHeadimage(topic.getSeverHeadimage());
			
			
			
			if (topic.getSmallphotonetwork() != null)
				mytopic.setSmallphotonetwork(topic.getSmallphotonetwork());
			if (topic.getSmallphonename() != null)
				mytopic.setSmallphonename(topic.getSmallphonename());
			if (topic.getBigphonename() != null)
				mytopic.setBigphonename(topic.getBigphonename());
			if (topic.getBigphonenetworkurl() != null)
				mytopic.setBigphonenetworkurl(topic.getBigphonenetworkurl());
		}
		return mytopic;
	}

	/**
	 * Which files go depends on the order FileUtil.getFileSort returns. One call removes at most
	 * 100, so a folder of 450 files drops to 350 and needs more calls to fall to 300 or below.
	 */
	public static void deletePhotos(String path) {
		List<File> list = FileUtil.getFileSort(path);
		if (list.size() > 300) {
			
			/**
			 * 文件超过300个时删除列表中的前100个 [0-99]
			 */
			
			FileUtil.deleteFiles(list.subList(0, 100));
		}
	}
}
