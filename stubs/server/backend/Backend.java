package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend (the "SchoolService.asmx" web service, its .ashx handlers and its files),
 * used by the tests and the start run. It listens on 127.0.0.1:80 in the same JVM; stubs/hosts maps every
 * host name of the app to 127.0.0.1, so the app's own URLs reach it. The state is in memory ({@link Store}).
 *
 * Each area has a class backend.&lt;Area&gt;Endpoints (see AREAS) with a static register() that calls
 * {@link #asmx} (POST /SchoolService.asmx/&lt;Method&gt;) and {@link #path} (.ashx handlers, GETs).
 * An endpoint returns a JSONObject (for asmx: wrapped as {"d":{...}}; for a path: bare JSON), a
 * JSONArray (bare JSON), a {@link Reply} (xml, text, file), or null (404).
 */
public class Backend
{
	/** The areas; backend.&lt;Area&gt;Endpoints is registered and backend/seed-&lt;area&gt;.json loaded when present. */
	static final String[] AREAS = {"Start", "Account", "Notes", "Chat", "Classes", "Rest"};

	public interface Endpoint
	{
		Object answer(Request q) throws Exception;
	}

	public static class Reply
	{
		int status = 200;
		String type;
		byte[] body;

		Reply(int status, String type, byte[] body)
		{
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static final Map<String, Endpoint> asmx = new HashMap<String, Endpoint>();
	private static final Map<String, Endpoint> paths = new HashMap<String, Endpoint>();
	private static HttpServer server;

	/** Starts the server (once) with the state loaded from the seed. */
	public static synchronized void start()
	{
		if (server != null)
			return;
		try
		{
			// a server left by another class loader of this JVM (another Robolectric sandbox) gives up the port
			Object old = System.getProperties().get("backend.server");
			if (old instanceof HttpServer)
				((HttpServer) old).stop(0);
			Store.load();
			for (String area : AREAS)
			{
				try
				{
					Class.forName("backend." + area + "Endpoints").getMethod("register").invoke(null);
				}
				catch (ClassNotFoundException e)
				{
				}
			}
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			server.createContext("/", Backend::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			System.getProperties().put("backend.server", server);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Puts the state back to the seed. */
	public static void reset()
	{
		Store.load();
	}

	/** Registers POST /SchoolService.asmx/&lt;method&gt; (JSON, form-urlencoded or multipart body). */
	public static synchronized void asmx(String method, Endpoint e)
	{
		asmx.put(method, e);
	}

	/** Registers a path such as "/SchooleVersionhaifu.ashx" or "/json/splash.json" (any HTTP method, any host). */
	public static synchronized void path(String path, Endpoint e)
	{
		paths.put(path, e);
	}

	public static Reply xml(String xml)
	{
		return new Reply(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply text(String text)
	{
		return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply file(String type, byte[] data)
	{
		return new Reply(200, type, data);
	}

	/** {"Status": status}, the usual answer body of a command. */
	public static JSONObject status(String status)
	{
		JSONObject o = new JSONObject();
		try
		{
			o.put("Status", status);
		}
		catch (Exception e)
		{
		}
		return o;
	}

	static Reply reply(Request q) throws Exception
	{
		Endpoint e;
		Object a = null;
		if (q.path.startsWith("/SchoolService.asmx/") && (e = asmx.get(q.path.substring(20))) != null)
		{
			a = e.answer(q);
			if (a instanceof JSONObject)
				a = new JSONObject().put("d", a);
		}
		else if ((e = paths.get(q.path)) != null)
			a = e.answer(q);
		else if (q.path.startsWith(Store.FILES))
			a = Store.file(q.path.substring(Store.FILES.length()));
		if (a instanceof Reply)
			return (Reply) a;
		if (a instanceof JSONObject || a instanceof JSONArray)
			return new Reply(200, "application/json; charset=utf-8", a.toString().getBytes(StandardCharsets.UTF_8));
		return new Reply(404, "text/plain", "404 Not Found".getBytes(StandardCharsets.UTF_8));
	}

	static void handle(HttpExchange x)
	{
		Reply r;
		try
		{
			Request q = new Request(x);
			synchronized (Store.class)
			{
				r = reply(q);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		try
		{
			x.getResponseHeaders().set("Content-Type", r.type);
			x.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
			OutputStream out = x.getResponseBody();
			out.write(r.body);
			out.close();
		}
		catch (Exception e)
		{
		}
		x.close();
	}
}
