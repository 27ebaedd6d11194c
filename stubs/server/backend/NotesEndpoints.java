package backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in, notes area: the seven message categories (school notice 1, school news 2, class notice 4,
 * class news 5, urgent notice 6, weekly menu 63, doctor 64), posting (published at once for the principal, to the
 * approval queue for a teacher), approval, comments, likes, viewers and bookmarks (section "notes" of
 * seed-notes.json; users and classes of seed.json). A post is visible to the school's users, a class post only to
 * the principal, the class's teachers and the parents of its students. Publishing adds one to the category's unread
 * counter of every other user who sees the post; reading the category's newest page puts the reader's back to 0.
 * The class list (FunClassList) is the classes area's.
 */
public class NotesEndpoints
{
	static final String[] PARTENT = {"1", "2", "4", "5", "6", "63", "64"};
	static final String[] UNREAD = {"TongZhiFlag", "DongTaiFlag", "KeTiFlag", "CaiDanFlag", "ZuoYeFlag", "CaiPuFlag",
			"YiShengFlag"};
	static final String[] CREATE = {"FunCreateSchooleMessageNew2", "FunCreateSchooleDynamicNew2",
			"FunCreateSchooleProjectNew2", "FunCreateSchooleMenuNew2", "FunCreateSchooleHomeWorkNew2",
			"FunCreateSchooleWeeklyMenuNew2", "FunCreateSchooleDoctorsNew2"};
	static final String[] CALLCN = {"校长", "老师", "家长", "管理员"};
	static final String[] CALLEN = {"Principal", "Teacher", "Parent", "Administrator"};

	public static void register()
	{
		Backend.asmx("FunSchooleMessageByExamine", NotesEndpoints::list);
		Backend.asmx("FUNMessageflag3", NotesEndpoints::exists);
		for (int i = 0; i < CREATE.length; i++)
		{
			final String partent = PARTENT[i];
			Backend.asmx(CREATE[i], q -> create(q, partent, 0));
		}
		Backend.asmx("FunCreateSchooleMessageByExamine", q -> create(q, q.get("PartentId"), 1));
		Backend.path("/DynamicVideo.ashx", q -> video(q, q.get("Which"), 0));
		Backend.path("/MessageVideoByExamine.ashx", q -> video(q, q.get("PartentId"), 1));
		Backend.asmx("FunModifySchooleMessageByExamine", NotesEndpoints::modify);
		Backend.asmx("FunPrincipalMessageToExamine", NotesEndpoints::examine);
		Backend.asmx("FunDeleteSchooleArticle", NotesEndpoints::delete);
		Backend.asmx("FunSchooleCollect", NotesEndpoints::collect);
		Backend.asmx("FunSchooleCommentList2", NotesEndpoints::comments);
		Backend.asmx("FunSchooleComment", NotesEndpoints::comment);
		Backend.asmx("FunSchooleEulogy", NotesEndpoints::like);
		Backend.asmx("FunSchooleCallerList", q -> people(q, "Viewers", "CallerModeList"));
		Backend.asmx("FunSchooleEulogyList", q -> people(q, "Likes", "EulogyModeList"));
	}

	// ---- who sees what

	static int role(JSONObject u)
	{
		return u == null ? -1 : u.optInt("Role", -1);
	}

	/** Whether user u belongs to class classId (principal and administrator: every class). */
	static boolean inClass(JSONObject u, String classId)
	{
		JSONObject c = Store.find("classes", "ClassID", classId);
		if (c == null)
			return false;
		if (!c.optString("SchooleID").equals(u.optString("SchooleID")))
			return false;
		if (role(u) == 0 || role(u) == 3)
			return true;
		if (role(u) == 1)
			return contains(c.optJSONArray("TeacherIDs"), u.optString("ID"));
		JSONObject s = Store.find("students", "StudentID", u.optString("StudentID"));
		return s != null && s.optString("ClassID").equals(classId);
	}

	static boolean sees(JSONObject u, JSONObject p)
	{
		if (u == null || !u.optString("SchooleID").equals(p.optString("SchooleID")))
			return false;
		return p.optString("ClassID").isEmpty() || inClass(u, p.optString("ClassID"));
	}

