package com.ellavel.petsland_dog.fragment;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Intent;

import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.ListFragment;
import com.ellavel.petsland_dog.ui.MyWeiboInfoActivity;
import com.utils.Urls;

/**
 * The posts of one weibo account (parttype = its uid), drawn as TestCommentListFragment draws its
 * rows: author (title), text (des) and time (u_date). A tap opens the post with its comments.
 */
public class TestWeiboListFragment extends TestCommentListFragment {

	public static ListFragment<Listitem> newInstance(String uid) {
		TestWeiboListFragment tf = new TestWeiboListFragment();
		tf.init(uid);
		return tf;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst,
			String parttype) throws Exception {
		String json = JsonDao.getInfo(Urls.main + "/api_v2.php?action=weibo_user&uid="
				+ URLEncoder.encode(parttype, "UTF-8") + "&offset=" + page * count + "&count=" + count);
		JSONArray arr = new JSONObject(json).getJSONArray("list");
		ArrayList list = new ArrayList();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			Listitem li = new Listitem();
			li.nid = o.getString("id");
			li.title = o.optString("name");
			li.des = o.optString("text");
			li.icon = o.optString("pic");
			li.u_date = o.optString("created_at");
			list.add(li);
		}
		Data d = new Data();
		d.list = list;
		return d;
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count) throws Exception {
		// Posts are always read from the server; none are cached.
		return null;
	}

	@Override
	public void itemClick(Listitem item, int position) {
		if (item != null) {
			Intent i = new Intent(context, MyWeiboInfoActivity.class);
			i.putExtra("id", item.nid);
			context.startActivity(i);
		}
	}
}
