// Replacement for the app's web service MainPortal.asmx, written for tests and local runs.
package mainportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Loopback HTTP server answering the app's MainPortal.asmx endpoints from an in-memory store, and serving
 * uploaded files at /files/NAME. Run: java stubs/mainportal/MainPortalServer.java [port] [seed file].
 * Seed (see seed-example.xml): root attributes fee (photo price), coins (of each new user), sale (new photos
 * on sale); elements tag (code, name), occupation (id, name), version (number, url), topic (code, owner,
 * type 0 journal or 2 discussion, title, text: the journal's XHTML or the discussion's words) and user, whose attributes
 * are the GetUserInfo/UpdateUser field names (UserName, Passwords, NickName, Sex...) plus Coin, Tags and code.
 */
public class MainPortalServer {
	static final String SERVICE_PATH = "/2.0119.1/MainPortal.asmx";
	static final String DEFAULT_GROUP = "摄友", DEFAULT_ALBUM = "默认相册";
	static final DateTimeFormatter TOPIC_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter ISO_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	static class User {
		String code, userName, pwd, nick, head, sex, birthday, city, industry, intro, phone, mail, trueName, qq;
		int coins;
		List<String> tags = new ArrayList<>();
		LocalDateTime updated = now();
	}

	static class Group {
		String code, owner, name;
		LocalDateTime created = now();
	}

	static class Follow {
		String from, to, group;
	}

	static class Album {
		String code, owner, name;
		LocalDateTime created = now();
	}

	static class Topic {
		String code, owner, title, mark, text;
		int type = 1;
		LocalDateTime created;
		boolean deleted;
		List<Photo> photos = new ArrayList<>();
		Set<String> likes = new HashSet<>();
	}

	static class Photo {
		String code, topic, album, owner, file;
		boolean sale;
		Set<String> buyers = new HashSet<>();
	}

