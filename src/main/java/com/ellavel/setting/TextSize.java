package com.ellavel.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.petsland_dog.R;
import com.utils.cache.PerfHelper;

/**
 * Text size of the articles (layout st_textsize): big, middle or small. The choice is stored in the
 * preference "set_text" and the article page is asked with &amp;fontsize=&lt;set_text&gt;; an empty
 * value (never chosen) is the middle size.
 */
public class TextSize extends Activity {
	/** Preference the article screen reads. */
	public static final String SET_TEXT = "set_text";
	/** Values of set_text: the font size in px of the big, middle and small article text. */
	public static final String BIG = "20";
	public static final String MIDDLE = "16";
	public static final String SMALL = "13";

	ImageView big, middle, small;
	TextView current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_textsize);
		PerfHelper.getPerferences(this);
		((TextView) findViewById(R.id.common_title_text)).setText("文章字号");
		findViewById(R.id.common_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		big = (ImageView) findViewById(R.id.big);
		middle = (ImageView) findViewById(R.id.middle);
		small = (ImageView) findViewById(R.id.samll);
		current = (TextView) findViewById(R.id.sel_tv);
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String size = v.getId() == R.id.big ? BIG : v.getId() == R.id.samll ? SMALL : MIDDLE;
				PerfHelper.setInfo(SET_TEXT, size);
				show(size);
			}
		};
		big.setOnClickListener(l);
		middle.setOnClickListener(l);
		small.setOnClickListener(l);
		show(PerfHelper.getStringData(SET_TEXT));
	}

	/** Marks the button of the stored size (its _h image) and names it. */
	void show(String size) {
		big.setImageResource(BIG.equals(size) ? R.drawable.big_h : R.drawable.big_n);
		small.setImageResource(SMALL.equals(size) ? R.drawable.small_h : R.drawable.small_n);
		boolean isMiddle = !BIG.equals(size) && !SMALL.equals(size);
		middle.setImageResource(isMiddle ? R.drawable.middle_h : R.drawable.middle_n);
		current.setText("当前字号：" + (BIG.equals(size) ? "大" : SMALL.equals(size) ? "小" : "中"));
	}
}
