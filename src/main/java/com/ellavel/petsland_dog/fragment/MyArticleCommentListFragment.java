/*
 * Shows a paged list of comments for one article, fetched as JSON and parsed into `CommentItem`
 * rows. `newInstance` stores the article id and type, and the instance state carries them across
 * recreation. The base list class pulls each page through `getDataFromNet` and renders rows with
 * `getListItemview`. `type` selects both the endpoint and the parser, and `update` hands the
 * loaded rows to an optional `OnReflashTotal` listener.
 */
package com.ellavel.petsland_dog.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Data;
import com.ellavel.fragment.ListFragment;
import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.entity.CommentItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章评论
 */
public class MyArticleCommentListFragment extends ListFragment<CommentItem> {

	/**
	 * Optional listener told about the full row list after each update; it may stay null.
	 */
	private OnReflashTotal mOnReflashTotal;

	public void setOnReflashTotal(OnReflashTotal reflash) {
		this.mOnReflashTotal = reflash;
	}

	public OnReflashTotal getOnReflashTotal() {
		return mOnReflashTotal;
	}

	private static final String KEY_CONTENT = "MyArticleCommentListFragment:mId";
	private static final String KEY_TYPE = "MyArticleCommentListFragment:type";

	private String mId;
	String comments_url  = "";
	String type;
	View listhead;
	/**
	 * `init(id)` is called after both fields are set, so anything it triggers already sees the id
	 * and type.
	 */
	public static MyArticleCommentListFragment newInstance(String id , String type) {
		MyArticleCommentListFragment tf = new MyArticleCommentListFragment();
		// Each instance keeps its own article id and type.
		tf.mId = id;
		tf.type = type ;
		tf.init(id);
		return tf;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Both keys are written so `onCreateView` can restore the pair together.
		outState.putString(KEY_CONTENT, mId);
		outState.putString(KEY_TYPE, type);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup c,
			Bundle savedInstanceState) {
		// The saved id and type are restored only when mId is empty.
		if (mId == null && savedInstanceState != null) {
			// The type is read only when the id key exists, so the two are always restored as a
			// pair.
			if (savedInstanceState.containsKey(KEY_CONTENT)) {
				mId = savedInstanceState.getString(KEY_CONTENT);
				type = savedInstanceState.getString(KEY_TYPE);
			}
		}
		return super.onCreateView(inflater, c, savedInstanceState);
	}

	@Override
	public void update() {
		super.update();
		// Reports the adapter's whole current row list, not just the last page, and only once the
		// adapter and its data exist.
		if (mOnReflashTotal != null && list_adapter != null
				&& list_adapter.datas != null) {
			mOnReflashTotal.onReflash(list_adapter.datas);
		}
	}

	@Override
	public void onfindView(View view) {
		setSecond(false);
		setNotDataCoast(R.string.no_data_comments);
		// Page size used in the request offsets; see `getDataFromNet`.
		count = 20;
		listview.setDivider(getResources().getDrawable(R.drawable.comment_line));
	}

	@Override
	public Data getDataFromNet(String Url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		System.out.println(">>>>>>>>" + type);
		// These two types use the `pllist` action, which takes no article id, and the parser that
		// also reads reply fields.
		if ("xunquanbaodian".equals(type) || "jiankangshouce".equals(type)) {
			// The offset is `page * count`; for example, page 2 with a count of 20 requests from
			// offset 40.
			return getJsonStringAbreast2(getResources().getString(R.string.main_url) + "/api_v2.php?action=pllist" + "&offset=" + page * count + "&count=" + count);
		}else if ("tuijieretui".equals(type) || "chaoliugouwu".equals(type) || "gouxinggouxiu".equals(type) || "yanjiushi".equals(type)) {
			// These four types read `commentlist` from a different host than `main_url`.
			return getJsonStringAbreast("http://mall.cms.example/api_v2.php?action=commentlist" + "&id=" + mId + "&offset=" + page * count + "&count=" + count);
		}
		// Any other type, including null, falls through to `commentlist` on `main_url` with the
		// article id.
		return getJsonStringAbreast(getResources().getString(R.string.main_url) + "/api_v2.php?action=commentlist" + "&id=" + mId + "&offset=" + page * count + "&count=" + count);
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count)
			throws Exception {
		// Supplies no stored data; comments come only from the network.
		return null;
	}

