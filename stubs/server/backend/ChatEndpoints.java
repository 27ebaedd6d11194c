package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in, chat area: group chat rooms and their members, one-to-one conversations, the feedback
 * threads between each user and the support account (Role "3"), read state and unread counts per user
 * (sections "chatRooms", "chatMessages", "chatRead" of seed-chat.json).
 *
 * A message belongs to one conversation ("Conv"): "room:&lt;roomID&gt;", "pair:&lt;ID&gt;:&lt;ID&gt;" (the two person IDs,
 * sorted) or "feedback:&lt;userID&gt;". MessageIDs grow over all conversations; a message's BeforeMessageID is the
 * one before it in its conversation (0 for the first). "chatRead" holds per user and conversation the last
 * MessageID the user has fetched; the messages of others above it are the user's unread ones.
 */
public class ChatEndpoints
{
	/** Messages in a latest page when the request gives no PageSize. */
	static final int PAGE = 20;
	static final String[] MEDIA = {"Message", "Picture", "PictureBig", "Video", "VideoPicture", "YinPinUrl"};

	public static void register()
	{
		Backend.asmx("FunConnectionQunPersonList", ChatEndpoints::rooms);
		Backend.asmx("FunPersonsByClassID", ChatEndpoints::members);
		Backend.asmx("FunClassMessageActualTimeList2", q -> list(q, roomConv(q), true));
		Backend.asmx("FunMessageActualTimeList2", q -> list(q, otherConv(q), false));
		Backend.asmx("FunMessageToClass", q -> send(q, roomConv(q)));
		Backend.asmx("FunMessageWhoToWho", q -> send(q, otherConv(q)));
		Backend.path("/MessageToClassVideo.ashx", q -> sendVideo(q, roomConv(q)));
		Backend.path("/MessageWhoToWhoVideo.ashx", q -> sendVideo(q, otherConv(q)));
		Backend.asmx("FunFeedbackMessageActualTimeList", q -> list(q, feedbackConv(q), false));
		Backend.asmx("FunFeedbackMessageWhoToWho", q -> send(q, feedbackConv(q)));
		Backend.path("/FeedbackMessageWhoToWhoVideo.ashx", q -> sendVideo(q, feedbackConv(q)));
		Backend.asmx("FunLastConnectionPersonByUser", ChatEndpoints::feedbackUsers);
		Backend.asmx("FunFeedbackInfo", ChatEndpoints::feedbackInfo);
	}

	// ---- conversations

	public static String room(String roomId)
	{
		return "room:" + roomId;
	}

	public static String pair(String a, String b)
	{
		return a.compareTo(b) < 0 ? "pair:" + a + ":" + b : "pair:" + b + ":" + a;
	}

	public static String feedback(String userId)
	{
		return "feedback:" + userId;
	}

	static boolean support(JSONObject u)
	{
		return u.optString("Role").equals("3");
	}

	/** The group room of ClassID when the requester is a member, else null. */
	static String roomConv(Request q)
	{
		JSONObject u = q.user(), r = Store.find("chatRooms", "ID", q.get("ClassID"));
		if (u == null || r == null || !member(r, u.optString("ID")))
			return null;
		return room(r.optString("ID"));
	}

	/** The conversation with ConnectionPersonID: a person (one-to-one) or a room the requester is in. */
	static String otherConv(Request q)
	{
		JSONObject u = q.user();
		String other = q.get("ConnectionPersonID");
		if (u == null)
			return null;
		JSONObject r = Store.find("chatRooms", "ID", other);
		if (r != null)
			return member(r, u.optString("ID")) ? room(other) : null;
		if (Store.find("users", "ID", other) == null || other.equals(u.optString("ID")))
			return null;
		return pair(u.optString("ID"), other);
	}

