/*
 * Turns a string map into an URL-encoded query and sends it to the server. For POST it is the
 * request body; for any other method it is appended to the URL. The whole response body is read as
 * text and parsed as one JSON object. Every failure is logged and returned as null, whether it is
 * encoding, connecting, reading or parsing. The connection is disconnected in every case.
 */
package teldalio.moview.gcm;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class JSONParser
{
	private static final String TAG = JSONParser.class.getSimpleName();
	
	/**
	 * Sends params as a query string (GET) or as a URL-encoded form body (POST) and parses the
	 * answer. Returns null when the request or the parse fails.
	 */
	public JSONObject makeHttpRequest(String url, String method, Hashtable<String, String> params)
	{
		HttpURLConnection conn = null;
		try
		{
			StringBuilder query = new StringBuilder();
			// A Hashtable has no set iteration order, so the parameter order in the query can
			// vary. It also holds no null keys or values.
			for (Map.Entry<String, String> param : params.entrySet())
			{
				if (query.length() > 0)
				{
					query.append('&');
				}
				// Keys and values are encoded separately, so an '&' or '=' inside a value cannot
				// split the pair.
				query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			if (method.equals("POST"))
			{
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			else
			{
				// The '?' is always added, so empty params give a URL ending in '?'.
				conn = (HttpURLConnection) new URL(url + "?" + query).openConnection();
			}
			// HttpURLConnection throws an IOException here for an error status, which ends up in
			// the null return.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Lines are joined again with '\n'; JSON parsing ignores whitespace between
				// tokens.
				body.append(line).append('\n');
			}
			reader.close();
			return new JSONObject(body.toString());
		}
		catch (Exception e)
		{
			Log.e(TAG, "Request to " + url + " failed: " + e);
			return null;
		}
		finally
		{
			if (conn != null)
			{
				// Runs on both success and failure, and only once a connection was opened.
				conn.disconnect();
			}
		}
	}
}
