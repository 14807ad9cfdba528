package org.altalin.utils;

import android.content.Context;

import com.belroria.lutu.utils.MyLog;
import com.belroria.lutu.utils.NetWorkUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

/**
 * Requests to the app's server. Port 9002 takes a query string by GET, port 9003 a JSON body by
 * POST. Every request blocks, so callers run them off the main thread (DataLoader.loadItem).
 * Each returns the reply text, or null when the request fails.
 */
public class ServerHelper {
	private static final String TAG = ServerHelper.class.getSimpleName();

	public static final String HOST = "if.server.example";
	/** Answers with an "uploadurl" that the multipart upload then goes to. */
	public static final String GSVROOT = "http://" + HOST + ":9003/gsvroot";
	private static final int TIMEOUT = 10 * 1000;

	/** Keeps the server's cookies (session) across requests. */
	public static void init(Context context) {
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager());
		}
	}

	public static boolean isConnect(Context context) {
		return NetWorkUtils.isNetworkAvailable(context);
	}

	public static String getAPI(String api, String param, int port) {
		return getAPI(api, "http://" + HOST + ":" + port + "/" + api, param, port);
	}

	/** As getAPI(api, param, port), but to url as given. */
	public static String getAPI(String api, String url, String param, int port) {
		if (port == 9002) {
			if (param != null && param.length() > 0) {
				url += "?" + param.replace(" ", "%20");
			}
			return request(url, null, null);
		}
		return sendPost(url, param);
	}

	/** ("k=v", "k2=v2") gives "k=v&k2=v2", each value URL-encoded. */
	public static String genParam(String... args) {
		StringBuilder sb = new StringBuilder();
		for (String arg : args) {
			if (sb.length() > 0)
				sb.append('&');
			int i = arg.indexOf('=');
			if (i < 0) {
				sb.append(arg);
			} else {
				sb.append(arg.substring(0, i + 1)).append(encode(arg.substring(i + 1)));
			}
		}
		return sb.toString();
	}

	public static String genParamJson(Map<String, String> map) {
		return new JSONObject(map).toString();
	}

	public static String genParamJsonX(Map<String, Object> map) {
		return new JSONObject(map).toString();
	}

	/** Null when text is null or not a JSON object. */
	public static JSONObject getJson(String text) {
		if (text == null)
			return null;
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			MyLog.e(TAG, "getJson: " + e.getMessage());
			return null;
		}
	}

	/** Like getJson, but an empty object instead of null. */
	public static JSONObject getJsonObj(String text) {
		JSONObject json = getJson(text);
		return json == null ? new JSONObject() : json;
	}

	public static String sendPost(String url, String json) {
		byte[] body;
		try {
			body = (json == null ? "" : json).getBytes("UTF-8");
		} catch (IOException e) {
			return null;
		}
		return request(url, "application/json; charset=utf-8", body);
	}

	/** multipart/form-data: a text part per field, a file part per file with its key as name. */
	public static String postFormStr(String url, Map<String, String> fields, Map<String, File> files) {
		String boundary = "----LutuBoundary" + System.currentTimeMillis();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (fields != null) {
				for (Map.Entry<String, String> e : fields.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> e : files.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + e.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					FileInputStream in = new FileInputStream(e.getValue());
					try {
						out.write(StringHelper.getBytes(in));
					} finally {
						in.close();
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			return request(url, "multipart/form-data; boundary=" + boundary, out.toByteArray());
		} catch (IOException e) {
			MyLog.e(TAG, "postFormStr " + url, e);
			return null;
		}
	}

	/** Lower-case hex MD5 of the file, or null when it can't be read. */
	public static String getFileMD5(File file) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					md.update(buf, 0, n);
				}
			} finally {
				in.close();
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			MyLog.e(TAG, "getFileMD5", e);
			return null;
		}
	}

	/** Text of an asset file, or null when it is missing. */
	public static String getAssets(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			try {
				return new String(StringHelper.getBytes(in), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			MyLog.e(TAG, "getAssets " + name, e);
			return null;
		}
	}

	/** GET when body is null, else POST of body with the given content type. */
	private static String request(String url, String contentType, byte[] body) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			if (body != null) {
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", contentType);
				con.setFixedLengthStreamingMode(body.length);
				OutputStream os = con.getOutputStream();
				os.write(body);
				os.close();
			}
			int code = con.getResponseCode();
			if (code < 200 || code >= 300) {
				MyLog.e(TAG, url + " HTTP " + code);
				return null;
			}
			InputStream in = con.getInputStream();
			try {
				return new String(StringHelper.getBytes(in), "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			MyLog.e(TAG, url + " " + e);
			return null;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			return value;
		}
	}
}
