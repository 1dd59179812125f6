package com.ellavel.weibo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * One weibo post, or one comment on a post (a comment fills only user, text and created_at).
 * Built from the server's JSON, where created_at reads "yyyy-MM-dd HH:mm:ss".
 */
public class WeiboInfo {
	/** Name of the author. */
	public String user;
	public String text;
	/** Picture URL, "" when the post has none. */
	public String pic;
	public Date created_at;

	public Date getCreated_at() {
		return created_at;
	}

	/**
	 * Reads a post ("user") or a comment ("name") object. A created_at that does not parse is left
	 * null, which buildDate shows as empty text.
	 */
	public static WeiboInfo fromJson(JSONObject o) {
		WeiboInfo w = new WeiboInfo();
		w.user = o.has("user") ? o.optString("user") : o.optString("name");
		w.text = o.optString("text");
		w.pic = o.optString("pic");
		try {
			w.created_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(o.optString("created_at"));
		} catch (ParseException e) {
			w.created_at = null;
		}
		return w;
	}
}