	static boolean contains(JSONArray a, String v)
	{
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optString(i).equals(v))
				return true;
		return false;
	}

	static JSONObject post(String fid)
	{
		return Store.find("notes", "FID", fid);
	}

	static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static int index(String partent)
	{
		for (int i = 0; i < PARTENT.length; i++)
			if (PARTENT[i].equals(partent))
				return i;
		return -1;
	}

	/** Published: one more unread post of the category for every other user who sees it. */
	static void publish(JSONObject p) throws Exception
	{
		p.put("Flag", 0);
		int i = index(p.optString("PartentId"));
		JSONArray users = Store.list("users");
		for (int k = 0; i >= 0 && k < users.length(); k++)
		{
			JSONObject u = users.getJSONObject(k);
			if (!u.optString("ID").equals(p.optString("AuthorID")) && sees(u, p))
				Store.addUnread(u.getString("ID"), UNREAD[i], 1);
		}
	}

	// ---- answers

	static void person(JSONObject o, JSONObject u, String photo, String big) throws Exception
	{
		int r = Math.max(0, role(u));
		o.put("UserNameS", u == null ? "" : u.optString("Name"));
		o.put("UserCallcn", CALLCN[r]);
		o.put("UserCallen", CALLEN[r]);
		o.put(photo, u == null ? "" : u.optString("Photo"));
		o.put(big, u == null ? "" : u.optString("BigPhoto"));
	}

	static JSONObject user(String id)
	{
		return Store.find("users", "ID", id);
	}

	static JSONObject commentOf(JSONObject c, String nameKey) throws Exception
	{
		JSONObject u = user(c.optString("UserID"));
		JSONObject o = new JSONObject();
		o.put("HouseholderName", u == null ? "" : u.optString("Name"));
		person(o, u, "SmallPhoto", "BigPhoto");
		if (!nameKey.equals("UserNameS"))
			o.put(nameKey, o.remove("UserNameS"));
		o.put("CreatimeON", c.optString("CommentTime"));
		o.put("CommentTime", c.optString("CommentTime"));
		o.put("Type", c.optString("Type"));
		if (c.optString("Type").equals("2"))
			o.put("YinPinUrl", c.optString("YinPinUrl"));
		else
			o.put("Commentq", c.optString("Commentq"));
		return o;
	}

	static JSONObject likeOf(JSONObject l) throws Exception
	{
		JSONObject u = user(l.optString("UserID"));
		JSONObject o = new JSONObject();
		o.put("FeelLook", l.optInt("FeelLook"));
		o.put("RID", u == null ? "" : u.optString("RID"));
		o.put("SmallPhoto", u == null ? "" : u.optString("Photo"));
		o.put("BigPhoto", u == null ? "" : u.optString("BigPhoto"));
		return o;
	}

	static JSONObject likeBy(JSONObject p, String userId)
	{
		JSONArray a = p.optJSONArray("Likes");
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optJSONObject(i).optString("UserID").equals(userId))
				return a.optJSONObject(i);
		return null;
	}

	/** A post as the lists read it, seen by user me. */
	static JSONObject message(JSONObject p, JSONObject me) throws Exception
	{
		JSONObject a = user(p.optString("AuthorID"));
		JSONObject m = new JSONObject();
		m.put("FID", p.getInt("FID"));
		JSONArray likes = p.optJSONArray("Likes"), comments = p.optJSONArray("Comments");
		m.put("EulogyCount", likes == null ? 0 : likes.length());
		m.put("CallerCount", p.has("Viewers") ? p.getJSONArray("Viewers").length() : 0);
		m.put("CommentCount", String.valueOf(comments == null ? 0 : comments.length()));
		m.put("AuthorFlag", me.optString("ID").equals(p.optString("AuthorID")) ? "0" : "-1");
		m.put("CollectFlag", contains(p.optJSONArray("Collects"), me.optString("ID")) ? "0" : "-1");
		person(m, a, "AuthorPicture", "BigAuthorPicture");
		m.put("AuthorName", m.getString("UserNameS") + " (" + m.getString("UserCallcn") + ")");
		m.put("Stitle", p.optString("Stitle"));
		m.put("Slink", p.optString("Slink"));
		m.put("Type", p.optString("Type"));
		m.put("CreateTime", p.optString("CreateTime"));
		m.put("Describe", p.optString("Describe"));
		JSONArray pics = new JSONArray(), pp = p.optJSONArray("Pictures");
		for (int i = 0; pp != null && i < pp.length(); i++)
			pics.put(new JSONObject().put("NewsPicturesSmall", pp.getJSONObject(i).optString("Small"))
					.put("NewsPicturesBig", pp.getJSONObject(i).optString("Big")));
		m.put("NewsPicturesList", pics);
		if (!p.optString("Video").isEmpty())
		{
			m.put("Video", p.optString("Video"));
			m.put("VideoPicture", p.optString("VideoPicture"));
		}
		if (!p.optString("Document").isEmpty())
			m.put("Document", p.optString("Document"));
		JSONObject mine = likeBy(p, me.optString("ID"));
		m.put("EulogyFlag", mine == null ? JSONObject.NULL : (Object) (mine.optInt("FeelLook") - 1));
		JSONArray last = new JSONArray();
		for (int i = comments == null ? -1 : comments.length() - 1; i >= 0 && last.length() < 3; i--)
			last.put(commentOf(comments.getJSONObject(i), "UserNameS"));
		m.put("CommentList", last);
		JSONArray likers = new JSONArray();
		for (int i = likes == null ? -1 : likes.length() - 1; i >= 0; i--)
			likers.put(likeOf(likes.getJSONObject(i)));
		m.put("EulogyList", likers);
		m.put("Flag", p.optInt("Flag"));
		m.put("Reason", p.optString("Reason"));
		return m;
	}

	/** E1: value "2" the published posts of a category, value "1" the approval queue; newest first. */
	static Object list(Request q) throws Exception
	{
		JSONObject me = q.user();
		if (me == null)
			return new JSONObject().put("msg", "用户不存在").put("SchooleMessage", JSONObject.NULL);
		boolean queue = q.get("value").equals("1");
		String partent = q.get("PartentId"), classId = q.get("WhichClassID"), words = q.get("SchooleSearchWords");
		int size = Math.max(1, num(q.get("PageSize"), 100));
		int before = q.get("Opera").equals("up") ? num(q.get("FID"), Integer.MAX_VALUE) : Integer.MAX_VALUE;
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = Store.list("notes");
		for (int i = 0; i < all.length(); i++)
		{
			JSONObject p = all.getJSONObject(i);
			if (!p.optString("PartentId").equals(partent) || !sees(me, p))
				continue;
			if (!classId.isEmpty() && !p.optString("ClassID").equals(classId))
				continue;
			if (!words.isEmpty() && !p.optString("Describe").contains(words) && !p.optString("Stitle").contains(words))
				continue;
			if (queue ? p.optInt("Flag") == 0 || (role(me) != 0 && role(me) != 3
					&& !p.optString("AuthorID").equals(me.optString("ID"))) : p.optInt("Flag") != 0)
				continue;
			found.add(p);
		}
		found.sort((a, b) -> b.optInt("FID") - a.optInt("FID"));
		JSONArray page = new JSONArray();
		for (JSONObject p : found)
			if (p.optInt("FID") < before && page.length() < size)
				page.put(message(p, me));
		JSONObject d = new JSONObject().put("msg", "成功").put("SchooleMessage", page);
		if (!queue)
		{
			Calendar c = Calendar.getInstance();
			String month = new SimpleDateFormat("yyyy-MM").format(c.getTime());
			c.setFirstDayOfWeek(Calendar.MONDAY);
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			String week = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
			int w = 0, m = 0;
			for (JSONObject p : found)
			{
				String t = p.optString("CreateTime");
				m += t.startsWith(month) ? 1 : 0;
				w += t.compareTo(week) >= 0 ? 1 : 0;
			}
			d.put("weeknotes", String.valueOf(w)).put("monthnotes", String.valueOf(m));
			int i = index(partent);
			if (i >= 0 && q.get("FID").isEmpty() && words.isEmpty())
				Store.setUnread(me.getString("ID"), UNREAD[i], 0);
		}
		return d;
	}

	static int num(String s, int otherwise)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return otherwise;
		}
	}

	/** E2: ArticleFlag 0 while the post exists for the user, -1 once it is gone. */
	static Object exists(Request q) throws Exception
	{
		JSONObject p = post(q.get("FID"));
		return new JSONObject().put("ArticleFlag", p != null && sees(q.user(), p) ? 0 : -1);
	}

	static JSONObject newPost(JSONObject me, String partent, String classId, String toWhere) throws Exception
	{
		JSONObject p = new JSONObject();
		p.put("FID", Store.newId());
		p.put("PartentId", partent);
		p.put("SchooleID", me.optString("SchooleID"));
		p.put("AuthorID", me.optString("ID"));
		p.put("ClassID", toWhere.equals("2") ? classId : "");
		p.put("CreateTime", now());
		p.put("Flag", 1);
		p.put("Reason", "");
		p.put("Pictures", new JSONArray());
		p.put("Comments", new JSONArray());
		p.put("Likes", new JSONArray());
		p.put("Viewers", new JSONArray());
		p.put("Collects", new JSONArray());
		return p;
	}

	static String ext(String suffix, String otherwise)
	{
		return suffix == null || suffix.isEmpty() ? otherwise : suffix.toLowerCase();
	}

	/** E4 (flag 0: published) and E5 (flag 1: to the approval queue): form post, XML answer. */
	static Object create(Request q, String partent, int flag) throws Exception
	{
		JSONObject me = q.user();
		if (me == null || index(partent) < 0)
			return xml(null, null, "发布失败");
		JSONObject p = newPost(me, partent, q.get("ClassID"), q.get("ToWhere"));
		String type = q.get("MessageType");
		p.put("Type", type.isEmpty() ? "2" : type);
		p.put("Describe", q.get("Message"));
		p.put("Stitle", q.get("Stitle"));
		p.put("Slink", q.get("Slink"));
		for (int i = 1; i <= 9; i++)
		{
			String url = Store.putBase64(q.get("PictureString" + i), ext(q.get("Suffix"), "jpg"));
			if (!url.isEmpty())
				p.getJSONArray("Pictures").put(new JSONObject().put("Small", url).put("Big", url));
		}
		p.put("Video", Store.putBase64(q.get("VideoString"), ext(q.get("Suffix"), "mp4")));
		p.put("VideoPicture", picture(q.get("VideoPicture")));
		Store.list("notes").put(p);
		if (flag == 0)
			publish(p);
		return xml(p, flag == 0 ? me : null, flag == 0 ? "发布成功" : "已提交审核");
	}

	/** A base64 picture (the video's thumbnail) stored under the extension its first bytes name. */
	static String picture(String base64)
	{
		if (base64.isEmpty())
			return "";
		byte[] b = java.util.Base64.getMimeDecoder().decode(base64);
		return Store.putFile(b, b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G' ? "png" : "jpg");
	}

	/** E6, E7: the gallery video, multipart (a video part and its thumbnail, both may be named "filevideo"). */
	static Object video(Request q, String partent, int flag) throws Exception
	{
		JSONObject me = q.user();
		if (me == null || index(partent) < 0)
			return Backend.status("1");
		JSONObject p = newPost(me, partent, q.get("ClassID"), q.get("ToWhere"));
		p.put("Type", "5");
		p.put("Describe", q.get("Message"));
		p.put("Stitle", q.get("Stitle"));
		p.put("Slink", q.get("Slink"));
		p.put("Video", "");
		p.put("VideoPicture", "");
		String all = new String(q.body, StandardCharsets.ISO_8859_1);
		String boundary = all.substring(0, Math.max(0, all.indexOf("\r\n")));
		for (String part : boundary.isEmpty() ? new String[0] : all.split(java.util.regex.Pattern.quote(boundary)))
		{
			int h = part.indexOf("\r\n\r\n"), f = part.indexOf("filename=\"");
			if (h < 0 || f < 0 || f > h)
				continue;
			String name = part.substring(f + 10, part.indexOf('"', f + 10));
			String e = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
			String data = part.substring(h + 4);
			if (data.endsWith("\r\n"))
				data = data.substring(0, data.length() - 2);
			boolean image = e.matches("png|jpg|jpeg|gif|bmp");
			p.put(image ? "VideoPicture" : "Video", Store.putFile(data.getBytes(StandardCharsets.ISO_8859_1), e));
		}
		Store.list("notes").put(p);
		if (flag == 0)
			publish(p);
		return Backend.status("0");
	}

	/** E8: the author edits a queued or rejected post; it goes back to the queue. */
	static Object modify(Request q) throws Exception
	{
		JSONObject me = q.user(), p = post(q.get("MessageID"));
		if (me == null || p == null || p.optInt("Flag") == 0 || !p.optString("AuthorID").equals(me.optString("ID")))
			return xml(null, null, "修改失败");
		p.put("Describe", q.get("Describe"));
		p.put("ClassID", q.get("ToWhere").equals("2") ? q.get("ClassID") : "");
		p.put("Stitle", q.get("Stitle"));
		p.put("Slink", q.get("Slink"));
		p.put("Flag", 1);
		p.put("Reason", "");
		return xml(p, me, "已重新提交审核");
	}

	/** The create/modify answer: Status, msg and (when given a reader) the post as a MessageModel. */
	static Backend.Reply xml(JSONObject p, JSONObject me, String msg) throws Exception
	{
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ResultModel>");
		x.append("<Status>").append(p == null ? "1" : "0").append("</Status>");
		x.append("<msg>").append(esc(msg)).append("</msg>");
		if (p != null && me != null)
		{
			JSONObject m = message(p, me);
			x.append("<MessageModel>");
			for (String k : new String[] {"FID", "AuthorFlag", "AuthorName", "UserNameS", "UserCallcn", "UserCallen",
					"CreateTime", "AuthorPicture", "BigAuthorPicture", "CollectFlag", "Type", "Describe", "CallerCount",
					"CommentCount", "EulogyCount"})
				x.append('<').append(k).append('>').append(esc(m.optString(k))).append("</").append(k).append('>');
			x.append("<EulogyFlag>").append(m.isNull("EulogyFlag") ? "" : m.optString("EulogyFlag")).append("</EulogyFlag>");
			x.append("<Video>").append(esc(m.optString("Video"))).append("</Video>");
			x.append("<VideoPicture>").append(esc(m.optString("VideoPicture"))).append("</VideoPicture>");
			x.append("<NewsPicturesList>");
			JSONArray pics = m.getJSONArray("NewsPicturesList");
			for (int i = 0; i < pics.length(); i++)
				x.append("<News><NewsPicturesSmall>").append(esc(pics.getJSONObject(i).optString("NewsPicturesSmall")))
						.append("</NewsPicturesSmall><NewsPicturesBig>")
						.append(esc(pics.getJSONObject(i).optString("NewsPicturesBig"))).append("</NewsPicturesBig></News>");
			x.append("</NewsPicturesList></MessageModel>");
		}
		return Backend.xml(x.append("</ResultModel>").toString());
	}

	static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** E9: the principal approves (Status 0: published) or rejects with a reason (Status 2). */
	static Object examine(Request q) throws Exception
	{
		JSONObject me = q.user(), p = post(q.get("FID"));
		if (role(me) != 0 || p == null || p.optInt("Flag") == 0 || !sees(me, p))
			return Backend.status("-1");
		if (q.get("Status").equals("0"))
		{
			p.put("Reason", "");
			publish(p);
		}
		else
		{
			p.put("Flag", 2);
			p.put("Reason", q.get("Reason"));
		}
		return new JSONObject().put("Status", 0);
	}

	/** E10: the author (or the principal) deletes a post. */
	static Object delete(Request q) throws Exception
	{
		JSONObject me = q.user(), p = post(q.get("FID"));
		if (me == null || p == null || !(p.optString("AuthorID").equals(me.optString("ID")) || role(me) == 0))
			return new JSONObject().put("Status", -1);
		Store.remove("notes", "FID", q.get("FID"));
		return new JSONObject().put("Status", 0);
	}

	/** E11: bookmark. */
	static Object collect(Request q) throws Exception
	{
		JSONObject me = q.user(), p = post(q.get("FID"));
		if (me == null || p == null || !sees(me, p))
			return new JSONObject().put("Status", -1).put("msg", "收藏失败");
		if (contains(p.getJSONArray("Collects"), me.getString("ID")))
			return new JSONObject().put("Status", 0).put("msg", "已收藏");
		p.getJSONArray("Collects").put(me.getString("ID"));
		return new JSONObject().put("Status", 0).put("msg", "收藏成功");
	}

	/** E12: a page of the comments, newest first; opening a post this way counts its viewer. */
	static Object comments(Request q) throws Exception
	{
		JSONObject me = q.user(), p = post(q.get("FID"));
		if (me == null || p == null || !sees(me, p))
			return new JSONObject().put("CommentModeList", JSONObject.NULL).put("PageCount", "0").put("Page", "1")
					.put("CommenCount", 0);
		if (!contains(p.getJSONArray("Viewers"), me.getString("ID")))
			p.getJSONArray("Viewers").put(me.getString("ID"));
		JSONArray c = p.getJSONArray("Comments"), out = new JSONArray();
		int page = Math.max(1, num(q.get("Page"), 1)), size = Math.max(1, num(q.get("PageSize"), 10));
		for (int i = c.length() - 1 - (page - 1) * size; i >= 0 && out.length() < size; i--)
			out.put(commentOf(c.getJSONObject(i), "UserNames"));
		return new JSONObject().put("CommentModeList", out).put("PageCount", String.valueOf((c.length() + size - 1) / size))
				.put("Page", String.valueOf(page)).put("CommenCount", c.length());
	}

	/** E13: a text comment (Type 1) or a voice comment (Type 2: the recording in base64, Suffix its extension). */
	static Object comment(Request q) throws Exception
	{
		JSONObject me = q.user(), p = post(q.get("FID"));
		if (me == null || p == null || !sees(me, p))
			return new JSONObject().put("SchooleMessage", JSONObject.NULL).put("msg", "评论失败");
		JSONObject c = new JSONObject().put("UserID", me.getString("ID")).put("CommentTime", now());
		if (q.get("Type").equals("2"))
		{
			byte[] voice = java.util.Base64.getMimeDecoder().decode(q.get("Comment"));
			c.put("Type", "2").put("YinPinUrl", Store.putFile(voice, ext(q.get("Suffix"), "mp3")));
		}
		else
			c.put("Type", "1").put("Commentq", q.get("Comment"));
		p.getJSONArray("Comments").put(c);
		return new JSONObject().put("SchooleMessage", message(p, me)).put("msg", "评论成功");
	}

	/** E14: one like per user, FeelLook 1..5. */
	static Object like(Request q) throws Exception
	{
		JSONObject me = q.user(), p = post(q.get("FID"));
		int face = num(q.get("FeelLook"), 0);
		if (me == null || p == null || !sees(me, p) || face < 1 || face > 5 || likeBy(p, me.getString("ID")) != null)
			return new JSONObject().put("Status", -1);
		p.getJSONArray("Likes").put(new JSONObject().put("UserID", me.getString("ID")).put("FeelLook", face));
		return new JSONObject().put("Status", 0);
	}

	/** E15 viewers, E16 likers: a page of users (with their like face, if any). */
	static Object people(Request q, String section, String key) throws Exception
	{
		JSONObject me = q.user(), p = post(q.get("FID"));
		if (me == null || p == null || !sees(me, p))
			return new JSONObject().put(key, JSONObject.NULL).put("PageCount", "0").put("Page", "1");
		JSONArray a = p.getJSONArray(section), out = new JSONArray();
		int page = Math.max(1, num(q.get("Page"), 1)), size = Math.max(1, num(q.get("PageSize"), 100));
		for (int i = a.length() - 1 - (page - 1) * size; i >= 0 && out.length() < size; i--)
		{
			String id = a.get(i) instanceof JSONObject ? a.getJSONObject(i).optString("UserID") : a.optString(i);
			JSONObject u = user(id), o = new JSONObject();
			o.put("Name", u == null ? "" : u.optString("Name"));
			person(o, u, "SmallPhoto", "BigPhoto");
			JSONObject l = likeBy(p, id);
			if (l != null)
				o.put("FeelLook", String.valueOf(l.optInt("FeelLook")));
			out.put(o);
		}
		return new JSONObject().put(key, out).put("PageCount", String.valueOf((a.length() + size - 1) / size))
				.put("Page", String.valueOf(page));
	}
}
