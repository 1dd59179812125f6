package com.ellavel.setting;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ellavel.dao.ClientInfo;
import com.ellavel.petsland_dog.R;
import com.utils.cache.PerfHelper;

/**
 * About the app (layout st_version): the installed version and this device's user id. Opening it
 * checks for a newer version (ClientInfo.check_update offers it in a dialog, or says the installed
 * one is the newest); the version line checks again when tapped.
 */
public class Version extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_version);
		PerfHelper.getPerferences(this);
		((TextView) findViewById(R.id.common_title_text)).setText("关于我们");
		findViewById(R.id.common_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView ver = (TextView) findViewById(R.id.ver);
		ver.setText("版本：" + versionName());
		ver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClientInfo.check_update(Version.this, true);
			}
		});
		String uid = PerfHelper.getStringData("set_user");
		((TextView) findViewById(R.id.version_uid)).setText("用户ID：" + ("".equals(uid) ? "未注册" : uid));
		ClientInfo.check_update(this, true);
	}

	/** versionName of the installed package. */
	String versionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
