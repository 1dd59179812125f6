/*
 * Collects an owner's and a dog's details in a form and posts them to the apply endpoint on a
 * background thread. click checks that each of the six fields is non-empty before building the
 * parameter list. submit then shows a progress dialog and makes the network call off the main
 * thread. The result comes back as message 1 or 2 to mHandler, which dismisses the dialog and
 * shows a toast, and on 1 also closes the screen.
 */
package com.ellavel.petsland_dog.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.ellavel.dao.ClientInfo;
import com.ellavel.entity.info;
import com.ellavel.petsland_dog.R;
import com.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ApplyActivity extends Activity {
	EditText ren_name, ren_phone, dog_name, dog_age, dog_type,
			dog_specialty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.apply);
		ren_name = (EditText) findViewById(R.id.ren_name);
		ren_phone = (EditText) findViewById(R.id.ren_phone);
		dog_type = (EditText) findViewById(R.id.dog_type);
		dog_name = (EditText) findViewById(R.id.dog_name);
		dog_age = (EditText) findViewById(R.id.dog_age);
		dog_specialty = (EditText) findViewById(R.id.dog_specialty);
	}
	
	/**
	 * Shared click handler for the back and submit buttons. Checks run in form order and stop at
	 * the first empty field, each with the same toast.
	 */
	public void click(View v){
		if(v.getId() == R.id.back){
			finish();
		}else if(v.getId() == R.id.submit_btn){
			String ren_name_str = ren_name.getText().toString();
			if(ren_name_str == null || "".equals(ren_name_str)){
				Utils.showToast("亲，信息还没填完呢");
				return;
			}
			String ren_phone_str = ren_phone.getText().toString();
			if(ren_phone_str == null || "".equals(ren_phone_str)){
				Utils.showToast("亲，信息还没填完呢");
				return;
			}
			String dog_name_str = dog_name.getText().toString();
			if(dog_name_str == null || "".equals(dog_name_str)){
				Utils.showToast("亲，信息还没填完呢");
				return;
			}
			String dog_age_str = dog_age.getText().toString();
			if(dog_age_str == null || "".equals(dog_age_str)){
				Utils.showToast("亲，信息还没填完呢");
				return;
			}
			String dog_type_str = dog_type.getText().toString();
			if(dog_type_str == null || "".equals(dog_type_str)){
				Utils.showToast("亲，信息还没填完呢");
				return;
			}
			String dog_specialty_str = dog_specialty.getText().toString();
			if(dog_specialty_str == null || "".equals(dog_specialty_str)){
				Utils.showToast("亲，信息还没填完呢");
				return;
			}
			// Parameter keys are the server's short field names, added in the same order as the
			// form fields.
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("xm", ren_name_str));
			param.add(new BasicNameValuePair("dh", ren_phone_str));
			param.add(new BasicNameValuePair("ggxm", dog_name_str));
			param.add(new BasicNameValuePair("ln", dog_age_str));
			param.add(new BasicNameValuePair("pz", dog_type_str));
			param.add(new BasicNameValuePair("td", dog_specialty_str));
			submit(param);
		}
	}
	
	public void submit(final List<NameValuePair> param) {
		Utils.showProcessDialog(this, "正在提交...");
		// The request runs on a new thread because network calls must not run on the main thread;
		// results go through mHandler rather than touching views directly.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String json = ClientInfo.getinfo("http://apply.example/api_v2.php?action=baoming", param);
					JSONObject obj = new JSONObject(json);
					info result = new info();
					result.code = obj.getString("code");
					result.msg = obj.getString("msg");
					if ("0".equals(result.code)) {
						mHandler.sendEmptyMessage(2);
					} else {
						mHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may dismiss the dialog and show
	 * toasts. Message 2 leaves the form filled so the user can retry.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Utils.dismissProcessDialog();
				Utils.showToast("报名成功！");
				finish();
				break;
			case 2:
				Utils.dismissProcessDialog();
				Utils.showToast("报名失败！");
				break;
			default:
				break;
			}
		};
	};
}