	@Override
	public View getListHeadview(CommentItem obj) {
		return null;

	}

	/**
	 * 生成评论列表的条目
	 * 
	 * @param obj
	 * @param index
	 * @return
	 */
	@Override
	public View getListItemview(View v, CommentItem obj, int index) {
		if (v == null) {
			v = LayoutInflater.from(context).inflate(
					R.layout.article_comment_items, null);
		}
		// Odd rows get the alternate background, except for the two `pllist` types, where every
		// row uses the first background.
		if (index % 2 == 1 && !"xunquanbaodian".equals(type) && !"jiankangshouce".equals(type))
			v.setBackgroundResource(R.drawable.comment_item_bg_2);
		else
			v.setBackgroundResource(R.drawable.comment_item_bg_1);
		TextView title = (TextView) v.findViewById(R.id.article_comment_title);
		TextView content = (TextView) v.findViewById(R.id.article_comment_des);
		TextView time = (TextView) v.findViewById(R.id.article_comment_time);
		TextView reply_content = (TextView) v.findViewById(R.id.article_reply_des);
		TextView reply_time = (TextView) v.findViewById(R.id.article_reply_time);
		View reply = v.findViewById(R.id.reply);
		String des = obj.des;
		// A JSON null read through `getString` arrives as the text `"null"`, so it is shown as
		// empty.
		if (des == null || "null".equals(des)) {
			des = "";
		}
		content.setText(des);
		title.setText(obj.title + ":");
		time.setText(obj.other);
		// The reply block is hidden when there is no reply text, which is always the case for rows
		// from `getJsonStringAbreast`.
		if (obj.reply_des == null || "".equals(obj.reply_des)) {
			reply.setVisibility(View.GONE);
		} else {
			reply.setVisibility(View.VISIBLE);
			reply_time.setText(obj.reply_time);
			reply_content.setText(obj.reply_des);
		}
		return v;
	}

	@Override
	public void itemClick(CommentItem obj, int index) {

	}

	/**
	 * 解析评论列表的json
	 * 
	 * @param Url
	 * @return
	 * @throws Exception
	 */
	public static Data getJsonStringAbreast(String Url) throws Exception {
		Data d = new Data();
		String strs = JsonDao.getInfo(Url);
		// `getString` throws `JSONException` when a key is missing, so one malformed entry fails
		// the whole page.
		JSONArray json = new JSONObject(strs).getJSONArray("list");
		ArrayList al = new ArrayList();
		for (int i = 0, count = json.length(); i < count; i++) {
			JSONObject obj = json.getJSONObject(i);
			CommentItem o = new CommentItem();
			o.title = obj.getString("name");
			o.des = obj.getString("content");
			o.other = obj.getString("adddate");
			al.add(o);
		}
		d.list = al;
		return d;
	}
	/**
	 * Same flow as `getJsonStringAbreast`, with different keys, plus reply text and reply time.
	 */
	public static Data getJsonStringAbreast2(String Url) throws Exception {
		Data d = new Data();
		String strs = JsonDao.getInfo(Url);
		JSONArray json = new JSONObject(strs).getJSONArray("list");
		ArrayList al = new ArrayList();
		for (int i = 0, count = json.length(); i < count; i++) {
			JSONObject obj = json.getJSONObject(i);
			CommentItem o = new CommentItem();
			o.title = obj.getString("zz");
			o.des = obj.getString("pl");
			o.other = obj.getString("adddate");
			o.reply_des = obj.getString("hf");
			o.reply_time = obj.getString("update");
			al.add(o);
		}
		d.list = al;
		return d;
	}
	@Override
	public void onResume(){
		// The list is reloaded with this instance's type every time the fragment resumes.
		initData(type);
		// Calls `initData` before `super.onResume`, so the list is requested again on every
		// resume.
		super.onResume();
	}
	/**
	 * Callback for hosts that need the loaded comments, for example to show a total.
	 */
	public interface OnReflashTotal {
		void onReflash(List list);
	}
}
