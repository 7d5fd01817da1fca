package com.jalrazo.besttube;

import com.jalrazo.besttube.info.VideoInfo;
import com.jalrazo.common.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Client of the online video service. A device registers once and then signs every request with
 * its key. The list calls return the page the service answers, or an empty array on any failure.
 */
public class TubeAPI {
	private static final String HOST = "api.videoservice.example";
	private static final String API_PATH = "/api/";

	private static DeviceInfo deviceInfo = null;

	public static class DeviceInfo {
		public String deviceId;
		public byte[] deviceKey;
		/**
		 * deviceKey as Base64 text, the form the service sends and the configs table keeps.
		 */
		public String _deviceKey;
	}

	public static DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public static void setDeviceInfo(DeviceInfo info) {
		deviceInfo = info;
	}

	/**
	 * Registers a new device with the service; date is the day as yyyyMMdd. Returns null when the
	 * service can't be reached.
	 */
	public static DeviceInfo doGetDeviceKey(String date) {
		try {
			JSONObject json = new JSONObject(get(API_PATH + "device?date=" + encode(date)));
			DeviceInfo info = new DeviceInfo();
			info.deviceId = json.getString("id");
			info._deviceKey = json.getString("key");
			info.deviceKey = Base64.decode(info._deviceKey);
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * startIndex is 1-based. A feed for which C.getFeedFlag is false is asked without time.
	 */
	public static VideoInfo[] getStandardFeeds(String feed, String time, int startIndex,
			int maxResults) {
		String query = page(null, C.getFeedFlag(feed) ? time : null, startIndex, maxResults);
		return getVideos("feeds/" + encode(feed), query);
	}

	public static VideoInfo[] search(String orderBy, String keyword, String time, int startIndex,
			int maxResults) {
		return getVideos("videos", "q=" + encode(keyword) + "&"
				+ page(orderBy, time, startIndex, maxResults));
	}

	public static VideoInfo[] searchByCategory(String orderBy, String category, String time,
			int startIndex, int maxResults) {
		return getVideos("videos", "category=" + encode(category) + "&"
				+ page(orderBy, time, startIndex, maxResults));
	}

	/**
	 * The address the video's file downloads from, as the service lists it for vid; uri is the
	 * stream address that Preview plays. Null when the service can't be reached.
	 */
	public static String getSources(String vid, String uri) {
		try {
			return new JSONObject(signedGet("sources/" + encode(vid), null)).getString("url");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String page(String orderBy, String time, int startIndex, int maxResults) {
		String query = "start-index=" + startIndex + "&max-results=" + maxResults;
		if (orderBy != null) {
			query += "&orderby=" + encode(orderBy);
		}
		if (time != null) {
			query += "&time=" + encode(time);
		}
		return query;
	}

	private static VideoInfo[] getVideos(String path, String query) {
		try {
			JSONArray items = new JSONObject(signedGet(path, query)).getJSONArray("videos");
			VideoInfo[] videos = new VideoInfo[items.length()];
			for (int i = 0; i < videos.length; i++) {
				JSONObject item = items.getJSONObject(i);
				VideoInfo video = new VideoInfo();
				video.id = item.getString("id");
				video.title = item.optString("title");
				video.description = item.optString("description");
				video.duration = item.optInt("duration");
				video.rating = (float) item.optDouble("rating", 0);
				video.thumbnail = item.optString("thumbnail");
				video.uri = item.optString("uri");
				video.webUri = item.optString("webUri");
				video.viewCount = item.optLong("viewCount");
				video.publisher = item.optString("publisher");
				video.publishDate = item.optString("publishDate");
				videos[i] = video;
			}
			return videos;
		} catch (Exception e) {
			e.printStackTrace();
			return new VideoInfo[0];
		}
	}

	/**
	 * Adds the device id to the query and signs path and query with the device key (HMAC-SHA1,
	 * hex), sent last as sig.
	 */
	private static String signedGet(String path, String query) throws Exception {
		DeviceInfo device = deviceInfo;
		if (device == null) {
			throw new IOException("No device registered");
		}
		String request = API_PATH + path + "?" + (query == null ? "" : query + "&") + "device="
				+ encode(device.deviceId);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(device.deviceKey, "HmacSHA1"));
		byte[] sig = mac.doFinal(request.getBytes("UTF-8"));
		return get(request + "&sig=" + String.format("%040x", new BigInteger(1, sig)));
	}

	private static String get(String request) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://" + HOST + request)
				.openConnection();
		connection.setConnectTimeout(C.DEFAULT_CONNECT_TIMEOUT);
		connection.setReadTimeout(C.DEFAULT_READ_TIMEOUT);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + request);
			}
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = input.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			input.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
