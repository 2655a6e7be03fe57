/*
 * Sends blocking GET and POST calls to the game server and returns the answer as text, a
 * JSONObject or a JSONArray. Each call builds the absolute URL from the current environment (or
 * the system-property override), adds the cookies stored from earlier answers, and then stores the
 * cookies of the new answer. The cookie store and the environment are static, so every caller in
 * the process shares one session and one server. An unreachable server or an HTTP 401 is turned
 * into a LomServerCommunicateException, which callers can show to the player. A separate entry
 * point opens the network-timeout scene on the engine's update thread.
 */
package com.symenix.util;

import com.symenix.GameActivity;
import com.symenix.constant.LomEnv;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.engine.exception.LomServerCommunicateException.LomServerCommunicateExceptionType;
import com.symenix.scene.BaseScene;
import com.symenix.scene.NetworkTimeoutScene;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.andengine.entity.scene.Scene;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏服务器访问工具类
 * 
 * Holds the server environment and makes the blocking JSON calls. Paths such as "/mail/list" are
 * resolved against the server URL. Cookies the server sets (the session it opens at sign-in) are
 * kept and sent back on every later call, so all calls run in the player's session. Also opens the
 * network-timeout screen.
 */
public class HttpUtils {

	/**
	 * Setting (system property) that replaces the environment's server URL, e.g.
	 * "http://127.0.0.1:8888". Unset, the environment's own URL is used.
	 */
	public static final String SERVER_URL_PROPERTY = "lom.server.url";

	/**
	 * Setting (system property) that replaces the environment's chat host, e.g. "127.0.0.1".
	 */
	public static final String CHAT_HOST_PROPERTY = "lom.chat.host";

	/**
	 * The default CookieManager keeps cookies in memory and accepts them only from the host that
	 * set them. They are lost when the process ends and are shared by every request below.
	 */
	private static final CookieManager COOKIES = new CookieManager();

	/**
	 * This is volatile so that a setEnv on one thread is seen by requests already running on
	 * others. Changing it only affects URLs built afterwards.
	 */
	private static volatile LomEnv env = LomEnv.Prod;

	public static LomEnv getEnv() {
		return env;
	}

	public static void setEnv(LomEnv lomEnv) {
		env = lomEnv;
	}

	/**
	 * The server URL: the lom.server.url setting, else the current environment's.
	 */
	private static String getServerUrl() {
		return System.getProperty(SERVER_URL_PROPERTY, env.getServerUrl());
	}

	/**
	 * The chat host: the lom.chat.host setting, else the current environment's.
	 */
	public static String getChatUrl() {
		return System.getProperty(CHAT_HOST_PROPERTY, env.getChatUrl());
	}

	public static String getAbsoluteUrl(String relativeUrl) {
		return getServerUrl() + relativeUrl;
	}

	public static JSONObject getJSONFromUrl(String url) throws IOException, JSONException, LomServerCommunicateException {
		return new JSONObject(getJSONString(url));
	}

	public static JSONArray getJSONArrayFromUrl(String url) throws IOException, JSONException, LomServerCommunicateException {
		return new JSONArray(getJSONString(url));
	}

	public static String getJSONString(String url) throws IOException, LomServerCommunicateException {
		return request("GET", url, null);
	}

	/**
	 * Posts json as the request body (application/json) and returns the answer's text.
	 */
	public static String postJSONString(String url, String json) throws IOException, LomServerCommunicateException {
		return request("POST", url, json);
	}

