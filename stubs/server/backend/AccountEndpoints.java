package backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Backend stand-in, account area: password, push switches, own and child profile, school profile edit,
 * the feedback mail, and the school's terms, help and about pages (sections "users", "students", "schools"
 * of seed.json; "pages" and "emails" of seed-account.json).
 */
public class AccountEndpoints
{
	/** FunPushOnOrOff Type -> the Login key of that switch. */
	static final String[][] PUSH_TYPES = {{"1", "NoticeFlag"}, {"2", "DynamicFlag"}, {"4", "ProjectFlag"},
			{"5", "MenuFlag"}, {"6", "HomeWorkFlag"}, {"63", "WeeklyMenuFlag"}, {"64", "DoctorsFlag"}};
	static final String[] USER_EDIT = {"Name", "Birthday", "Gender", "Mobile", "Brief", "Url", "Location", "Email"};
	/** FunStudentEdit key -> student record key (the class stays the school's). */
	static final String[][] STUDENT_EDIT = {{"StudentName", "Name"}, {"Birthday", "Birthday"}, {"Gender", "Gender"},
			{"No", "NO"}, {"Brief", "Brief"}, {"Interest", "Interest"}, {"Achieve", "Achieve"}};

	public static void register()
	{
		Backend.asmx("FunUserChangePassword", AccountEndpoints::changePassword);
		Backend.asmx("FunPushOnOrOff", AccountEndpoints::push);
		Backend.asmx("FunUserEdit", AccountEndpoints::userEdit);
		Backend.asmx("FunStudentEdit", AccountEndpoints::studentEdit);
		Backend.asmx("FunSchooleEdit", AccountEndpoints::schoolEdit);
		Backend.asmx("FunSendEmail", AccountEndpoints::sendEmail);
		Backend.path("/L.htm", q -> page(q, "L"));
		Backend.path("/how.htm", q -> page(q, "how"));
		Backend.path("/about.htm", q -> page(q, "about"));
	}

	static Object changePassword(Request q) throws Exception
	{
		JSONObject u = q.user();
		if (u == null || q.get("PWD").isEmpty())
			return Backend.status("1");
		u.put("PWD", q.get("PWD"));
		return Backend.status("0");
	}

	static Object push(Request q) throws Exception
	{
		JSONObject u = q.user();
		String v = q.get("TypeValue");
		if (u == null || !(v.equals("0") || v.equals("-1")))
			return Backend.status("1");
		for (String[] t : PUSH_TYPES)
			if (t[0].equals(q.get("Type")))
			{
				u.put(t[1], v);
				return Backend.status("0");
			}
		return Backend.status("1");
	}

	static Object userEdit(Request q) throws Exception
	{
		JSONObject u = q.user();
		if (u == null)
			return Backend.status("1").put("msg", "用户不存在");
		for (String k : USER_EDIT)
			u.put(k, q.get(k));
		String photo = Store.putBase64(q.get("PictureString"), "jpg");
		if (!photo.isEmpty())
		{
			u.put("Photo", photo);
			u.put("BigPhoto", photo);
		}
		return Backend.status("0");
	}

	static Object studentEdit(Request q) throws Exception
	{
		JSONObject u = q.user();
		JSONObject s = u == null ? null : Store.find("students", "StudentID", u.optString("StudentID"));
		if (s == null || q.get("StudentName").isEmpty())
			return Backend.status("1");
		for (String[] k : STUDENT_EDIT)
			s.put(k[1], q.get(k[0]));
		String photo = Store.putBase64(q.get("PictureString"), "jpg");
		if (!photo.isEmpty())
			s.put("Photo", photo);
		return Backend.status("0");
	}

	/** Only the school's principal (Role "0") may edit it; answers the stored school as FunSchooleInfo does. */
	static Object schoolEdit(Request q) throws Exception
	{
		JSONObject u = q.user();
		JSONObject s = Store.find("schools", "SchooleID", q.get("SchooleID"));
		if (u == null || s == null || !u.optString("Role").equals("0")
				|| !u.optString("SchooleID").equals(q.get("SchooleID")) || q.get("SchooleName").trim().isEmpty())
			return Backend.status("1");
		for (String k : StartEndpoints.SCHOOL)
			if (!k.equals("SchoolePhotoBig"))
				s.put(k, q.get(k));
		String photo = Store.putBase64(q.get("SchoolePhoto"), "jpg");
		if (!photo.isEmpty())
			s.put("SchoolePhotoBig", photo);
		return StartEndpoints.schoolInfo(q);
	}

	static Object sendEmail(Request q) throws Exception
	{
		JSONObject u = q.user();
		if (u == null || q.get("Describe").trim().isEmpty())
			return Backend.status("1");
		Store.list("emails").put(new JSONObject().put("ID", Store.newId()).put("UserID", u.getString("ID"))
				.put("From", q.get("From")).put("Title", q.get("Title")).put("Describe", q.get("Describe"))
				.put("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		return Backend.status("0");
	}

	/** The school's page of this kind; the default one (SchooleID "") when the school has none. */
	static Object page(Request q, String kind)
	{
		JSONObject p = null, fallback = null;
		for (int i = 0; i < Store.list("pages").length(); i++)
		{
			JSONObject o = Store.list("pages").optJSONObject(i);
			if (!o.optString("Page").equals(kind))
				continue;
			if (o.optString("SchooleID").equals(q.get("SchooleId")))
				p = o;
			else if (o.optString("SchooleID").isEmpty())
				fallback = o;
		}
		if (p == null)
			p = fallback;
		if (p == null)
			return null;
		String html = "<html><head><meta charset=\"utf-8\"><title>" + p.optString("Title") + "</title></head><body><h3>"
				+ p.optString("Title") + "</h3>" + p.optString("Body") + "</body></html>";
		return Backend.file("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
