/*
 * Shows a post's details with its creation time formatted by buildDate, and after the base init
 * swaps in this package's comment adapter. buildDate gives the "今天" prefix with only the time for
 * a date on today's calendar day, the full date and time otherwise, and an empty string for null.
 */
package com.ellavel.petsland_dog.ui;

import com.ellavel.petsland_dog.adapter.WeiboCommentListAdapter;
import com.ellavel.weibo.WeiboInfoActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyWeiboInfoActivity extends WeiboInfoActivity{
	public SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd  HH:mm ");
	public SimpleDateFormat df2 = new SimpleDateFormat(" HH:mm ");
	@Override
	public void init() {
		super.init();
		wb_time.setText(buildDate(weiboinfo.getCreated_at()));
		commentListAdapter = new WeiboCommentListAdapter(this, list);
	}
	@Override
	public String buildDate(Date d) {
		Date today = new Date();
		String retstr = "";
		if (d != null) {
			if (today.getYear() == d.getYear()
					&& today.getMonth() == d.getMonth()
					&& today.getDate() == d.getDate()) {
				retstr = "今天  " + df2.format(d);
			} else {
				retstr = df.format(d);
			}
		}
		return retstr;
	}

}
