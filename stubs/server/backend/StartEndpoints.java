package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in, start area: login, push token, splash ad, banners, unread counters, version check,
 * school profile (sections "users", "students", "classes", "schools", "splash", "versions" of seed.json).
 */
public class StartEndpoints
{
	static final String[] PROFILE = {"ID", "RID", "SchooleID", "Role", "Name", "Birthday", "Gender", "Mobile",
			"Brief", "Url", "Location", "Email", "Photo", "BigPhoto", "ForVersion"};
	static final String[] PUSH = {"NoticeFlag", "DynamicFlag", "ProjectFlag", "MenuFlag", "HomeWorkFlag",
			"DoctorsFlag", "WeeklyMenuFlag"};
	static final String[] STUDENT = {"StudentID", "Name", "Birthday", "Gender", "Photo", "NO", "Brief", "Achieve",
			"Interest"};
	static final String[] SCHOOL = {"SchooleName", "SchooleAddress", "SchooleContacts", "SchooleMobile", "SchooleFax",
			"SchooleEmail", "SchooleWebSite", "SchoolePhotoBig", "SchooleDescribe"};
	static final String[] BANNERS = {"FooterPhotos", "HeadPhotos", "MiddlePhotos", "FabuPhotos"};

	public static void register()
	{
		Backend.asmx("Login", StartEndpoints::login);
		Backend.asmx("FunGetToken", StartEndpoints::token);
		Backend.path("/json/splash.json", q -> Store.map("splash"));
		Backend.asmx("GetPhotoSetting", StartEndpoints::photoSetting);
		Backend.asmx("FUNCommonAccessProject", StartEndpoints::counters);
		Backend.path("/SchooleVersionhaifu.ashx", StartEndpoints::version);
		Backend.asmx("FunSchooleInfo", StartEndpoints::schoolInfo);
	}

	static Object login(Request q) throws Exception
	{
		JSONObject u = Store.find("users", "UID", q.get("UID"));
		if (u == null || !u.optString("PWD").equals(q.get("PWD")))
			return Backend.status("1").put("msg", "用户名或密码错误");
		JSONObject d = Backend.status("0");
		for (String k : PROFILE)
			d.put(k, u.optString(k));
		for (String k : PUSH)
			d.put(k, u.optString(k, "0"));
		JSONObject c = Store.unread(u.getString("ID"));
		for (String k : Store.UNREAD)
			d.put(k, String.valueOf(c.optInt(k)));
		JSONObject v = Store.find("versions", "AppNo", q.get("AppNo"));
		d.put("IsNewVersion", v != null && older(q.get("Version"), v.optString("Version")) ? 1 : 0);
		d.put("StudentModel", studentModel(u.optString("StudentID")));
		return d;
	}

	/** The child of a parent account as Login's StudentModel, or null. */
	static Object studentModel(String studentId) throws Exception
	{
		JSONObject s = Store.find("students", "StudentID", studentId);
		if (studentId.isEmpty() || s == null)
			return JSONObject.NULL;
		JSONObject m = new JSONObject();
		for (String k : STUDENT)
			m.put(k, s.optString(k));
		JSONObject c = Store.find("classes", "ClassID", s.optString("ClassID"));
		m.put("ClassName", c == null ? s.optString("ClassName") : c.optString("ClassName"));
		return m;
	}

	static Object token(Request q) throws Exception
	{
		JSONObject u = q.user();
		if (u == null)
			return Backend.status("1");
		u.put("Token", q.get("Token"));
		return Backend.status("0");
	}

	static Object photoSetting(Request q) throws Exception
	{
		JSONObject s = Store.find("schools", "SchooleID", q.get("SchooleId"));
		if (q.user() == null || s == null)
			return new JSONObject().put("Status", 1);
		JSONObject d = new JSONObject().put("Status", 0);
		for (String k : BANNERS)
			d.put(k, s.has(k) ? s.getJSONArray(k) : new JSONArray());
		return d;
	}

	static Object counters(Request q) throws Exception
	{
		JSONObject u = q.user();
		if (u == null)
			return Backend.status("1");
		JSONObject d = Backend.status("0");
		JSONObject c = Store.unread(u.getString("ID"));
		for (String k : Store.UNREAD)
			d.put(k, String.valueOf(c.optInt(k)));
		return d;
	}

	/** Plain text: the download URL when the caller's Version is older than the newest, else "0". */
	static Object version(Request q)
	{
		JSONObject v = Store.find("versions", "AppNo", q.get("AppNo"));
		if (v != null && older(q.get("Version"), v.optString("Version")))
			return Backend.text(v.optString("Url"));
		return Backend.text("0");
	}

	/** Whether version a ("1.0") is older than b ("1.1"), part by part. */
	static boolean older(String a, String b)
	{
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++)
		{
			int m = i < x.length ? num(x[i]) : 0, n = i < y.length ? num(y[i]) : 0;
			if (m != n)
				return m < n;
		}
		return false;
	}

	private static int num(String s)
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

	static Object schoolInfo(Request q) throws Exception
	{
		JSONObject s = Store.find("schools", "SchooleID", q.get("SchooleID"));
		if (q.user() == null || s == null)
			return Backend.status("1");
		JSONObject d = Backend.status("0");
		for (String k : SCHOOL)
			d.put(k, s.optString(k));
		return d;
	}
}
