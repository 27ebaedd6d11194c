package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In-memory state of the backend stand-in: named sections (JSON arrays of records or JSON objects), loaded
 * from backend/seed.json and every backend/seed-&lt;area&gt;.json on the classpath. A section present in two
 * seeds is merged: objects key by key (nested objects too); arrays are joined, except that a record whose first field (name and
 * value, e.g. "ID":"1002") matches an existing record's first field adds its fields to that record. A seed string "png:WxH:RRGGBB" becomes the URL of
 * a plain PNG of that size and colour made at load. Stored files (uploads, seed pictures) are served back
 * by GET of the URL {@link #putFile} hands out. Per-user unread counters: {@link #unread}, {@link #addUnread}.
 * Callers inside an endpoint already hold the lock (Backend.handle synchronizes on Store.class).
 */
public class Store
{
	static final String FILES = "/files/";
	static final String HOST = "http://api.school.example";
	/** The unread counters of a user, as the Login and FUNCommonAccessProject answers name them. */
	public static final String[] UNREAD = {"TongZhiFlag", "DongTaiFlag", "KeTiFlag", "CaiDanFlag", "ZuoYeFlag",
			"YiShengFlag", "CaiPuFlag", "FukuanFlag", "RiliFlag", "GonggaoFlag", "FankuiFlag"};

	private static JSONObject data;
	private static Map<String, byte[]> files;
	private static int lastId;

	static synchronized void load()
	{
		data = new JSONObject();
		files = new HashMap<String, byte[]>();
		lastId = 100000;
		try
		{
			merge(read("backend/seed.json"));
			for (String area : Backend.AREAS)
				merge(read("backend/seed-" + area.toLowerCase() + ".json"));
			Map<String, String> made = new HashMap<String, String>();
			data = (JSONObject) pictures(data, made);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private static JSONObject read(String name) throws Exception
	{
		InputStream in = Store.class.getClassLoader().getResourceAsStream(name);
		if (in == null)
			return new JSONObject();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;)
			b.write(buf, 0, n);
		in.close();
		return new JSONObject(new String(b.toByteArray(), StandardCharsets.UTF_8));
	}

	private static void merge(JSONObject seed) throws Exception
	{
		for (Iterator<String> it = seed.keys(); it.hasNext();)
		{
			String k = it.next();
			Object v = seed.get(k), old = data.opt(k);
			if (old instanceof JSONArray && v instanceof JSONArray)
				for (int i = 0; i < ((JSONArray) v).length(); i++)
				{
					Object r = ((JSONArray) v).get(i);
					JSONObject same = r instanceof JSONObject ? same((JSONArray) old, (JSONObject) r) : null;
					if (same != null)
						fields(same, (JSONObject) r);
					else
						((JSONArray) old).put(r);
				}
			else if (old instanceof JSONObject && v instanceof JSONObject)
				fields((JSONObject) old, (JSONObject) v);
			else
				data.put(k, v);
		}
	}

	/** The record of a whose first field has the name and value of r's first field, or null. */
	private static JSONObject same(JSONArray a, JSONObject r)
	{
		Iterator<String> it = r.keys();
		if (!it.hasNext())
			return null;
		String k = it.next();
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject o = a.optJSONObject(i);
			if (o != null && o.keys().hasNext() && o.keys().next().equals(k) && o.opt(k).equals(r.opt(k)))
				return o;
		}
		return null;
	}

	private static void fields(JSONObject to, JSONObject from) throws Exception
	{
		for (Iterator<String> it = from.keys(); it.hasNext();)
		{
			String k = it.next();
			if (to.opt(k) instanceof JSONObject && from.get(k) instanceof JSONObject)
				fields(to.getJSONObject(k), from.getJSONObject(k));
			else
				to.put(k, from.get(k));
		}
	}

	private static final Pattern PNG = Pattern.compile("png:(\\d+)x(\\d+):([0-9a-fA-F]{6})");

	private static Object pictures(Object v, Map<String, String> made) throws Exception
	{
		if (v instanceof JSONObject)
		{
			JSONObject o = (JSONObject) v;
			for (Iterator<String> it = o.keys(); it.hasNext();)
			{
				String k = it.next();
				o.put(k, pictures(o.get(k), made));
			}
		}
		else if (v instanceof JSONArray)
		{
			JSONArray a = (JSONArray) v;
			for (int i = 0; i < a.length(); i++)
				a.put(i, pictures(a.get(i), made));
		}
		else if (v instanceof String)
		{
			Matcher m = PNG.matcher((String) v);
			if (m.matches())
			{
				if (!made.containsKey(v))
					made.put((String) v, putFile(png(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
							Integer.parseInt(m.group(3), 16)), "png"));
				return made.get(v);
			}
		}
		return v;
	}

	/** A plain PNG of one colour (rgb 0xRRGGBB). */
	static byte[] png(int w, int h, int rgb) throws Exception
	{
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		byte[] row = new byte[1 + 3 * w];
		for (int x = 0; x < w; x++)
		{
			row[1 + 3 * x] = (byte) (rgb >> 16);
			row[2 + 3 * x] = (byte) (rgb >> 8);
			row[3 + 3 * x] = (byte) rgb;
		}
		for (int y = 0; y < h; y++)
			z.write(row);
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] d) throws Exception
	{
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(d);
		out.write(ByteBuffer.allocate(4).putInt(d.length).array());
		out.write(t);
		out.write(d);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** A new id, unique until the next reset (above 100000: clear of the ids the seeds use). */
	public static synchronized String newId()
	{
		return String.valueOf(++lastId);
	}

	/** The array section (made empty when absent). */
	public static synchronized JSONArray list(String section)
	{
		JSONArray a = data.optJSONArray(section);
		if (a == null)
		{
			a = new JSONArray();
			put(section, a);
		}
		return a;
	}

	/** The object section (made empty when absent). */
	public static synchronized JSONObject map(String section)
	{
		JSONObject o = data.optJSONObject(section);
		if (o == null)
		{
			o = new JSONObject();
			put(section, o);
		}
		return o;
	}

	private static void put(String section, Object v)
	{
		try
		{
			data.put(section, v);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** The first record of the array section whose field key equals value, or null. */
	public static synchronized JSONObject find(String section, String key, String value)
	{
		JSONArray a = list(section);
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject o = a.optJSONObject(i);
			if (o != null && o.has(key) && o.optString(key).equals(value))
				return o;
		}
		return null;
	}

	/** Removes the records of the array section whose field key equals value; true when one was there. */
	public static synchronized boolean remove(String section, String key, String value)
	{
		JSONArray a = list(section);
		boolean found = false;
		for (int i = a.length() - 1; i >= 0; i--)
		{
			JSONObject o = a.optJSONObject(i);
			if (o != null && o.has(key) && o.optString(key).equals(value))
			{
				a.remove(i);
				found = true;
			}
		}
		return found;
	}

	/** The unread counters (ints, keys {@link #UNREAD}) of the user with this ID. */
	public static synchronized JSONObject unread(String userId)
	{
		JSONObject all = map("unread");
		JSONObject c = all.optJSONObject(userId);
		try
		{
			if (c == null)
			{
				c = new JSONObject();
				all.put(userId, c);
			}
			for (String k : UNREAD)
				if (!c.has(k))
					c.put(k, 0);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return c;
	}

	/** Adds delta (negative to take away) to a counter of the user; it never goes below 0. */
	public static synchronized void addUnread(String userId, String key, int delta)
	{
		JSONObject c = unread(userId);
		try
		{
			c.put(key, Math.max(0, c.optInt(key) + delta));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Sets a counter of the user. */
	public static synchronized void setUnread(String userId, String key, int value)
	{
		addUnread(userId, key, value - unread(userId).optInt(key));
	}

	/** Stores a file; returns the URL (http://api.school.example/files/&lt;n&gt;.&lt;ext&gt;) that serves it. */
	public static synchronized String putFile(byte[] content, String ext)
	{
		String name = newId() + "." + ext;
		files.put(name, content);
		return HOST + FILES + name;
	}

	/** Stores a base64-encoded file (as the app sends pictures); "" gives "" (nothing stored). */
	public static synchronized String putBase64(String base64, String ext)
	{
		if (base64 == null || base64.isEmpty())
			return "";
		return putFile(Base64.getMimeDecoder().decode(base64), ext);
	}

	/** The stored file of this name (the last part of its URL) as a reply, or null. */
	static synchronized Backend.Reply file(String name)
	{
		byte[] d = files.get(name);
		if (d == null)
			return null;
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
				: ext.equals("gif") ? "image/gif" : ext.equals("mp4") ? "video/mp4" : "application/octet-stream";
		return Backend.file(type, d);
	}
}