	/**
	 * A server that can't be reached, or doesn't answer in time, gives a NetworkError; an HTTP 401
	 * (the session is gone) a SessionExpired. Any other answer but 2xx is an IOException.
	 */
	private static String request(String method, String url, String body) throws IOException, LomServerCommunicateException {
		// A malformed result throws MalformedURLException, an IOException, before any connection
		// is opened.
		final URL absoluteUrl = new URL(getAbsoluteUrl(url));
		final URI uri;
		try {
			// The URI form is the key the cookie store uses for both reading and writing cookies.
			uri = absoluteUrl.toURI();
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) absoluteUrl.openConnection();
			// Connecting may take up to 5 seconds and each read may wait up to 30. When either
			// runs out, a SocketTimeoutException is raised, and the catch below turns it into
			// NetworkError.
			connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(5));
			connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(30));
			connection.setRequestMethod(method);
			// The cookie store answers with a header map; only its "Cookie" entry is used, and it
			// may be missing when nothing was stored yet.
			final List<String> cookies = COOKIES.get(uri, Collections.<String, List<String>>emptyMap()).get("Cookie");
			if (cookies != null && !cookies.isEmpty()) {
				connection.setRequestProperty("Cookie", join(cookies));
			}
			if (body != null) {
				// Output must be enabled before getOutputStream. The stream is closed before
				// getResponseCode so that the whole body is sent first.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				final OutputStream output = connection.getOutputStream();
				output.write(body.getBytes(StandardCharsets.UTF_8));
				output.close();
			}
			final int code = connection.getResponseCode();
			// Cookies are stored before the status checks, so a Set-Cookie on a 401 or an error
			// answer is still kept.
			COOKIES.put(uri, connection.getHeaderFields());
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
				throw new LomServerCommunicateException(LomServerCommunicateExceptionType.SessionExpired);
			}
			// Integer division keeps only the class of the status. 200 and 204 give 2 and are
			// read; 404 gives 4, and 500 gives 5, and both throw.
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			return read(connection.getInputStream());
		} catch (SocketException | SocketTimeoutException | UnknownHostException e) {
			throw new LomServerCommunicateException(e, LomServerCommunicateExceptionType.NetworkError);
		} finally {
			if (connection != null) {
				// The finally block runs after read has returned, so the body is fully read before
				// the connection is released.
				connection.disconnect();
			}
		}
	}

	/**
	 * This builds one Cookie header value, e.g. ["a=1", "b=2"] gives "a=1; b=2". The caller never
	 * passes an empty list.
	 */
	private static String join(List<String> values) {
		final StringBuilder joined = new StringBuilder();
		for (String value : values) {
			if (joined.length() > 0) {
				joined.append("; ");
			}
			joined.append(value);
		}
		return joined.toString();
	}

	/**
	 * The whole body is held in memory and decoded as UTF-8 whatever charset the answer names. The
	 * stream is closed even when a read fails.
	 */
	private static String read(InputStream input) throws IOException {
		try {
			final ByteArrayOutputStream output = new ByteArrayOutputStream();
			final byte[] buf = new byte[4096];
			int num;
			while ((num = input.read(buf)) != -1) {
				output.write(buf, 0, num);
			}
			return new String(output.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			input.close();
		}
	}

	/**
	 * Opens NetworkTimeoutScene over the topmost scene. May be called from any thread: the scene is
	 * opened on the update thread.
	 */
	public static void popupNetworkTimeoutMessage() {
		final GameActivity activity = LomActivityHolder.getActivity();
		activity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				Scene parentScene = activity.getEngine().getScene();
				// This walks to the innermost child scene so the timeout screen covers whatever is
				// showing, including another child.
				while (parentScene.getChildScene() != null) {
					parentScene = parentScene.getChildScene();
				}
				// The cast requires the topmost scene to be a BaseScene. Making the scene goes
				// through the loading screen, as with any other child scene.
				ResourceManager.getInstance().setChildScene((BaseScene) parentScene, new ICreateSceneCallback<BaseScene>() {
					@Override
					public BaseScene onCallback() throws LomServerCommunicateException {
						try {
							return new NetworkTimeoutScene(activity);
						} catch (IOException e) {
							// An IOException while building the timeout scene is rethrown
							// unchecked, since the callback may only throw
							// LomServerCommunicateException.
							throw new RuntimeException(e);
						}
					}
				});
			}
		});
	}

}
