package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in, classes area: message-centre contact lists, teacher and student/parent accounts, student records,
 * payment notices and the school calendar (sections "classes", "students", "users", "payments", "calendar" of the
 * seeds).
 * A class has TeacherIDs; a student has ClassID; a parent is a user of Role "2" with StudentID and Caller ("爸爸"/"妈妈").
 * The unread counts and last messages of the contact lists come from the conversations the chat endpoints keep
 * ("chatMessages" with Conv "pair:&lt;ID&gt;:&lt;ID&gt;" or "room:&lt;ID&gt;", "chatRead": per user and conversation the last
 * MessageID fetched).
 * A payment notice has Students (its targets) and Unread (users who have not opened it, counted in FukuanFlag);
 * a calendar event has Unread (counted in RiliFlag).
 */
public class ClassesEndpoints
{
	static final Random RANDOM = new Random();

	public static void register()
	{
		Backend.asmx("FunConnectionPersonList", ClassesEndpoints::connections);
		Backend.asmx("FunConnectionPersonList2", ClassesEndpoints::connections);
		Backend.asmx("FunLastConnectionPersonByClassID", ClassesEndpoints::lastPersons);
		Backend.asmx("FunPersonByClassID", ClassesEndpoints::classParents);
		Backend.asmx("FunClassList", ClassesEndpoints::classList);
		Backend.asmx("FunStudentListByClassID", ClassesEndpoints::studentList);
		Backend.asmx("FunStudentInfo", ClassesEndpoints::studentInfo);
		Backend.asmx("FunPartentByClassID", ClassesEndpoints::parentAccounts);
		Backend.asmx("FunCreateAccountyClassID", ClassesEndpoints::createStudent);
		Backend.asmx("FunDeleteStudent", ClassesEndpoints::deleteStudent);
		Backend.asmx("FunTeacherList", ClassesEndpoints::teacherList);
		Backend.asmx("FunTeacherClassManage", ClassesEndpoints::teacherClasses);
		Backend.asmx("FunTeacherAndClassManage", ClassesEndpoints::saveTeacher);
		Backend.asmx("FunDeleteTeacher", ClassesEndpoints::deleteTeacher);
		Backend.asmx("FunPaymentList", ClassesEndpoints::paymentList);
		Backend.asmx("FunPaymentInfo", ClassesEndpoints::paymentRead);
		Backend.asmx("FunCreatePayment", ClassesEndpoints::savePayment);
		Backend.asmx("FunDeletePayment", ClassesEndpoints::deletePayment);
		Backend.asmx("FunStudentAndPayment", ClassesEndpoints::paymentTargets);
		Backend.asmx("FunSchoolCalendarList", ClassesEndpoints::calendarList);
		Backend.asmx("FunSchoolCalendarInfo", ClassesEndpoints::calendarRead);
		Backend.asmx("FunDeleteCalendar", ClassesEndpoints::deleteCalendar);
		Backend.asmx("FunCreateCalendar", ClassesEndpoints::createCalendar);
	}

	// ---- records ----

