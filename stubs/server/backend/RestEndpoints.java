package backend;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in, report cards, attendance and the photo wall (sections "cards", "attendance", "album" of
 * seed-rest.json; the class lists and rosters are the classes area's FunClassList / FunStudentListByClassID).
 * A card: {CardID, CardName, ClassID, Author (user ID), CardString (as published), Subjects: [{SubJectID,
 * SubJectName, Skills: [{SkillName, Scores: {StudentID: stars 1-10}}]}]}; averages are computed from the scores.
 * An attendance record: one child on one day, {RecordID, StudentID, Date "yyyy-MM-dd", ComeTime / LeaveTime "HH:mm"
 * or "", HealthStatus (0 not checked, 1-3 the three states of the morning check), Remark}; month counts are
 * computed from them. An album item: {PhotoID, SchooleID, Type "P"/"V", small, big}; a seed "mp4:" big becomes a
 * stored (empty) MP4 file the first time the album is read.
 */
public class RestEndpoints
{
	public static void register()
	{
		Backend.asmx("FunSchoolCardByClass", RestEndpoints::cardList);
		Backend.asmx("FunStudentScoreByCardIDAndStudentID", RestEndpoints::studentScores);
		Backend.asmx("FunStudentAverageByCardIDAndClassID", RestEndpoints::averages);
		Backend.asmx("FunCreateSchoolCard", RestEndpoints::createCard);
		Backend.asmx("FunDelSchoolCard", RestEndpoints::deleteCard);
		Backend.asmx("FunPhotoAlbumList", RestEndpoints::album);
		Backend.path("/Card/GetClass.ashx", RestEndpoints::ksClasses);
		Backend.path("/Card/GetStudentThreeStatus.ashx", RestEndpoints::threeStatus);
		Backend.path("/Card/SetStudentThreeStatus.ashx", RestEndpoints::setThreeStatus);
		Backend.path("/Card/GetStudentStatusInfoByDay.ashx", RestEndpoints::day);
		Backend.path("/Card/GetStudentStatusInfoByMonth.ashx", RestEndpoints::month);
		Backend.path("/Card/GetStudentStatusByParent.ashx", RestEndpoints::childMonth);
		Backend.path("/Card/GetStudentStatusInfo.ashx", RestEndpoints::record);
	}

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

	static String className(String classId)
	{
		JSONObject c = Store.find("classes", "ClassID", classId);
		return c == null ? "" : c.optString("ClassName");
	}

	// ---- report cards ----

	static Object cardList(Request q) throws Exception
	{
		JSONObject u = q.user();
		if (u == null)
			return Backend.status("1");
		String classId = q.get("ClassID");
		if (classId.isEmpty())
		{
			JSONObject child = Store.find("students", "StudentID", u.optString("StudentID"));
			classId = child == null ? "" : child.optString("ClassID");
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : all("cards", "ClassID", classId))
			list.put(new JSONObject().put("CardName", c.optString("CardName")).put("CardID", c.optString("CardID")));
		int size = Integer.parseInt(q.get("PageSize").isEmpty() ? "1000" : q.get("PageSize"));
		int from = (Math.max(1, Integer.parseInt(q.get("Page").isEmpty() ? "1" : q.get("Page"))) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = from; i < list.length() && i < from + size; i++)
			page.put(list.get(i));
		return Backend.status("0").put("SchoolCardModelList", page);
	}

	static Object studentScores(Request q) throws Exception
	{
		JSONObject c = Store.find("cards", "CardID", q.get("CardID"));
		JSONObject s = Store.find("students", "StudentID", q.get("StudentID"));
		if (q.user() == null || c == null || s == null)
			return Backend.status("1");
		JSONArray subjects = new JSONArray();
		JSONArray a = c.getJSONArray("Subjects");
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject sub = a.getJSONObject(i);
			JSONArray skills = new JSONArray();
			JSONArray k = sub.getJSONArray("Skills");
			for (int j = 0; j < k.length(); j++)
				skills.put(new JSONObject().put("SkillName", k.getJSONObject(j).optString("SkillName"))
						.put("Score", String.valueOf(k.getJSONObject(j).getJSONObject("Scores").optInt(s.optString("StudentID")))));
			subjects.put(new JSONObject().put("SubJectName", sub.optString("SubJectName"))
					.put("SubJectID", sub.optString("SubJectID")).put("SkillList", skills));
		}
		return Backend.status("0").put("ClassName", className(c.optString("ClassID"))).put("StudentName", s.optString("Name"))
				.put("Photo", s.optString("Photo")).put("No", s.optString("NO")).put("SubJectList", subjects);
	}

	/** Each student's average (rounded to whole stars) over the skills of one subject. */
	static Object averages(Request q) throws Exception
	{
		if (q.user() == null)
			return Backend.status("1");
		JSONArray cards = Store.list("cards");
		for (int i = 0; i < cards.length(); i++)
		{
			JSONObject c = cards.getJSONObject(i);
			JSONArray a = c.getJSONArray("Subjects");
			for (int j = 0; j < a.length(); j++)
			{
				if (!a.getJSONObject(j).optString("SubJectID").equals(q.get("SubJectID")))
					continue;
				JSONArray skills = a.getJSONObject(j).getJSONArray("Skills");
				JSONArray list = new JSONArray();
				for (JSONObject s : all("students", "ClassID", c.optString("ClassID")))
				{
					int sum = 0, n = 0;
					for (int k = 0; k < skills.length(); k++)
					{
						JSONObject scores = skills.getJSONObject(k).getJSONObject("Scores");
						if (scores.has(s.optString("StudentID")))
						{
							sum += scores.getInt(s.optString("StudentID"));
							n++;
						}
					}
					if (n > 0)
						list.put(new JSONObject().put("StudentName", s.optString("Name"))
								.put("AverageScore", String.valueOf(Math.round((float) sum / n))));
				}
				return Backend.status("0").put("StudentAverageList", list);
			}
		}
		return Backend.status("1");
	}

	/**
	 * The subjects of a published CardString: "&lt;^&gt;subject&lt;:&gt;&lt;#&gt;" then per skill
	 * "skill&lt;&amp;&gt;sid=stars&lt;&amp;&gt;sid=stars&lt;&amp;&gt;&lt;#&gt;", a final "&lt;^&gt;".
	 */
	static JSONArray parseCard(String card) throws Exception
	{
		JSONArray subjects = new JSONArray();
		for (String part : card.split("<\\^>"))
		{
			int colon = part.indexOf("<:>");
			if (colon < 0)
				continue;
			JSONArray skills = new JSONArray();
			for (String skill : part.substring(colon + 3).split("<#>"))
			{
				if (skill.isEmpty())
					continue;
				String[] f = skill.split("<&>");
				JSONObject scores = new JSONObject();
				for (int i = 1; i < f.length; i++)
					if (f[i].contains("="))
						scores.put(f[i].substring(0, f[i].indexOf('=')), Integer.parseInt(f[i].substring(f[i].indexOf('=') + 1)));
				skills.put(new JSONObject().put("SkillName", f[0]).put("Scores", scores));
			}
			subjects.put(new JSONObject().put("SubJectID", Store.newId()).put("SubJectName", part.substring(0, colon))
					.put("Skills", skills));
		}
		return subjects;
	}

	static Object createCard(Request q) throws Exception
	{
		JSONObject u = q.user();
		if (u == null || q.get("CardName").isEmpty() || Store.find("classes", "ClassID", q.get("ClassID")) == null)
			return Backend.status("1");
		JSONArray subjects = parseCard(q.get("CardString"));
		if (subjects.length() == 0)
			return Backend.status("1");
		Store.list("cards").put(new JSONObject().put("CardID", Store.newId()).put("CardName", q.get("CardName"))
				.put("ClassID", q.get("ClassID")).put("Author", u.optString("ID")).put("CardString", q.get("CardString"))
				.put("Subjects", subjects));
		return Backend.status("0");
	}

	static Object deleteCard(Request q) throws Exception
	{
		if (q.user() == null || !Store.remove("cards", "CardID", q.get("CardID")))
			return new JSONObject().put("Status", 1);
		return new JSONObject().put("Status", 0);
	}

	// ---- photo wall ----

	static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'};

	static Object album(Request q) throws Exception
	{
		JSONObject u = q.user();
		if (u == null)
			return Backend.status("1");
		List<JSONObject> items = all("album", "SchooleID", u.optString("SchooleID"));
		int size = Integer.parseInt(q.get("PageSize").isEmpty() ? "20" : q.get("PageSize"));
		int from = (Math.max(1, Integer.parseInt(q.get("Page").isEmpty() ? "1" : q.get("Page"))) - 1) * size;
		JSONArray list = new JSONArray();
		for (int i = from; i < items.size() && i < from + size; i++)
		{
			JSONObject p = items.get(i);
			if (p.optString("big").startsWith("mp4:"))
				p.put("big", Store.putFile(MP4, "mp4"));
			list.put(new JSONObject().put("small", p.optString("small")).put("big", p.optString("big")).put("Type", p.optString("Type")));
		}
		return Backend.status("0").put("PhotoAlbumModelList", list);
	}

	// ---- attendance (.ashx, bare JSON) ----

	static String today()
	{
		return LocalDate.now().toString();
	}

	static JSONObject dayRecord(String studentId, String date)
	{
		for (JSONObject r : all("attendance", "StudentID", studentId))
			if (r.optString("Date").equals(date))
				return r;
		return null;
	}

	static int id(String s)
	{
		return Integer.parseInt(s);
	}

	static boolean teaches(JSONObject c, String userId)
	{
		JSONArray t = c.optJSONArray("TeacherIDs");
		for (int i = 0; t != null && i < t.length(); i++)
			if (t.optString(i).equals(userId))
				return true;
		return false;
	}

	/** The classes of a teacher, all classes of the school for the others. */
	static Object ksClasses(Request q) throws Exception
	{
		JSONObject u = Store.find("users", "RID", q.json.getJSONObject("GetClass").optString("RID"));
		if (u == null)
			return new JSONObject();
		JSONArray list = new JSONArray();
		for (JSONObject c : all("classes", "SchooleID", u.optString("SchooleID")))
		{
			if (u.optString("Role").equals("1") && !teaches(c, u.optString("ID")))
				continue;
			list.put(new JSONObject().put("ClassName", c.optString("ClassName")).put("ClassId", c.optString("ClassID")));
		}
		return new JSONObject().put("GetClass", list);
	}

	/** Today's arrival, departure and morning check of each child of the class. */
	static Object threeStatus(Request q) throws Exception
	{
		JSONObject p = q.json.getJSONObject("GetStudentThreeStatus");
		if (Store.find("users", "RID", p.optString("RID")) == null)
			return new JSONObject();
		JSONArray list = new JSONArray();
		for (JSONObject s : all("students", "ClassID", p.optString("ClassID")))
		{
			JSONObject r = dayRecord(s.optString("StudentID"), today());
			list.put(new JSONObject().put("StudentID", id(s.optString("StudentID"))).put("StudentName", s.optString("Name"))
					.put("StudentImg", s.optString("Photo")).put("Remark", r == null ? "" : r.optString("Remark"))
					.put("ComeTime", r != null && !r.optString("ComeTime").isEmpty())
					.put("LeaveTime", r != null && !r.optString("LeaveTime").isEmpty())
					.put("HealthStatus", r == null ? 0 : r.optInt("HealthStatus")));
		}
		return new JSONObject().put("GetStudentThreeStatus", list);
	}

	/** Category 1 arrival, 2 departure (only of a child who arrived), 3 morning check with remark; today's record. */
	static Object setThreeStatus(Request q) throws Exception
	{
		JSONObject p = q.json.getJSONObject("SetStudentThreeStatus");
		if (Store.find("users", "RID", p.optString("RID")) == null)
			return new JSONObject().put("Code", 1);
		int category = p.optInt("Category");
		String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
		JSONArray items = p.getJSONArray("Items");
		for (int i = 0; i < items.length(); i++)
		{
			JSONObject it = items.getJSONObject(i);
			String sid = String.valueOf(it.optInt("StudentID"));
			JSONObject r = dayRecord(sid, today());
			boolean set = category == 1 ? it.optBoolean("ComeFlag") : category == 2 ? it.optBoolean("LeaveFlag")
					: it.optInt("HealthStatus") != 0 || !it.optString("Remark").isEmpty();
			if (r == null && !set)
				continue;
			if (r == null)
			{
				r = new JSONObject().put("RecordID", Store.newId()).put("StudentID", sid).put("Date", today())
						.put("ComeTime", "").put("LeaveTime", "").put("HealthStatus", 0).put("Remark", "");
				Store.list("attendance").put(r);
			}
			if (category == 1)
			{
				r.put("ComeTime", !set ? "" : r.optString("ComeTime").isEmpty() ? now : r.optString("ComeTime"));
				if (!set)
					r.put("LeaveTime", "");
			}
			else if (category == 2)
				r.put("LeaveTime", !set || r.optString("ComeTime").isEmpty() ? ""
						: r.optString("LeaveTime").isEmpty() ? now : r.optString("LeaveTime"));
			else
				r.put("HealthStatus", it.optInt("HealthStatus")).put("Remark", it.optString("Remark"));
		}
		return new JSONObject().put("Code", 0);
	}

	static Object day(Request q) throws Exception
	{
		JSONObject p = q.json.getJSONObject("GetStudentStatusInfoByDay");
		List<JSONObject> students = all("students", "ClassID", p.optString("ClassID"));
		JSONArray list = new JSONArray();
		int fact = 0;
		for (JSONObject s : students)
		{
			JSONObject r = dayRecord(s.optString("StudentID"), p.optString("Date"));
			if (r != null && !r.optString("ComeTime").isEmpty())
				fact++;
			list.put(new JSONObject().put("CardID", r == null ? 0 : id(r.optString("RecordID"))).put("StudentName", s.optString("Name"))
					.put("StudentImg", s.optString("Photo")).put("ComeTime", r == null ? "" : r.optString("ComeTime"))
					.put("LeaveTime", r == null ? "" : r.optString("LeaveTime"))
					.put("HealthStatus", r == null ? 0 : r.optInt("HealthStatus")).put("Remark", r == null ? "" : r.optString("Remark")));
		}
		return new JSONObject().put("GetStudentStatusInfoByDay", new JSONObject().put("ShouldCount", students.size())
				.put("FactCount", fact).put("Items", list));
	}

	/** The records of a child in month "yyyy-MM", by date. */
	static List<JSONObject> inMonth(String studentId, String month)
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : all("attendance", "StudentID", studentId))
			if (r.optString("Date").startsWith(month + "-"))
				out.add(r);
		out.sort((a, b) -> a.optString("Date").compareTo(b.optString("Date")));
		return out;
	}

	static String yearMonth(JSONObject p)
	{
		return p.optString("Year") + "-" + (p.optString("Month").length() == 1 ? "0" : "") + p.optString("Month");
	}

	/** Per child of the class: days arrived, days left, days in each health state; Days = days with records. */
	static Object month(Request q) throws Exception
	{
		JSONObject p = q.json.getJSONObject("GetStudentStatusInfoByMonth");
		TreeSet<String> days = new TreeSet<String>();
		JSONArray list = new JSONArray();
		for (JSONObject s : all("students", "ClassID", p.optString("ClassID")))
		{
			int come = 0, leave = 0;
			int[] health = new int[4];
			for (JSONObject r : inMonth(s.optString("StudentID"), yearMonth(p)))
			{
				days.add(r.optString("Date"));
				come += r.optString("ComeTime").isEmpty() ? 0 : 1;
				leave += r.optString("LeaveTime").isEmpty() ? 0 : 1;
				health[Math.max(0, Math.min(3, r.optInt("HealthStatus")))]++;
			}
			list.put(new JSONObject().put("StudentID", id(s.optString("StudentID"))).put("StudentName", s.optString("Name"))
					.put("StudentImg", s.optString("Photo")).put("ComeCount", come).put("LeaveCount", leave)
					.put("HealthStatus1Count", health[1]).put("HealthStatus2Count", health[2]).put("HealthStatus3Count", health[3]));
		}
		return new JSONObject().put("GetStudentStatusInfoByMonth", new JSONObject().put("Days", days.size()).put("Items", list));
	}

	static Object childMonth(Request q) throws Exception
	{
		JSONObject p = q.json.getJSONObject("GetStudentStatusByParent");
		JSONObject u = Store.find("users", "RID", p.optString("RID"));
		if (u == null || u.optString("StudentID").isEmpty())
			return new JSONObject();
		JSONArray list = new JSONArray();
		for (JSONObject r : inMonth(u.optString("StudentID"), yearMonth(p)))
			list.put(new JSONObject().put("CardID", id(r.optString("RecordID"))).put("Date", r.optString("Date"))
					.put("ComeFlag", !r.optString("ComeTime").isEmpty()).put("LeaveFlag", !r.optString("LeaveTime").isEmpty())
					.put("HealthStatus", r.optInt("HealthStatus")));
		return new JSONObject().put("GetStudentStatusByParent", new JSONObject().put("DaysOfMonth", list.length()).put("Items", list));
	}

	static Object record(Request q) throws Exception
	{
		JSONObject r = Store.find("attendance", "RecordID", q.json.getJSONObject("GetStudentStatusInfo").optString("CardID"));
		if (r == null)
			return new JSONObject();
		JSONObject s = Store.find("students", "StudentID", r.optString("StudentID"));
		return new JSONObject().put("GetStudentStatusInfo", new JSONObject().put("StudentName", s == null ? "" : s.optString("Name"))
				.put("StudentImg", s == null ? "" : s.optString("Photo")).put("ComeTime", r.optString("ComeTime"))
				.put("LeaveTime", r.optString("LeaveTime")).put("HealthStatus", r.optInt("HealthStatus")).put("Remark", r.optString("Remark")));
	}
}
