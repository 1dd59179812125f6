package com.ellavel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.petsland_dog.R;
import com.utils.cache.PerfHelper;

/**
 * Base of the settings screen (layout set_main_activity): a title bar and the list of setting rows.
 * onCreate runs initdata (the rows go into data) and then findview (the list and its adapter); the
 * subclass supplies the row table and the adapter.
 */
public abstract class AbsSettingActivity extends Activity {
	/** The setting rows, one Object[] per row, as the subclass's adapter reads them. */
	public Object[][] data;
	public ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_main_activity);
		PerfHelper.getPerferences(this);
		initdata();
		findview();
	}

	/** Prepares the screen's data: the title, and an empty row table until the subclass sets its own. */
	public void initdata() {
		((TextView) findViewById(R.id.common_title_text)).setText(R.string.setting_title);
		data = new Object[0][];
	}

	/** Finds the list of setting rows (the subclass gives it its adapter). */
	public void findview() {
		listView = (ListView) findViewById(R.id.set_main_ListView);
	}
}