	static class Comment {
		String code, topic, parent, user, text, img;
		LocalDateTime created = now();
		boolean deleted;
	}

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Group> groups = new LinkedHashMap<>();
	private final List<Follow> follows = new ArrayList<>();
	private final Map<String, Album> albums = new LinkedHashMap<>();
	private final Map<String, Topic> topics = new LinkedHashMap<>();
	private final Map<String, Photo> photos = new LinkedHashMap<>();
	private final Map<String, Comment> comments = new LinkedHashMap<>();
	private final Map<String, String> tags = new LinkedHashMap<>();
	private final Map<String, String> occupations = new LinkedHashMap<>();
	private final List<String[]> feedback = new ArrayList<>();
	private final Set<String> usedCodes = new HashSet<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final Map<String, String> messages = new ConcurrentHashMap<>();
	private String version, versionUrl;
	private int fee = 1, startCoins, nextId;
	private boolean sale;
	private LocalDateTime lastTopicTime;
	private HttpServer http;
	private ExecutorService pool;

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("mainportal.port", "8088"));
		String seed = args.length > 1 ? args[1] : System.getProperty("mainportal.seed");
		System.out.println("MainPortal.asmx replacement at " + start(port, seed).getServiceUrl());
	}

	/** Starts on 127.0.0.1 (port 0 = any free port), seeded from seedFile when it is not null. */
	public static MainPortalServer start(int port, String seedFile) throws IOException {
		MainPortalServer s = new MainPortalServer();
		if (seedFile != null && !seedFile.isEmpty())
			s.seed(Files.readString(Path.of(seedFile)));
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::handle);
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "mainportal");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.pool);
		s.http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The value for NetWorkConfig.serverPath, e.g. http://127.0.0.1:8088/2.0119.1/MainPortal.asmx */
	public String getServiceUrl() {
		return base() + SERVICE_PATH;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The text of the last SendMessage to this phone, or null. */
	public String lastMessage(String phone) {
		return messages.get(phone);
	}

	/** Adds the tags, occupations, users and version of a seed document (format in the class comment). */
	public synchronized void seed(String xml) {
		Element r = parse(xml);
		if (r.hasAttribute("fee"))
			fee = Integer.parseInt(r.getAttribute("fee"));
		if (r.hasAttribute("coins"))
			startCoins = Integer.parseInt(r.getAttribute("coins"));
		if (r.hasAttribute("sale"))
			sale = Boolean.parseBoolean(r.getAttribute("sale"));
		for (Node n = r.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			switch (e.getNodeName()) {
			case "tag" -> tags.put(claim(e.getAttribute("code"), "t"), e.getAttribute("name"));
			case "occupation" -> occupations.put(e.hasAttribute("id") ? e.getAttribute("id")
					: String.valueOf(occupations.size() + 1), e.getAttribute("name"));
			case "version" -> {
				version = e.getAttribute("number");
				versionUrl = e.getAttribute("url");
			}
			case "topic" -> {
				Topic t = new Topic();
				t.code = claim(e.getAttribute("code"), "t");
				t.owner = e.getAttribute("owner");
				t.type = Integer.parseInt(e.getAttribute("type"));
				t.title = e.getAttribute("title");
				t.text = e.getAttribute("text");
				t.created = lastTopicTime = lastTopicTime != null && !now().isAfter(lastTopicTime) ? lastTopicTime.plusSeconds(1) : now();
				topics.put(t.code, t);
			}
			case "user" -> {
				User u = newUser(e.getAttribute("code"), e.getAttribute("UserName"), e.getAttribute("Passwords"));
				for (int i = 0; i < e.getAttributes().getLength(); i++) {
					Node a = e.getAttributes().item(i);
					set(u, a.getNodeName(), a.getNodeValue());
				}
			}
			default -> throw new IllegalArgumentException("unknown seed element " + e.getNodeName());
			}
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			int i = path.indexOf("/MainPortal.asmx/");
			if (path.startsWith("/files/")) {
				byte[] data = files.get(path.substring(7));
				System.out.println("[mainportal] GET " + path + (data == null ? " 404" : ""));
				reply(ex, data == null ? 404 : 200, type(path), data == null ? new byte[0] : data);
			} else if (i < 0) {
				reply(ex, 404, "text/plain", new byte[0]);
			} else {
				String name = path.substring(i + 17);
				Map<String, String> p = form(ex);
				System.out.println("[mainportal] " + name + " " + p.entrySet().stream()
						.map(e -> e.getKey() + "=" + (e.getValue().length() > 80 ? e.getValue().substring(0, 80) + "..." : e.getValue()).replaceAll("\\s+", " "))
						.collect(Collectors.joining(", ")));
				String xml;
				try {
					synchronized (this) {
						xml = call(name, p);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
					xml = status(-1);
				}
				reply(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String s : ((q == null ? "" : q) + "&" + body).split("&")) {
			if (s.isEmpty())
				continue;
			int e = s.indexOf('=');
			m.put(URLDecoder.decode(e < 0 ? s : s.substring(0, e), StandardCharsets.UTF_8),
					e < 0 ? "" : URLDecoder.decode(s.substring(e + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(data);
		}
	}

	private static String type(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".png") ? "image/png"
				: n.endsWith(".gif") ? "image/gif" : "application/octet-stream";
	}

	private String call(String name, Map<String, String> p) {
		return switch (name) {
		case "CheckLogin" -> checkLogin(p.get("userName"), p.get("pwd"));
		case "UserRegister" -> register(parse(p.get("userXml")));
		case "SendMessage" -> sendMessage(p.get("mobile"), p.get("content"));
		case "GetUserInfo" -> userInfo(users.get(p.get("uCode")));
		case "UpdateUser" -> updateUser(parse(p.get("userXml")));
		case "UpdateUserInfo" -> updateUserInfo(parse(p.get("userInfoXml")));
		case "UpdatePassword" -> updatePassword(users.get(p.get("uCode")), p.get("oldPwd"), p.get("pwd"));
		case "AvatarUpload" -> avatarUpload(p);
		case "GeTags" -> list(tags.entrySet().stream().map(t -> tagXml(t.getKey(), t.getValue())));
		case "GetOccupations" -> list(occupations.entrySet().stream()
				.map(o -> "<Occupation>" + el("Id", o.getKey()) + el("Name", o.getValue()) + "</Occupation>"));
		case "GeTagsByUCode" -> userTags(users.get(p.get("uCode")));
		case "GetNewVersion" -> version == null || version.isEmpty() ? status(0)
				: root(el("Status", 1) + el("NewVersion", version) + el("Msg", versionUrl));
		case "AddErrorBack" -> addErrorBack(p);
		case "GetOnlyTopic" -> onlyTopic(p);
		case "GetUserPicTopic" -> topicList(t -> t.owner.equals(p.get("uCode")) && t.type == 1, p.get("datetime"), 1, p.get("currentUCode"));
		case "GetOnlyTopiSerch" -> searchTopics(p.get("key"), p.get("ucode"), p.get("indexpage"));
		case "AddGood" -> addGood(topics.get(p.get("fCode")), p.get("uCode"));
		case "DeleteTopic" -> deleteTopic(topics.get(p.get("tCode")));
		case "FileUploadImage" -> root(el("ImgName", store(p)));
		case "UploadImageComment" -> root(el("Msg", url(store(p))));
		case "GetAlbums" -> list(albums.values().stream().filter(a -> a.owner.equals(p.get("uCode")))
				.map(a -> "<Album>" + el("ACode", a.code) + el("AName", a.name) + el("CreateDate", ISO_TIME.format(a.created)) + "</Album>"));
		case "AddAlbum" -> addAlbum(users.get(p.get("uCode")), p.get("aName"));
		case "AddPhoto" -> addPhoto(parse(p.get("xmlTopic")), parse(p.get("xmlPhoto")));
		case "GetPhotos" -> getPhotos(topics.get(p.get("tCode")));
		case "GetPhotoExif" -> photoExif(photos.get(p.get("pCode")));
		case "GetCoinAndFee" -> users.containsKey(p.get("uCode"))
				? root(el("Status", 1) + el("Coin", users.get(p.get("uCode")).coins) + el("Fee", fee)) : status(-1);
		case "BuyPhoto" -> buyPhoto(users.get(p.get("uCode")), p.get("photoMsg"));
		case "GetComment" -> commentList(c -> c.topic.equals(p.get("code")) && c.parent == null);
		case "GetCommentCCode" -> commentList(c -> p.get("code") != null && p.get("code").equals(c.parent));
		case "AddComment" -> addComment(parse(p.get("comXml")));
		case "DeleteComment" -> deleteComment(comments.get(p.get("cCode")));
		case "GetAttentionGroup" -> list(groups.values().stream().filter(g -> g.owner.equals(p.get("uCode")))
				.map(g -> "<Group>" + el("GCode", g.code) + el("GName", g.name) + el("Count", follows(f -> f.group.equals(g.code)).count())
						+ el("CreateDate", TOPIC_TIME.format(g.created)) + "</Group>"));
		case "GetUserUserInfoByGCode" -> list(follows(f -> f.group.equals(p.get("gCode"))).map(f -> brief("UserUserInfo", users.get(f.to))));
		case "AddGroups" -> addGroup(users.get(p.get("uCode")), p.get("gName"));
		case "DelGroup" -> delGroup(p.get("uCode"), groups.get(p.get("gCode")));
		case "MoveUserToGroup" -> moveToGroup(p.get("uCode"), groups.get(p.get("gCode")), p.get("List"));
		case "AttentionOption" -> attention(users.get(p.get("pCode")), users.get(p.get("fCode")), p.get("gCode"));
		case "IsAttentionTwo" -> isAttention(p.get("pCode"), p.get("fCode"));
		case "GetUsers" -> list(users.values().stream().filter(u -> !u.code.equals(p.get("uCode")) && follow(p.get("uCode"), u.code) == null)
				.limit(10).map(u -> brief("Users", u)));
		case "SerchGetUsers" -> searchUsers(p.get("key"));
		case "GetFriendByUCode" -> page(follows(f -> f.from.equals(p.get("ucode"))).map(f -> users.get(f.to)), p.get("pageIndex"));
		case "GetUsersByUCode" -> page(follows(f -> f.to.equals(p.get("ucode"))).map(f -> users.get(f.from)), p.get("pageIndex"));
		case "GetPersonOptionCount" -> personCounts(p.get("uCode"));
		case "GetUserByName" -> login(p.get("userName")) == null ? status(-1)
				: root(el("Status", 1) + el("UCode", login(p.get("userName")).code) + el("NickName", login(p.get("userName")).nick));
		case "AddUserTags" -> users.containsKey(p.get("uCode")) && set(users.get(p.get("uCode")), "Tags", p.get("tags")) ? status(1) : status(-1);
		default -> {
			System.out.println("[mainportal] unknown endpoint " + name);
			yield status(-1);
		}
		};
	}

	// ---- account and profile ----

	private String checkLogin(String name, String pwd) {
		User u = login(name);
		if (u == null)
			return status(-10);
		if (!u.pwd.equals(pwd))
			return status(-11);
		return root(el("Status", 1) + el("Ucode", u.code) + el("NickName", u.nick));
	}

	private User login(String name) {
		if (name == null || name.isEmpty())
			return null;
		return users.values().stream().filter(u -> name.equals(u.userName) || name.equals(u.phone) || name.equals(u.mail))
				.findFirst().orElse(null);
	}

	private String register(Element xml) {
		String name = text(xml, "UserName"), pwd = text(xml, "Passwords");
		if (name == null || name.isEmpty() || pwd == null || pwd.isEmpty())
			return status(-2);
		if (login(name) != null)
			return status(-10);
		newUser(null, name, pwd);
		return status(1);
	}

	private User newUser(String code, String name, String pwd) {
		User u = new User();
		u.code = claim(code, "u");
		u.userName = name;
		u.phone = name;
		u.nick = name;
		u.pwd = pwd;
		u.coins = startCoins;
		users.put(u.code, u);
		addGroup(u, DEFAULT_GROUP);
		Album a = new Album();
		a.code = claim(null, "a");
		a.owner = u.code;
		a.name = DEFAULT_ALBUM;
		albums.put(a.code, a);
		return u;
	}

	/** Sets one profile field by its XML name; false if the name is no profile field. */
	private boolean set(User u, String key, String v) {
		switch (key.toLowerCase()) {
		case "username" -> u.userName = v;
		case "passwords", "password" -> u.pwd = v;
		case "nickname" -> u.nick = v;
		case "truename" -> u.trueName = v;
		case "sex" -> u.sex = v;
		case "birthday" -> u.birthday = v;
		case "city" -> u.city = v;
		case "industry" -> u.industry = v;
		case "introduction", "signature" -> u.intro = v;
		case "telephone" -> u.phone = v;
		case "email" -> u.mail = v;
		case "qq" -> u.qq = v;
		case "userhead" -> u.head = v;
		case "coin" -> u.coins = Integer.parseInt(v);
		case "tags" -> u.tags = Stream.of(v.split(",")).map(String::trim).filter(t -> !t.isEmpty()).toList();
		default -> {
			return false;
		}
		}
		u.updated = now();
		return true;
	}

	private String sendMessage(String mobile, String content) {
		System.out.println("[mainportal] SMS to " + mobile + ": " + content);
		if (mobile != null && content != null)
			messages.put(mobile, content);
		return status(1);
	}

	private String userInfo(User u) {
		if (u == null)
			return status(-1);
		return root(el("Status", 1) + el("NickName", u.nick) + el("TrueName", u.trueName) + el("Birthday", u.birthday)
				+ el("Sex", u.sex) + el("City", u.city) + el("QQ", u.qq) + el("UserHead", u.head) + el("Telephone", u.phone)
				+ el("Email", u.mail) + el("Introduction", u.intro) + el("Industry", u.industry)
				+ el("LostUpdateDate", ISO_TIME.format(u.updated)));
	}

	private String updateUser(Element xml) {
		User u = users.get(text(xml, "UCode"));
		if (u == null)
			return status(-1);
		String nick = text(xml, "NickName"), phone = text(xml, "Telephone");
		if (nick != null && users.values().stream().anyMatch(o -> o != u && nick.equals(o.nick)))
			return status(-10);
		if (phone != null && users.values().stream().anyMatch(o -> o != u && (phone.equals(o.phone) || phone.equals(o.userName))))
			return status(-20);
		for (Node n = xml.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && !Set.of("ucode", "username", "coin", "tags").contains(n.getNodeName().toLowerCase()))
				set(u, n.getNodeName(), n.getTextContent());
		return status(1);
	}

	private String updateUserInfo(Element xml) {
		User u = users.get(text(xml, "UCode"));
		if (u == null)
			return status(-1);
		for (String f : new String[] { "Industry", "Introduction" })
			if (text(xml, f) != null)
				set(u, f, text(xml, f));
		return status(1);
	}

	private String updatePassword(User u, String oldPwd, String pwd) {
		if (u == null || pwd == null || pwd.isEmpty())
			return status(-1);
		if (!u.pwd.equals(oldPwd))
			return status(-2);
		set(u, "Passwords", pwd);
		return status(1);
	}

	private String avatarUpload(Map<String, String> p) {
		User u = users.get(p.get("uCode"));
		if (u == null)
			return status(-1);
		set(u, "UserHead", url(store(p)));
		return root(el("Msg", u.head));
	}

	private String userTags(User u) {
		if (u == null)
			return list(Stream.empty());
		return list(u.tags.stream().map(n -> tagXml(tags.entrySet().stream().filter(t -> t.getValue().equals(n))
				.map(Map.Entry::getKey).findFirst().orElse(""), n)));
	}

	private String addErrorBack(Map<String, String> p) {
		feedback.add(new String[] { p.get("errorType"), p.get("errorConetnt"), p.get("contact"), p.get("ip") });
		System.out.println("[mainportal] feedback from " + p.get("contact") + ": " + p.get("errorConetnt"));
		return status(1);
	}

	// ---- topics, photos, comments ----

	private String onlyTopic(Map<String, String> p) {
		String u = p.get("uCode");
		Predicate<Topic> f = "0".equals(p.get("isPerson")) ? t -> t.owner.equals(u) || follow(u, t.owner) != null
				: t -> t.owner.equals(u);
		return topicList(f, p.get("datetime"), 1, p.get("currentUCode"));
	}

	private String searchTopics(String key, String viewer, String page) {
		String k = key == null ? "" : key.trim().toLowerCase();
		return topicList(t -> !k.isEmpty() && Stream.of(t.title, t.mark, users.get(t.owner).nick)
				.anyMatch(s -> s != null && s.toLowerCase().contains(k)), null, parseInt(page, 1), viewer);
	}

	/** Ten live topics newest first, older than the cursor datetime if given, on the given page. */
	private String topicList(Predicate<Topic> f, String datetime, int page, String viewer) {
		LocalDateTime before;
		try {
			before = datetime == null || datetime.isEmpty() ? null : LocalDateTime.parse(datetime, TOPIC_TIME);
		} catch (RuntimeException e) {
			return list(Stream.empty());
		}
		return list(topics.values().stream().filter(t -> !t.deleted && f.test(t) && (before == null || t.created.isBefore(before)))
				.sorted(Comparator.comparing((Topic t) -> t.created).reversed()).skip((page - 1) * 10L).limit(10)
				.map(t -> topicXml(t, viewer)));
	}

	private String topicXml(Topic t, String viewer) {
		User u = users.get(t.owner);
		StringBuilder s = new StringBuilder("<Topic>").append(el("TCode", t.code)).append(el("UCode", t.owner))
				.append(el("NickName", u.nick)).append(el("UserHead", u.head)).append(el("Title", t.title)).append(el("Mark", t.mark))
				.append(el("CFrom", "Android客户端")).append(el("CreateDate", TOPIC_TIME.format(t.created))).append(el("TType", t.type))
				.append(el("Com", comments.values().stream().filter(c -> !c.deleted && c.topic.equals(t.code)).count()))
				.append(el("Good", t.likes.size())).append(el("IsGood", t.likes.contains(viewer) ? 1 : 0));
		if (t.text != null)
			s.append("<Contents><item><").append(t.type == 0 ? "Darly>" : "Discuss>").append(el("Contents", t.text))
					.append(t.type == 0 ? "</Darly>" : "</Discuss>").append("</item></Contents>");
		if (!t.photos.isEmpty()) {
			s.append("<Contents><item>");
			for (Photo ph : t.photos)
				s.append("<Photo>").append(el("PCode", ph.code)).append(el("SmallPath", url(ph.file))).append(el("ImgName", url(ph.file)))
						.append(el("IsSale", ph.sale ? "True" : "False")).append(el("IsBuyed", ph.buyers.contains(viewer) ? "True" : "False"))
						.append("</Photo>");
			s.append("</item></Contents>");
		}
		return s.append("</Topic>").toString();
	}

	private String addGood(Topic t, String user) {
		if (t == null || !users.containsKey(user))
			return status(-1);
		if (!t.likes.remove(user))
			t.likes.add(user);
		return status(1);
	}

	private String deleteTopic(Topic t) {
		if (t == null || t.deleted)
			return status(-1);
		t.deleted = true;
		return status(1);
	}

	/** Keeps the base64 file of an upload form (bytestr, fileExtension) and returns its unique name. */
	private String store(Map<String, String> p) {
		String ext = p.getOrDefault("fileExtension", "").replaceAll("[^A-Za-z0-9]", "").toLowerCase();
		String name = UUID.randomUUID().toString().replace("-", "") + "." + (ext.isEmpty() ? "jpg" : ext);
		files.put(name, Base64.getMimeDecoder().decode(p.getOrDefault("bytestr", "")));
		return name;
	}

	private String addAlbum(User u, String name) {
		if (u == null || name == null || name.isEmpty())
			return status(-1);
		if (albums.values().stream().anyMatch(a -> a.owner.equals(u.code) && a.name.equals(name)))
			return status(-10);
		Album a = new Album();
		a.code = claim(null, "a");
		a.owner = u.code;
		a.name = name;
		albums.put(a.code, a);
		return status(1);
	}

	private String addPhoto(Element xmlTopic, Element xmlPhoto) {
		User u = users.get(text(xmlTopic, "UCode"));
		if (u == null)
			return status(-1);
		Topic t = new Topic();
		t.code = claim(null, "t");
		t.owner = u.code;
		t.title = text(xmlTopic, "Title") == null ? "" : text(xmlTopic, "Title");
		t.mark = text(xmlTopic, "Mark");
		LocalDateTime time = now();
		t.created = lastTopicTime != null && !time.isAfter(lastTopicTime) ? lastTopicTime.plusSeconds(1) : time;
		lastTopicTime = t.created;
		for (Node n : elements(xmlPhoto, "Photo")) {
			String img = text((Element) n, "ImgName"), acode = text((Element) n, "ACode");
			String file = img == null ? "" : img.substring(img.lastIndexOf('/') + 1);
			if (!files.containsKey(file))
				continue;
			Photo ph = new Photo();
			ph.code = claim(null, "p");
			ph.topic = t.code;
			ph.owner = u.code;
			ph.file = file;
			ph.sale = sale;
			Album a = albums.get(acode);
			ph.album = a != null && a.owner.equals(u.code) ? a.code : albums.values().stream()
					.filter(x -> x.owner.equals(u.code) && x.name.equals(DEFAULT_ALBUM)).map(x -> x.code).findFirst().orElse(null);
			t.photos.add(ph);
			photos.put(ph.code, ph);
		}
		topics.put(t.code, t);
		return root(el("Status", 1) + el("Msg", t.code));
	}

	private String getPhotos(Topic t) {
		if (t == null)
			return list(Stream.empty());
		int[] i = { 0 };
		return list(t.photos.stream().map(ph -> "<Photo>" + el("PCode", ph.code) + el("TCode", t.code) + el("ACode", ph.album)
				+ el("ImgName", url(ph.file)) + el("IsDel", "false") + el("UpdateDate", TOPIC_TIME.format(t.created))
				+ el("SortOrder", i[0]++) + el("SmallPath", url(ph.file)) + el("UCode", ph.owner) + "</Photo>"));
	}

	private String photoExif(Photo ph) {
		byte[] data = ph == null ? null : files.get(ph.file);
		if (data == null)
			return status(-1);
		return root(new Exif(data).fields(data.length).entrySet().stream().map(e -> el(e.getKey(), e.getValue()))
				.collect(Collectors.joining()));
	}

	private String buyPhoto(User buyer, String photoMsg) {
		String file = photoMsg == null ? "" : photoMsg.substring(photoMsg.lastIndexOf('/') + 1);
		Photo ph = photos.values().stream().filter(x -> x.file.equals(file)).findFirst().orElse(null);
		if (buyer == null || ph == null)
			return status(-1);
		String msg = el("Msg", url(ph.file));
		if (ph.owner.equals(buyer.code) || ph.buyers.contains(buyer.code))
			return root(el("Status", -10) + msg);
		if (!ph.sale)
			return status(-1);
		if (buyer.coins < fee)
			return root(el("Status", -5) + msg);
		buyer.coins -= fee;
		users.get(ph.owner).coins += fee;
		ph.buyers.add(buyer.code);
		return root(el("Status", 1) + msg);
	}

	private String commentList(Predicate<Comment> f) {
		return list(comments.values().stream().filter(c -> !c.deleted && f.test(c)).map(c -> {
			User u = users.get(c.user);
			return "<Comment>" + el("CCode", c.code) + el("FCode", c.topic) + el("PCode", c.parent) + el("UCode", c.user)
					+ el("NickName", u.nick) + el("UserHead", u.head) + el("Contents", c.text) + el("CreateDate", ISO_TIME.format(c.created))
					+ (c.img == null ? "" : "<img src=\"" + esc(c.img).replace("\"", "&quot;") + "\"/>") + "</Comment>";
		}));
	}

	private String addComment(Element xml) {
		Topic t = topics.get(text(xml, "FCode"));
		String parent = text(xml, "PCode");
		if (t == null || t.deleted || !users.containsKey(text(xml, "UCode"))
				|| parent != null && (!comments.containsKey(parent) || comments.get(parent).deleted))
			return status(-1);
		Comment c = new Comment();
		c.code = claim(null, "c");
		c.topic = t.code;
		c.parent = parent;
		c.user = text(xml, "UCode");
		Element contents = (Element) elements(xml, "Contents").stream().findFirst().orElse(null);
		List<Node> p = contents == null ? List.of() : elements(contents, "p");
		c.text = !p.isEmpty() ? p.get(0).getTextContent() : contents == null ? "" : contents.getTextContent().trim();
		List<Node> img = contents == null ? List.of() : elements(contents, "img");
		c.img = img.isEmpty() ? null : ((Element) img.get(0)).getAttribute("src");
		comments.put(c.code, c);
		return status(1);
	}

	private String deleteComment(Comment c) {
		if (c == null || c.deleted)
			return status(-1);
		c.deleted = true;
		comments.values().stream().filter(r -> c.code.equals(r.parent) && !r.deleted).toList().forEach(this::deleteComment);
		return status(1);
	}

	// ---- follows and groups ----

	private Stream<Follow> follows(Predicate<Follow> f) {
		return follows.stream().filter(f);
	}

	private Follow follow(String from, String to) {
		return follows(f -> f.from.equals(from) && f.to.equals(to)).findFirst().orElse(null);
	}

	private String addGroup(User u, String name) {
		if (u == null || name == null || name.isEmpty())
			return status(-1);
		if (groups.values().stream().anyMatch(g -> g.owner.equals(u.code) && g.name.equals(name)))
			return status(-10);
		Group g = new Group();
		g.code = claim(null, "g");
		g.owner = u.code;
		g.name = name;
		groups.put(g.code, g);
		return status(1);
	}

	private String delGroup(String owner, Group g) {
		if (g == null || !g.owner.equals(owner) || g.name.equals(DEFAULT_GROUP))
			return status(-1);
		if (follows(f -> f.group.equals(g.code)).findAny().isPresent())
			return status(-10);
		groups.remove(g.code);
		return status(1);
	}

	private String moveToGroup(String owner, Group g, String list) {
		if (g == null || !g.owner.equals(owner) || list == null)
			return status(-1);
		for (String to : list.split(","))
			if (follow(owner, to.trim()) != null)
				follow(owner, to.trim()).group = g.code;
		return status(1);
	}

	private String attention(User from, User to, String gCode) {
		if (from == null || to == null || from == to)
			return status(-1);
		Follow f = follow(from.code, to.code);
		if (f != null) {
			follows.remove(f);
			return status(1);
		}
		Group g = groups.get(gCode);
		if (g == null || !g.owner.equals(from.code))
			g = groups.values().stream().filter(x -> x.owner.equals(from.code) && x.name.equals(DEFAULT_GROUP)).findFirst().get();
		if (f == null) {
			f = new Follow();
			f.from = from.code;
			f.to = to.code;
			follows.add(f);
		}
		f.group = g.code;
		return status(1);
	}

	private String isAttention(String p, String f) {
		if (p != null && p.equals(f))
			return status(10);
		boolean out = follow(p, f) != null, in = follow(f, p) != null;
		return status(out && in ? 5 : out ? 1 : 0);
	}

	private String searchUsers(String key) {
		String k = key == null ? "" : key.trim().toLowerCase();
		return list(users.values().stream().filter(u -> !k.isEmpty() && Stream.of(u.nick, u.phone, u.userName)
				.anyMatch(s -> s != null && s.toLowerCase().contains(k))).map(u -> brief("UserUserInfo", u)));
	}

	private String page(Stream<User> found, String pageIndex) {
		return list(found.skip((parseInt(pageIndex, 1) - 1) * 30L).limit(30).map(u -> brief("User", u)));
	}

	private String personCounts(String u) {
		long pics = topics.values().stream().filter(t -> !t.deleted && t.owner.equals(u)).mapToLong(t -> t.photos.size()).sum();
		long[] counts = { follows(f -> f.from.equals(u)).count(), follows(f -> f.to.equals(u)).count(), pics };
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 3; i++)
			s.append("<Option>").append(el("Type", i)).append(el("Count", counts[i])).append("</Option>");
		return list(Stream.of(s.toString()));
	}

	// ---- helpers ----

	private static String brief(String rec, User u) {
		return "<" + rec + ">" + el("UCode", u.code) + el("NickName", u.nick) + el("UserHead", u.head) + el("Introduction", u.intro) + "</" + rec + ">";
	}

	private static String tagXml(String code, String name) {
		return "<Tag>" + el("TCode", code) + el("TName", name) + "</Tag>";
	}

	private static String el(String name, Object v) {
		return v == null ? "" : "<" + name + ">" + esc(String.valueOf(v)) + "</" + name + ">";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String root(String inner) {
		return "<root>" + inner + "</root>";
	}

	private static String status(int s) {
		return root(el("Status", s));
	}

	private static String list(Stream<String> records) {
		String s = records.collect(Collectors.joining());
		return s.isEmpty() ? "<root><item/></root>" : "<root><item>" + s + "</item></root>";
	}

	private String base() {
		return "http://127.0.0.1:" + getPort();
	}

	private String url(String file) {
		return base() + "/files/" + file;
	}

	private String claim(String code, String prefix) {
		if (code == null || code.isEmpty())
			do
				code = prefix + ++nextId;
			while (usedCodes.contains(code));
		usedCodes.add(code);
		return code;
	}

	private static LocalDateTime now() {
		return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
	}

	private static int parseInt(String s, int dflt) {
		try {
			return Math.max(1, Integer.parseInt(s));
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static Element parse(String xml) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("bad XML: " + xml, e);
		}
	}

	/** Text of the first descendant element with this name, any case; null if there is none. */
	private static String text(Element e, String name) {
		List<Node> l = elements(e, name);
		return l.isEmpty() ? null : l.get(0).getTextContent();
	}

	/** Descendant elements with this name, any case, in document order. */
	private static List<Node> elements(Element e, String name) {
		List<Node> out = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) {
				if (n.getNodeName().equalsIgnoreCase(name))
					out.add(n);
				out.addAll(elements((Element) n, name));
			}
		return out;
	}

	/** Reads the EXIF tags and the size of a JPEG and gives them as the display fields of GetPhotoExif. */
	static final class Exif {
		private final byte[] b;
		private final Map<Integer, String> tags = new HashMap<>();
		private int tiff, width, height;
		private boolean little;

		Exif(byte[] data) {
			b = data;
			try {
				scan();
			} catch (RuntimeException e) {
				// not a JPEG or a broken EXIF block: keep what was read
			}
		}

		private void scan() {
			if (u8(0) != 0xFF || u8(1) != 0xD8)
				return;
			for (int p = 2; p + 4 <= b.length && u8(p) == 0xFF; p += 2 + ((u8(p + 2) << 8) | u8(p + 3))) {
				int m = u8(p + 1);
				if (m == 0xE1 && new String(b, p + 4, 4, StandardCharsets.ISO_8859_1).equals("Exif")) {
					tiff = p + 10;
					little = u8(tiff) == 'I';
					ifd(tiff + u32(tiff + 4), true);
				} else if (m >= 0xC0 && m <= 0xC3) {
					height = (u8(p + 5) << 8) | u8(p + 6);
					width = (u8(p + 7) << 8) | u8(p + 8);
					return;
				} else if (m == 0xDA)
					return;
			}
		}

		private void ifd(int at, boolean top) {
			for (int i = 0, n = u16(at); i < n; i++) {
				int e = at + 2 + i * 12, tag = u16(e), type = u16(e + 2), count = u32(e + 4);
				int size = count * (type == 3 ? 2 : type == 4 || type == 9 ? 4 : type == 5 || type == 10 ? 8 : 1);
				int v = size > 4 ? tiff + u32(e + 8) : e + 8;
				if (tag == 0x8769 && top)
					ifd(tiff + u32(e + 8), false);
				else
					tags.put(tag, switch (type) {
					case 2 -> new String(b, v, count, StandardCharsets.UTF_8).replace("\0", "").trim();
					case 3 -> String.valueOf(u16(v));
					case 4, 9 -> String.valueOf(u32(v));
					case 5, 10 -> u32(v) + "/" + u32(v + 4);
					default -> new String(b, v, Math.min(count, 4), StandardCharsets.ISO_8859_1);
					});
			}
		}

		Map<String, String> fields(int fileSize) {
			Map<String, String> f = new LinkedHashMap<>();
			String date = tags.getOrDefault(0x9003, tags.get(0x0132));
			f.put("CreateDate", date == null ? null : date.replaceFirst("^(\\d{4}):(\\d\\d):", "$1-$2-"));
			f.put("Files", (width > 0 ? width + "x" + height + " " : "") + (fileSize + 1023) / 1024 + "KB");
			f.put("Equipment", join(tags.get(0x010F), tags.get(0x0110)));
			f.put("Pattern", pick(0x8822, "未定义,手动,程序自动,光圈优先,快门优先,创意程序,运动模式,人像模式,风景模式"));
			String t = tags.get(0x829A);
			f.put("Exposure", join(t == null ? null : rat(t) < 1 ? "1/" + Math.round(1 / rat(t)) + "s" : num(t) + "s",
					tags.containsKey(0x829D) ? "f/" + num(tags.get(0x829D)) : null, tags.containsKey(0x8827) ? "ISO" + tags.get(0x8827) : null));
			f.put("FocalLength", tags.containsKey(0x920A) ? num(tags.get(0x920A)) + "mm" : null);
			f.put("FocalPlane", tags.containsKey(0xA20E) ? num(tags.get(0xA20E)) : null);
			f.put("Colour", tags.containsKey(0xA001) ? ("1".equals(tags.get(0xA001)) ? "sRGB" : "Uncalibrated") : null);
			f.put("SceneType", pick(0xA406, "标准,风景,人像,夜景"));
			f.put("Flash", tags.containsKey(0x9209) ? ((Integer.parseInt(tags.get(0x9209)) & 1) == 1 ? "闪光" : "未闪光") : null);
			f.put("Ver", tags.get(0x9000));
			return f;
		}

		private String pick(int tag, String names) {
			String[] n = names.split(",");
			int i = tags.containsKey(tag) ? Integer.parseInt(tags.get(tag)) : -1;
			return i >= 0 && i < n.length ? n[i] : null;
		}

		private static String join(String... parts) {
			StringBuilder s = new StringBuilder();
			for (String p : parts)
				if (p != null && !p.isEmpty())
					s.append(s.length() == 0 ? "" : " ").append(p);
			return s.length() == 0 ? null : s.toString();
		}

		private static double rat(String r) {
			String[] p = r.split("/");
			return Double.parseDouble(p[0]) / Double.parseDouble(p[1]);
		}

		private static String num(String r) {
			double d = rat(r);
			return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.1f", d);
		}

		private int u8(int i) {
			return b[i] & 0xFF;
		}

		private int u16(int i) {
			return little ? u8(i) | u8(i + 1) << 8 : u8(i) << 8 | u8(i + 1);
		}

		private int u32(int i) {
			return little ? u16(i) | u16(i + 2) << 16 : u16(i) << 16 | u16(i + 2);
		}
	}
}