	/** The requester's own feedback thread; for the support account the thread of ConnectionPersonID. */
	static String feedbackConv(Request q)
	{
		JSONObject u = q.user();
		if (u == null)
			return null;
		if (!support(u))
			return feedback(u.optString("ID"));
		JSONObject w = Store.find("users", "ID", q.get("ConnectionPersonID"));
		return w == null || support(w) ? null : feedback(w.optString("ID"));
	}

	static boolean member(JSONObject room, String userId)
	{
		JSONArray m = room.optJSONArray("Members");
		for (int i = 0; m != null && i < m.length(); i++)
			if (m.optString(i).equals(userId))
				return true;
		return false;
	}

	/** The messages of a conversation, oldest first. */
	public static List<JSONObject> messages(String conv)
	{
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = Store.list("chatMessages");
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject m = a.optJSONObject(i);
			if (m != null && m.optString("Conv").equals(conv))
				l.add(m);
		}
		l.sort((x, y) -> Integer.compare(x.optInt("MessageID"), y.optInt("MessageID")));
		return l;
	}

	static int lastRead(String userId, String conv)
	{
		JSONObject r = Store.map("chatRead").optJSONObject(userId);
		return r == null ? 0 : r.optInt(conv);
	}

	/** The messages of others in the conversation that the user has not fetched yet. */
	public static int unread(String userId, String conv)
	{
		int n = 0, read = lastRead(userId, conv);
		for (JSONObject m : messages(conv))
			if (m.optInt("MessageID") > read && !m.optString("From").equals(userId))
				n++;
		return n;
	}

	static void markRead(String userId, String conv, int messageId) throws Exception
	{
		JSONObject all = Store.map("chatRead");
		JSONObject r = all.optJSONObject(userId);
		if (r == null)
			all.put(userId, r = new JSONObject());
		if (messageId > r.optInt(conv))
			r.put(conv, messageId);
		if (conv.startsWith("feedback:"))
			fankui();
	}

	/** FankuiFlag (the settings badge) of every user: unread feedback, of the own thread or, for support, of all. */
	static void fankui()
	{
		JSONArray users = Store.list("users");
		for (int i = 0; i < users.length(); i++)
		{
			JSONObject u = users.optJSONObject(i);
			String id = u.optString("ID");
			int n = 0;
			if (!support(u))
				n = unread(id, feedback(id));
			else
				for (String conv : feedbackThreads())
					n += unread(id, conv);
			Store.setUnread(id, "FankuiFlag", n);
		}
	}

	/** The feedback conversations that have messages, the latest first. */
	static List<String> feedbackThreads()
	{
		List<String> l = new ArrayList<String>();
		JSONArray a = Store.list("chatMessages");
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			all.add(a.optJSONObject(i));
		all.sort((x, y) -> Integer.compare(y.optInt("MessageID"), x.optInt("MessageID")));
		for (JSONObject m : all)
			if (m.optString("Conv").startsWith("feedback:") && !l.contains(m.optString("Conv")))
				l.add(m.optString("Conv"));
		return l;
	}

	// ---- people

	/** How the app shows a person: StudentName (the child's name for a parent), the caller, the photo. */
	public static JSONObject person(JSONObject u) throws Exception
	{
		String[] cn = {"园长", "老师", "", "管理员"}, en = {"Principal", "Teacher", "Parent", "Administrator"};
		int role = Math.max(0, Math.min(3, num(u.optString("Role"))));
		JSONObject s = Store.find("students", "StudentID", u.optString("StudentID"));
		JSONObject p = new JSONObject();
		p.put("ID", u.optString("ID"));
		p.put("StudentName", role == 2 && s != null ? s.optString("Name") : u.optString("Name"));
		p.put("UserCallcn", role == 2 ? u.optString("Caller") : cn[role]);
		p.put("UserCallen", en[role]);
		p.put("Caller", p.getString("UserCallcn"));
		p.put("Photo", u.optString("Photo"));
		return p;
	}

	static int num(String s)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	// ---- endpoints

	/** E1: the group rooms of the user with unread and message counts. */
	static Object rooms(Request q) throws Exception
	{
		JSONObject u = q.user();
		if (u == null)
			return Backend.status("1");
		JSONArray l = new JSONArray();
		JSONArray rooms = Store.list("chatRooms");
		for (int i = 0; i < rooms.length(); i++)
		{
			JSONObject r = rooms.getJSONObject(i);
			if (!member(r, u.optString("ID")))
				continue;
			String conv = room(r.optString("ID"));
			l.put(new JSONObject().put("ID", r.optString("ID")).put("Name", r.optString("Name")).put("type", "1")
					.put("IsHaveNews", String.valueOf(unread(u.optString("ID"), conv)))
					.put("MessageCount", String.valueOf(messages(conv).size())));
		}
		return Backend.status("0").put("ConnectionModelList", l);
	}

	/** E2: the members of a group room. */
	static Object members(Request q) throws Exception
	{
		if (roomConv(q) == null)
			return Backend.status("1");
		JSONArray m = Store.find("chatRooms", "ID", q.get("ClassID")).getJSONArray("Members");
		JSONArray l = new JSONArray();
		for (int i = 0; i < m.length(); i++)
		{
			JSONObject u = Store.find("users", "ID", m.optString(i));
			if (u != null)
				l.put(person(u));
		}
		return Backend.status("0").put("PersionModelList", l);
	}

	/**
	 * E3/E6: a page of a conversation, the newest first. Operate "up": the PageSize messages up to MessageID
	 * (older ones); otherwise the latest page, which marks the conversation read for the requester.
	 */
	static Object list(Request q, String conv, boolean group) throws Exception
	{
		if (conv == null)
			return Backend.status("1");
		String me = q.user().optString("ID");
		List<JSONObject> all = messages(conv);
		int size = q.get("PageSize").isEmpty() ? PAGE : num(q.get("PageSize"));
		int end = all.size();
		if (q.get("Operate").equals("up"))
			for (end = 0; end < all.size() && all.get(end).optInt("MessageID") <= num(q.get("MessageID")); end++)
				;
		else if (end > 0)
			markRead(me, conv, all.get(end - 1).optInt("MessageID"));
		String id = group ? "PersonID" : "ConnectionPersonID", pic = group ? "PersonPicture" : "ConnectionPersonPicture";
		JSONArray l = new JSONArray();
		for (int i = end - 1; i >= Math.max(0, end - size); i--)
		{
			JSONObject m = all.get(i);
			JSONObject u = Store.find("users", "ID", m.optString("From"));
			JSONObject p = person(u);
			JSONObject o = new JSONObject();
			o.put("MessageID", m.optInt("MessageID"));
			o.put("BeforeMessageID", i == 0 ? 0 : all.get(i - 1).optInt("MessageID"));
			o.put("UserName", u.optString("Name"));
			o.put("UserNameS", u.optString("Role").equals("2") ? p.getString("StudentName") : "");
			o.put("UserCallcn", p.getString("UserCallcn"));
			o.put("UserCallen", p.getString("UserCallen"));
			o.put(id, num(u.optString("ID")));
			o.put("Small" + pic, u.optString("Photo"));
			o.put("Big" + pic, u.optString("BigPhoto"));
			o.put("MessageTime", m.optString("MessageTime"));
			o.put("Type", m.optInt("Type"));
			for (String k : MEDIA)
				o.put(k, m.optString(k));
			l.put(o);
		}
		return Backend.status("0").put(group ? "ClassMessageModeList" : "MessageModeList", l);
	}

	/** Appends a message from the requester to the conversation (read by the sender); its MessageID. */
	static int append(Request q, String conv, int type, JSONObject media) throws Exception
	{
		String me = q.user().optString("ID");
		int id = Integer.parseInt(Store.newId());
		JSONObject m = new JSONObject().put("MessageID", id).put("Conv", conv).put("From", me).put("Type", type)
				.put("MessageTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		for (String k : MEDIA)
			m.put(k, media.optString(k));
		Store.list("chatMessages").put(m);
		markRead(me, conv, id);
		return id;
	}

	/** E4/E7: a form post; the files come base64-encoded. XML answer, Status "0" when stored. */
	static Object send(Request q, String conv) throws Exception
	{
		int type = num(q.get("MessageType"));
		if (conv == null || type < 1 || type > 4)
			return upload("1", "发送失败");
		String ext = q.get("Suffix").isEmpty() ? "dat" : q.get("Suffix");
		JSONObject media = new JSONObject();
		if (type == 1)
		{
			String url = Store.putBase64(q.get("PictureString"), ext);
			media.put("Picture", url).put("PictureBig", url);
		}
		else if (type == 2)
			media.put("Message", q.get("Message"));
		else if (type == 3)
			media.put("Video", Store.putBase64(q.get("VideoString"), ext))
					.put("VideoPicture", Store.putBase64(q.get("VideoPicture"), "png"));
		else
			media.put("YinPinUrl", Store.putBase64(q.get("YinPinString"), ext));
		append(q, conv, type, media);
		return upload("0", "发送成功");
	}

	static Backend.Reply upload(String status, String msg)
	{
		return Backend.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<UploadModel xmlns=\"http://tempuri.org/\"><Status>"
				+ status + "</Status><msg>" + msg + "</msg></UploadModel>");
	}

	/** E5/E8: a multipart post of the video ("filevideo") and its thumbnail ("fileimage"); a video message. */
	static Object sendVideo(Request q, String conv) throws Exception
	{
		byte[] video = q.files.get("filevideo"), image = q.files.get("fileimage");
		if (conv == null || video == null)
			return null;
		String name = q.fileNames.get("filevideo");
		JSONObject media = new JSONObject().put("Video", Store.putFile(video, name.substring(name.lastIndexOf('.') + 1)))
				.put("VideoPicture", image == null ? "" : Store.putFile(image, "png"));
		return Backend.status("0").put("MessageID", append(q, conv, 3, media));
	}

	/** E9: for the support account, the users with a feedback thread, the latest first. */
	static Object feedbackUsers(Request q) throws Exception
	{
		JSONObject u = q.user();
		if (u == null)
			return Backend.status("1");
		JSONArray l = new JSONArray();
		for (String conv : support(u) ? feedbackThreads() : new ArrayList<String>())
		{
			JSONObject w = Store.find("users", "ID", conv.substring(9));
			List<JSONObject> all = messages(conv);
			JSONObject last = all.get(all.size() - 1), p = person(w);
			String[] kind = {"", "[图片]", "", "[视频]", "[语音]"}, kinden = {"", "[Picture]", "", "[Video]", "[Voice]"};
			int t = Math.max(0, Math.min(4, last.optInt("Type")));
			p.put("IsHaveNews", String.valueOf(unread(u.optString("ID"), conv)));
			p.put("MessageCount", String.valueOf(all.size()));
			p.put("LastMessagecn", t == 2 ? last.optString("Message") : kind[t]);
			p.put("LastMessageen", t == 2 ? last.optString("Message") : kinden[t]);
			p.put("LastMessage", p.getString(q.get("Language").equals("en") ? "LastMessageen" : "LastMessagecn"));
			l.put(p);
		}
		return Backend.status("0").put("PersionModelList", l);
	}

	/** E10: the profile of a feedback sender. */
	static Object feedbackInfo(Request q) throws Exception
	{
		JSONObject w = Store.find("users", "ID", q.get("ConnectionPersonID"));
		if (q.user() == null || w == null)
			return new JSONObject();
		JSONObject s = Store.find("schools", "SchooleID", w.optString("SchooleID"));
		return Backend.status("0").put("UID", w.optString("UID")).put("Name", w.optString("Name"))
				.put("Role", num(w.optString("Role"))).put("SchooleName", s == null ? "" : s.optString("SchooleName"));
	}
}