	static List<JSONObject> all(String section, String key, String value)
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = Store.list(section);
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject o = a.optJSONObject(i);
			if (o != null && o.optString(key).equals(value))
				out.add(o);
		}
		return out;
	}

	static boolean has(JSONArray a, String v)
	{
		for (int i = 0; i < a.length(); i++)
			if (a.optString(i).equals(v))
				return true;
		return false;
	}

	static void drop(JSONArray a, String v)
	{
		for (int i = a.length() - 1; i >= 0; i--)
			if (a.optString(i).equals(v))
				a.remove(i);
	}

	static JSONArray arr(JSONObject o, String key) throws Exception
	{
		if (!(o.opt(key) instanceof JSONArray))
			o.put(key, new JSONArray());
		return o.getJSONArray(key);
	}

	/** The classes a user sees: a teacher his own, a parent the child's, the others all of the school. */
	static List<JSONObject> classesOf(JSONObject u) throws Exception
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONObject child = Store.find("students", "StudentID", u.optString("StudentID"));
		for (JSONObject c : all("classes", "SchooleID", u.optString("SchooleID")))
		{
			String role = u.optString("Role");
			if (role.equals("1") ? has(arr(c, "TeacherIDs"), u.getString("ID"))
					: role.equals("2") ? child != null && child.optString("ClassID").equals(c.optString("ClassID")) : true)
				out.add(c);
		}
		return out;
	}

	static List<JSONObject> parentsOf(String studentId)
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : all("users", "StudentID", studentId))
			if (p.optString("Role").equals("2"))
				out.add(p);
		return out;
	}

	static List<JSONObject> classParents(String classId)
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject s : all("students", "ClassID", classId))
			out.addAll(parentsOf(s.optString("StudentID")));
		return out;
	}

	static JSONObject inSchool(String section, String key, String value, JSONObject u)
	{
		JSONObject o = Store.find(section, key, value);
		return o != null && o.optString("SchooleID", u.optString("SchooleID")).equals(u.optString("SchooleID")) ? o : null;
	}

	static String password()
	{
		return String.valueOf(100000 + RANDOM.nextInt(900000));
	}

	/** A new user of the school of u, signing in with UID prefix+ID and a generated password. */
	static JSONObject newUser(JSONObject u, String role, String prefix, String name) throws Exception
	{
		String id = Store.newId();
		JSONObject n = new JSONObject().put("ID", id).put("RID", "R" + id).put("UID", prefix + id).put("PWD", password())
				.put("Role", role).put("SchooleID", u.optString("SchooleID")).put("Name", name).put("Photo", "");
		Store.list("users").put(n);
		return n;
	}

	// ---- messages (kept by the chat endpoints: "chatMessages", "chatRead", "chatRooms"; see ChatEndpoints) ----

	static JSONObject last(String conv)
	{
		List<JSONObject> m = ChatEndpoints.messages(conv);
		return m.isEmpty() ? null : m.get(m.size() - 1);
	}

	static final String[] KIND_CN = {"", "[图片]", "", "[视频]", "[语音]"}, KIND_EN = {"", "[Picture]", "", "[Video]", "[Voice]"};

	static String text(JSONObject m, String[] kind)
	{
		if (m == null)
			return "";
		int t = m.optInt("Type", 2);
		return t == 2 || t < 0 || t >= kind.length ? m.optString("Message") : kind[t];
	}

	/** A contact as the person lists show it: the child's name and the caller, or the staff member's name and title. */
	static JSONObject person(JSONObject p, String me) throws Exception
	{
		JSONObject o = new JSONObject().put("ID", p.getString("ID"));
		String role = p.optString("Role");
		if (role.equals("2"))
		{
			JSONObject s = Store.find("students", "StudentID", p.optString("StudentID"));
			String caller = p.optString("Caller");
			o.put("StudentName", s == null ? p.optString("Name") : s.optString("Name")).put("Caller", caller)
					.put("UserCallcn", caller).put("UserCallen", caller.equals("妈妈") ? "Mother" : "Father");
		}
		else
			o.put("StudentName", p.optString("Name")).put("Caller", role.equals("1") ? "老师" : "园长")
					.put("UserCallcn", role.equals("1") ? "老师" : "园长").put("UserCallen", role.equals("1") ? "Teacher" : "Principal");
		String conv = ChatEndpoints.pair(me, p.getString("ID"));
		return o.put("IsHaveNews", String.valueOf(ChatEndpoints.unread(me, conv))).put("MessageCount", String.valueOf(ChatEndpoints.messages(conv).size()))
				.put("Photo", p.optString("Photo"));
	}

	// ---- message centre ----

	/**
	 * The user's classes (type "0", counting the messages with the class's parents), the staff rooms he is in (chat rooms
	 * without parents, such as "老师们") and his staff contacts (type "1").
	 */
	static Object connections(Request q) throws Exception
	{
		JSONObject u = q.user();
		if (u == null)
			return Backend.status("1");
		String me = u.getString("ID"), role = u.optString("Role");
		JSONArray list = new JSONArray();
		if (role.equals("0") || role.equals("1"))
			for (JSONObject c : classesOf(u))
			{
				int news = 0, count = 0;
				for (JSONObject p : classParents(c.optString("ClassID")))
				{
					news += ChatEndpoints.unread(me, ChatEndpoints.pair(me, p.getString("ID")));
					count += ChatEndpoints.messages(ChatEndpoints.pair(me, p.getString("ID"))).size();
				}
				String name = c.optString("ClassName");
				list.put(new JSONObject().put("ID", c.optString("ClassID")).put("Name", name).put("Namecn", name)
						.put("Nameen", name).put("type", "0").put("IsHaveNews", String.valueOf(news))
						.put("MessageCount", String.valueOf(count)).put("SmallPhoto", ""));
			}
		List<JSONObject> staff = new ArrayList<JSONObject>();
		if (role.equals("2"))
			for (JSONObject c : classesOf(u))
			{
				JSONArray ids = arr(c, "TeacherIDs");
				for (int i = 0; i < ids.length(); i++)
					if (Store.find("users", "ID", ids.getString(i)) != null)
						staff.add(Store.find("users", "ID", ids.getString(i)));
			}
		for (JSONObject p : all("users", "SchooleID", u.optString("SchooleID")))
			if (p.optString("Role").equals("0") ? !role.equals("0") : p.optString("Role").equals("1") && role.equals("0"))
				staff.add(p);
		JSONArray rooms = Store.list("chatRooms");
		for (int i = 0; i < rooms.length(); i++)
		{
			JSONObject r = rooms.getJSONObject(i);
			JSONArray m = arr(r, "Members");
			boolean staffOnly = has(m, me);
			for (int k = 0; k < m.length(); k++)
			{
				JSONObject p = Store.find("users", "ID", m.getString(k));
				staffOnly &= p == null || !p.optString("Role").equals("2");
			}
			if (staffOnly)
				list.put(contact(r.getString("ID"), r.optString("Name"), "", "room:" + r.getString("ID"), me));
		}
		for (JSONObject p : staff)
			list.put(contact(p.getString("ID"), p.optString("Name"), p.optString("Photo"), ChatEndpoints.pair(me, p.getString("ID")), me));
		return new JSONObject().put("ConnectionModelList", list);
	}

	static JSONObject contact(String id, String name, String photo, String conv, String me) throws Exception
	{
		return new JSONObject().put("ID", id).put("Name", name).put("Namecn", name).put("Nameen", name).put("type", "1")
				.put("IsHaveNews", String.valueOf(ChatEndpoints.unread(me, conv))).put("MessageCount", String.valueOf(ChatEndpoints.messages(conv).size()))
				.put("SmallPhoto", photo);
	}

	/** The conversations that have messages, newest first: with the parents of a class, or (ClassID "") with anyone. */
	static Object lastPersons(Request q) throws Exception
	{
		JSONObject u = q.user();
		if (u == null)
			return Backend.status("1");
		String me = u.getString("ID");
		List<JSONObject> people = new ArrayList<JSONObject>();
		if (q.get("ClassID").isEmpty())
		{
			for (JSONObject p : all("users", "SchooleID", u.optString("SchooleID")))
				if (!p.getString("ID").equals(me))
					people.add(p);
		}
		else
			people = classParents(q.get("ClassID"));
		List<JSONObject[]> talks = new ArrayList<JSONObject[]>();
		for (JSONObject p : people)
		{
			JSONObject l = last(ChatEndpoints.pair(me, p.getString("ID")));
			if (l != null)
				talks.add(new JSONObject[] {p, l});
		}
		talks.sort((x, y) -> Integer.compare(y[1].optInt("MessageID"), x[1].optInt("MessageID")));
		JSONArray list = new JSONArray();
		for (JSONObject[] t : talks)
			list.put(person(t[0], me).put("LastMessagecn", text(t[1], KIND_CN)).put("LastMessageen", text(t[1], KIND_EN)));
		return new JSONObject().put("PersionModelList", list);
	}

	/** Every parent account of the class. */
	static Object classParents(Request q) throws Exception
	{
		JSONObject u = q.user();
		if (u == null)
			return Backend.status("1");
		JSONArray list = new JSONArray();
		for (JSONObject p : classParents(q.get("ClassID")))
			list.put(person(p, u.getString("ID")));
		return new JSONObject().put("PersionModelList", list);
	}

	// ---- classes, students ----

	static int payCount(JSONObject pay, String classId)
	{
		int n = 0;
		if (pay != null)
			for (JSONObject s : all("students", "ClassID", classId))
				if (has(pay.optJSONArray("Students"), s.optString("StudentID")))
					n++;
		return n;
	}

	static Object classList(Request q) throws Exception
	{
		JSONObject u = q.user();
		if (u == null)
			return Backend.status("1");
		JSONObject pay = inSchool("payments", "ID", q.get("PayID"), u);
		JSONArray list = new JSONArray();
		for (JSONObject c : classesOf(u))
		{
			String id = c.optString("ClassID");
			list.put(new JSONObject().put("ClassName", c.optString("ClassName")).put("ClassID", id)
					.put("StudentsCount", String.valueOf(all("students", "ClassID", id).size()))
					.put("StudentPayCount", String.valueOf(payCount(pay, id))));
		}
		return new JSONObject().put("Class", list);
	}

	static Object studentList(Request q) throws Exception
	{
		JSONObject u = q.user();
		if (u == null)
			return Backend.status("1");
		JSONObject pay = inSchool("payments", "ID", q.get("PayID"), u);
		JSONArray list = new JSONArray();
		for (JSONObject s : all("students", "ClassID", q.get("ClassID")))
			list.put(new JSONObject().put("Name", s.optString("Name")).put("StudentID", s.optString("StudentID"))
					.put("IsHavePay", pay != null && has(pay.optJSONArray("Students"), s.optString("StudentID")) ? "0" : "1"));
		return new JSONObject().put("StudentList", list);
	}

	static final String[] INFO = {"Name", "Birthday", "Gender", "Photo", "Achieve", "NO", "Interest", "Brief"};

	static Object studentInfo(Request q) throws Exception
	{
		JSONObject s = Store.find("students", "StudentID", q.get("StudentID"));
		if (q.user() == null || s == null)
			return Backend.status("1");
		JSONObject d = Backend.status("0");
		for (String k : INFO)
			d.put(k, s.optString(k));
		JSONObject c = Store.find("classes", "ClassID", s.optString("ClassID"));
		return d.put("ClassName", c == null ? "" : c.optString("ClassName"));
	}

	/** One row per parent account of the class's students, with login and password. */
	static Object parentAccounts(Request q) throws Exception
	{
		if (q.user() == null)
			return Backend.status("1");
		JSONArray list = new JSONArray();
		for (JSONObject s : all("students", "ClassID", q.get("ClassID")))
			for (JSONObject p : parentsOf(s.optString("StudentID")))
				list.put(new JSONObject().put("StudentName", s.optString("Name")).put("StudentID", s.optString("StudentID"))
						.put("PinYin", initial(s.optString("Name"))).put("Caller", p.optString("Caller"))
						.put("UID", p.optString("UID")).put("PWD", p.optString("PWD")));
		return new JSONObject().put("PersionModelList", list);
	}

	static String initial(String name) throws Exception
	{
		if (name.isEmpty())
			return "";
		String[] py = PinyinHelper.toHanyuPinyinStringArray(name.charAt(0));
		return (py != null && py.length > 0 ? py[0].substring(0, 1) : name.substring(0, 1)).toUpperCase();
	}

	/** Adds a student to the class with a father's and a mother's account. */
	static Object createStudent(Request q) throws Exception
	{
		JSONObject u = q.user();
		String name = q.get("StudentName").trim();
		JSONObject c = u == null ? null : inSchool("classes", "ClassID", q.get("ClassID"), u);
		if (c == null || name.isEmpty())
			return Backend.status("1");
		String id = Store.newId();
		Store.list("students").put(new JSONObject().put("StudentID", id).put("Name", name).put("Birthday", "")
				.put("Gender", "0").put("Photo", "").put("NO", "").put("Brief", "").put("Achieve", "").put("Interest", "")
				.put("ClassID", c.optString("ClassID")));
		for (String caller : new String[] {"爸爸", "妈妈"})
			newUser(u, "2", "p", name + caller).put("StudentID", id).put("Caller", caller);
		return Backend.status("0");
	}

	static Object deleteStudent(Request q) throws Exception
	{
		String id = q.get("StudentID");
		if (q.user() == null || !Store.remove("students", "StudentID", id))
			return Backend.status("1");
		for (JSONObject p : parentsOf(id))
			Store.remove("users", "ID", p.getString("ID"));
		JSONArray pays = Store.list("payments");
		for (int i = 0; i < pays.length(); i++)
			drop(arr(pays.getJSONObject(i), "Students"), id);
		return Backend.status("0");
	}

	// ---- teachers ----

	static List<JSONObject> teachers(JSONObject u)
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : all("users", "SchooleID", u.optString("SchooleID")))
			if (t.optString("Role").equals("1"))
				out.add(t);
		return out;
	}

	static Object teacherList(Request q) throws Exception
	{
		JSONObject u = q.user();
		if (u == null)
			return Backend.status("1");
		JSONArray list = new JSONArray();
		for (JSONObject t : teachers(u))
			list.put(new JSONObject().put("ID", t.getString("ID")).put("Name", t.optString("Name"))
					.put("UID", t.optString("UID")).put("PWD", t.optString("PWD"))
					.put("ClassCount", String.valueOf(classesOf(t).size())));
		return new JSONObject().put("TeacherModelList", list);
	}

	/** All classes of the school, Flag "0" where the teacher teaches. */
	static Object teacherClasses(Request q) throws Exception
	{
		JSONObject u = q.user();
		if (u == null)
			return Backend.status("1");
		JSONArray list = new JSONArray();
		for (JSONObject c : all("classes", "SchooleID", u.optString("SchooleID")))
			list.put(new JSONObject().put("ClassName", c.optString("ClassName")).put("ClassID", c.optString("ClassID"))
					.put("Flag", has(arr(c, "TeacherIDs"), q.get("TeacherID")) ? "0" : "1"));
		return new JSONObject().put("TeacherClassManageLists", list);
	}

	/** Creates (TeacherID "") or renames a teacher, and sets his classes to those of StringMange ("^id^id^"). */
	static Object saveTeacher(Request q) throws Exception
	{
		JSONObject u = q.user();
		String name = q.get("TeacherName").trim();
		if (u == null || name.isEmpty())
			return Backend.status("1");
		JSONObject t;
		if (q.get("TeacherID").isEmpty())
			t = newUser(u, "1", "t", name);
		else
		{
			t = inSchool("users", "ID", q.get("TeacherID"), u);
			if (t == null || !t.optString("Role").equals("1"))
				return Backend.status("1");
			t.put("Name", name);
		}
		List<String> chosen = Arrays.asList(q.get("StringMange").split("\\^"));
		for (JSONObject c : all("classes", "SchooleID", u.optString("SchooleID")))
		{
			JSONArray ids = arr(c, "TeacherIDs");
			drop(ids, t.getString("ID"));
			if (chosen.contains(c.optString("ClassID")))
				ids.put(t.getString("ID"));
		}
		return Backend.status("0");
	}

	static Object deleteTeacher(Request q) throws Exception
	{
		JSONObject u = q.user();
		JSONObject t = u == null ? null : inSchool("users", "ID", q.get("TeacherID"), u);
		if (t == null || !t.optString("Role").equals("1"))
			return Backend.status("1");
		Store.remove("users", "ID", t.getString("ID"));
		JSONArray cs = Store.list("classes");
		for (int i = 0; i < cs.length(); i++)
			drop(arr(cs.getJSONObject(i), "TeacherIDs"), t.getString("ID"));
		return Backend.status("0");
	}

	// ---- payment notices ----

	/** Whether the user sees the notice: staff of the school all of it (a teacher when it reaches his classes), a parent when it reaches the child. */
	static boolean sees(JSONObject u, JSONObject pay) throws Exception
	{
		String role = u.optString("Role");
		if (role.equals("2"))
			return has(arr(pay, "Students"), u.optString("StudentID"));
		if (role.equals("1"))
		{
			for (JSONObject c : classesOf(u))
				if (payCount(pay, c.optString("ClassID")) > 0)
					return true;
			return false;
		}
		return true;
	}

	static Object paymentList(Request q) throws Exception
	{
		JSONObject u = q.user();
		if (u == null)
			return Backend.status("1");
		List<JSONObject> pays = all("payments", "SchooleID", u.optString("SchooleID"));
		int size = Math.max(1, num(q.get("PageSize"), 10000)), from = (Math.max(1, num(q.get("Page"), 1)) - 1) * size;
		JSONArray list = new JSONArray();
		int n = 0;
		for (int i = pays.size() - 1; i >= 0; i--)
		{
			JSONObject p = pays.get(i);
			if (!sees(u, p) || n++ < from || list.length() >= size)
				continue;
			list.put(new JSONObject().put("ID", p.optString("ID")).put("PayMentName", p.optString("PayMentName"))
					.put("Notes", p.optString("Notes")).put("StartDate", p.optString("StartDate"))
					.put("EndDate", p.optString("EndDate"))
					.put("IsHaveNews", has(arr(p, "Unread"), u.getString("ID")) ? "1" : "0"));
		}
		return new JSONObject().put("PaymentList", list);
	}

	static int num(String s, int dflt)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return dflt;
		}
	}

	/** Marks the notice read for the user. */
	static Object paymentRead(Request q) throws Exception
	{
		JSONObject u = q.user();
		JSONObject p = u == null ? null : inSchool("payments", "ID", q.get("PaymentID"), u);
		if (p == null)
			return Backend.status("1");
		read(u.getString("ID"), arr(p, "Unread"), "FukuanFlag");
		return Backend.status("0");
	}

	static void read(String userId, JSONArray unread, String counter)
	{
		if (has(unread, userId))
		{
			drop(unread, userId);
			Store.addUnread(userId, counter, -1);
		}
	}

	/** Creates (PayID "") or changes a notice; answers its ID. */
	static Object savePayment(Request q) throws Exception
	{
		JSONObject u = q.user();
		if (u == null || q.get("PaymentName").trim().isEmpty())
			return Backend.status("1");
		JSONObject p;
		if (q.get("PayID").isEmpty())
		{
			p = new JSONObject().put("ID", Store.newId()).put("SchooleID", u.optString("SchooleID"))
					.put("Students", new JSONArray()).put("Unread", new JSONArray());
			Store.list("payments").put(p);
		}
		else if ((p = inSchool("payments", "ID", q.get("PayID"), u)) == null)
			return Backend.status("1");
		p.put("PayMentName", q.get("PaymentName")).put("Notes", q.get("Notes")).put("StartDate", q.get("StartDate"))
				.put("EndDate", q.get("EndDate"));
		return Backend.status("0").put("ID", p.getString("ID"));
	}

	static Object deletePayment(Request q) throws Exception
	{
		JSONObject u = q.user();
		JSONObject p = u == null ? null : inSchool("payments", "ID", q.get("PaymentID"), u);
		if (p == null)
			return Backend.status("1");
		JSONArray unread = arr(p, "Unread");
		for (int i = 0; i < unread.length(); i++)
			Store.addUnread(unread.getString(i), "FukuanFlag", -1);
		Store.remove("payments", "ID", p.getString("ID"));
		return Backend.status("0");
	}

	/**
	 * Sets the notice's targets: ClassID "" = every student of the school; otherwise the class's students become those
	 * of PayString ("^sid^sid^", "" for none). Parents of newly reached students get it as unread.
	 */
	static Object paymentTargets(Request q) throws Exception
	{
		JSONObject u = q.user();
		JSONObject p = u == null ? null : inSchool("payments", "ID", q.get("PayID"), u);
		if (p == null)
			return Backend.status("1");
		JSONArray targets = arr(p, "Students"), unread = arr(p, "Unread");
		List<String> chosen = Arrays.asList(q.get("PayString").split("\\^"));
		List<JSONObject> students = new ArrayList<JSONObject>();
		if (q.get("ClassID").isEmpty())
			for (JSONObject c : all("classes", "SchooleID", u.optString("SchooleID")))
				students.addAll(all("students", "ClassID", c.optString("ClassID")));
		else
			students = all("students", "ClassID", q.get("ClassID"));
		for (JSONObject s : students)
		{
			String id = s.optString("StudentID");
			boolean on = q.get("ClassID").isEmpty() || chosen.contains(id);
			if (on && !has(targets, id))
			{
				targets.put(id);
				for (JSONObject parent : parentsOf(id))
					if (!has(unread, parent.getString("ID")))
					{
						unread.put(parent.getString("ID"));
						Store.addUnread(parent.getString("ID"), "FukuanFlag", 1);
					}
			}
			else if (!on && has(targets, id))
			{
				drop(targets, id);
				for (JSONObject parent : parentsOf(id))
					read(parent.getString("ID"), unread, "FukuanFlag");
			}
		}
		return Backend.status("0");
	}

	// ---- calendar ----

	static Object calendarList(Request q) throws Exception
	{
		JSONObject u = q.user();
		if (u == null)
			return Backend.status("1");
		List<JSONObject> events = new ArrayList<JSONObject>();
		for (JSONObject e : all("calendar", "SchooleID", u.optString("SchooleID")))
			if (e.optString("StartDate").startsWith(q.get("YYMM") + "-"))
				events.add(e);
		events.sort((a, b) -> a.optString("StartDate").compareTo(b.optString("StartDate")));
		JSONArray list = new JSONArray();
		for (JSONObject e : events)
			list.put(new JSONObject().put("CalendarID", e.optString("CalendarID")).put("Event", e.optString("Event"))
					.put("Detail", e.optString("Detail")).put("StartDate", e.optString("StartDate"))
					.put("IsHaveNews", has(arr(e, "Unread"), u.getString("ID")) ? "1" : "0"));
		return new JSONObject().put("calendarList", list);
	}

	static Object calendarRead(Request q) throws Exception
	{
		JSONObject u = q.user();
		JSONObject e = u == null ? null : inSchool("calendar", "CalendarID", q.get("Calendar"), u);
		if (e == null)
			return Backend.status("1");
		read(u.getString("ID"), arr(e, "Unread"), "RiliFlag");
		return Backend.status("0");
	}

	static Object deleteCalendar(Request q) throws Exception
	{
		JSONObject u = q.user();
		JSONObject e = u == null ? null : inSchool("calendar", "CalendarID", q.get("CalendarID"), u);
		if (e == null)
			return Backend.status("1");
		JSONArray unread = arr(e, "Unread");
		for (int i = 0; i < unread.length(); i++)
			Store.addUnread(unread.getString(i), "RiliFlag", -1);
		Store.remove("calendar", "CalendarID", e.getString("CalendarID"));
		return Backend.status("0");
	}

	/** Adds an event; everyone else of the school has it as unread. */
	static Object createCalendar(Request q) throws Exception
	{
		JSONObject u = q.user();
		if (u == null || q.get("Event").trim().isEmpty() || !q.get("StartDate").matches("\\d{4}-\\d{2}-\\d{2}"))
			return Backend.status("1");
		JSONArray unread = new JSONArray();
		for (JSONObject o : all("users", "SchooleID", u.optString("SchooleID")))
			if (!o.getString("ID").equals(u.getString("ID")))
			{
				unread.put(o.getString("ID"));
				Store.addUnread(o.getString("ID"), "RiliFlag", 1);
			}
		Store.list("calendar").put(new JSONObject().put("CalendarID", Store.newId()).put("SchooleID", u.optString("SchooleID"))
				.put("Event", q.get("Event")).put("Detail", q.get("Detail")).put("StartDate", q.get("StartDate"))
				.put("EndDate", q.get("EndDate")).put("Unread", unread));
		return Backend.status("0");
	}
}
