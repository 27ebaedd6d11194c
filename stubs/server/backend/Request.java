package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * One request to the backend stand-in, parsed: the query, a JSON body, a form-urlencoded body, or a
 * multipart body (text fields in {@link #form}, file parts in {@link #files} by field name).
 */
public class Request
{
	public final String method, path, host;
	public final byte[] body;
	public final Map<String, String> query = new HashMap<String, String>();
	public JSONObject json;
	public final Map<String, String> form = new HashMap<String, String>();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	public final Map<String, String> fileNames = new HashMap<String, String>();

	Request(HttpExchange x) throws Exception
	{
		method = x.getRequestMethod();
		path = x.getRequestURI().getPath().replaceAll("/+", "/");
		host = String.valueOf(x.getRequestHeaders().getFirst("Host"));
		parse(query, x.getRequestURI().getRawQuery());
		InputStream in = x.getRequestBody();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;)
			b.write(buf, 0, n);
		body = b.toByteArray();
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (type.startsWith("multipart/"))
			multipart(x.getRequestHeaders().getFirst("Content-Type"));
		else if (!text.isEmpty() && (type.contains("json") || text.startsWith("{")))
			json = new JSONObject(text);
		else if (type.contains("x-www-form-urlencoded"))
			parse(form, text);
	}

	/** A parameter from the JSON body, the form or the query; "" when absent. */
	public String get(String name)
	{
		if (json != null && json.has(name))
			return json.optString(name);
		if (form.containsKey(name))
			return form.get(name);
		if (query.containsKey(name))
			return query.get(name);
		return "";
	}

	/** The user whose RID the request carries, or null. */
	public JSONObject user()
	{
		return Store.find("users", "RID", get("RID"));
	}

	private static void parse(Map<String, String> m, String s) throws Exception
	{
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&"))
		{
			int i = kv.indexOf('=');
			if (i < 0)
				m.put(URLDecoder.decode(kv, "UTF-8"), "");
			else
				m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private void multipart(String type)
	{
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!bm.find())
			return;
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String[] parts = all.split(Pattern.quote("--" + bm.group(1)));
		for (int i = 1; i < parts.length; i++)
		{
			String p = parts[i];
			if (p.startsWith("--"))
				break;
			if (p.startsWith("\r\n"))
				p = p.substring(2);
			int h = p.indexOf("\r\n\r\n");
			if (h < 0)
				continue;
			String head = p.substring(0, h);
			String data = p.substring(h + 4);
			if (data.endsWith("\r\n"))
				data = data.substring(0, data.length() - 2);
			Matcher nm = Pattern.compile("(?i)[\\s;:]name=\"([^\"]*)\"").matcher(head);
			Matcher fm = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
			String name = nm.find() ? nm.group(1) : "";
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			if (fm.find())
			{
				files.put(name, bytes);
				fileNames.put(name, fm.group(1));
			}
			else
				form.put(name, new String(bytes, StandardCharsets.UTF_8));
		}
	}
}
