/*
 * Lets the user attach a photo from the album or camera, crop it in an overlay and send it with
 * text to an upload endpoint. A chosen image is decoded, shown in crop_image fitted to a 490 box,
 * and confirming the crop stores the overlay's drawing cache in bitmap. The send button runs upImg
 * on a worker thread, which uses the account found by check_weibo (info, flag) and reports through
 * Handler h. Results come back as message codes handled on the UI thread, with msgs carrying the
 * text. Camera files go to sdPath temp and are cleared in onDestroy.
 */
package com.ellavel.petsland_dog.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavel.dao.ClientInfo;
import com.ellavel.entity.info;
import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.utli.MyPerfHelper;
import com.ellavel.petsland_dog.view.ScaleImageView;
import com.ellavel.weibo.WeiboGuanliActivity;
import com.ellavel.weibo.WeiboUserInfor;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.FormFile;
import com.utils.HttpUtil;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageResizer;
import com.utils.cache.PerfHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TakePhotoActivity extends Activity {
	/**
	 * 从相簿查图片
	 */
	private static final int REQUEST_ALBUM = 101;
	EditText text;
	TextView fontsize;
	ImageView imageView, btn, box;
	Bitmap bitmap, temp, bm;
	/**
	 * Budget in half-units: the label shows (num - weighted length) / 2, so 280 allows 140
	 * characters, each non-ASCII character costing two units.
	 */
	public int num = 280;
	MainActivity activity;
	WeiboUserInfor info;
	/**
	 * Which account check_weibo picked: 0 sina, 1 qq, 2 renren; upImg chooses the face preference
	 * key from it.
	 */
	int flag = 0;
	public DBHelper db;
	ScaleImageView crop_image;
	View crop_layout;
	String imgPath;
	String uid = "";
	LinearLayout container;
	public Activity context;
	public int reporter_layout = R.layout.reporter;
	int maxHeight, maxWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(reporter_layout);
		// Both limits come from screen width, e.g. width 720 gives 720*490/480 = 735 for the
		// sampled decode.
		maxHeight = PerfHelper.getIntData(PerfHelper.phone_w) * 490 / 480;
		maxWidth = PerfHelper.getIntData(PerfHelper.phone_w) * 490 / 480;
		init();
		check_weibo();
	}

	/**
	 * Tries sina, then qq, then renren, keeping the first record whose userid is neither null nor
	 * the string "null". If none is bound it shows a toast, opens the binding screen and returns
	 * false. Called from onCreate and again from upImg's worker thread, leaving info and flag for
	 * the upload.
	 */
	public boolean check_weibo() {
		db = DBHelper.getDBHelper();
		info = db.select_one("sina");
		flag = 0;
		if (info.userid == null || "null".equals(info.userid)) {
			info = db.select_one("qq");
			flag = 1;
		}
		if (info.userid == null || "null".equals(info.userid)) {
			info = db.select_one("renren");
			flag = 2;
		}
		if (info.userid == null || "null".equals(info.userid)) {
			Utils.showToast("请先绑定微博，再进行发表");
			Intent i = new Intent();
			i.setClass(this, WeiboGuanliActivity.class);
			i.putExtra("fromType", "fromacticle");
			startActivity(i);
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Without a stored user id it asks ClientInfo to register the client and re-reads the
	 * preference; a failure is only printed, so uid may stay empty.
	 */
	public void init() {
		PerfHelper.getPerferences(this);
		uid = PerfHelper.getStringData("set_user");
		if ("".equals(uid)) {
			try {
				ClientInfo.sendClient_UserInfo(FinalVariable.pid, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			uid = PerfHelper.getStringData("set_user");
		}
		findView();
	}

	public void findView() {
		imageView = (ImageView) findViewById(R.id.rep_img);
		fontsize = (TextView) findViewById(R.id.fontsize);
		box = (ImageView) findViewById(R.id.rep_check);
		text = (EditText) findViewById(R.id.rep_content);

		imageView.setOnClickListener(clickListener);
		box.setOnClickListener(clickListener);

		text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Java division truncates toward zero: "ab中" weighs 4, giving 276/2 = 138; one
				// unit over (-1) shows 0 and stays uncoloured, two over shows -1 in red.
				int number = num - getCharacterNum(text.getText().toString());
				fontsize.setText(number / 2 + "");
				if (number / 2 < 0) {
					fontsize.setTextColor(getResources().getColor(R.color.red));
				} else {
					fontsize.setTextColor(getResources().getColor(
							R.color.textsize_photo));
				}
			}

		});
		crop_image = (ScaleImageView) findViewById(R.id.crop_image);
		crop_layout = findViewById(R.id.crop_layout);
		crop_layout.setVisibility(View.INVISIBLE);
		// Registering a listener makes the overlay clickable, so taps on it are consumed rather
		// than reaching the form underneath.
		crop_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		btn = (ImageView) findViewById(R.id.crop_sure);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawing cache captures the view as the user scaled and positioned it, which
				// becomes the bitmap to send.
				crop_image.setDrawingCacheEnabled(true);
				crop_image.invalidate();
				setImageView(crop_image.getDrawingCache());
				crop_layout.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Weighted length: plain length plus one extra per non-ASCII character, so "ab中" counts 4;
	 * null or empty gives 0.
	 */
	public static int getCharacterNum(final String content) {
		return null == content || "".equals(content) ? 0 : (content.length() + getChineseNum(content));
	}

	public static int getChineseNum(String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// Narrowing to byte and widening back leaves only 0–127 unchanged; e.g. 'é' (0xE9)
			// becomes 0xFFE9, so it is counted.
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rep_img:
				new AlertDialog.Builder(TakePhotoActivity.this)
						.setTitle("图片选择")
						.setPositiveButton("调用相册",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Intent intent = new Intent(
												Intent.ACTION_GET_CONTENT);
										intent.setType("image/*");
										startActivityForResult(intent, REQUEST_ALBUM);
									}
								})
						.setNegativeButton("照相拍摄",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										// The temp folder must exist before the camera app writes
										// into it.
										File df = new File(
												FileUtils.sdPath + "/temp");
										if (!df.exists()) {
											df.mkdirs();
										}

										File imageFile = new File(
												FileUtils.sdPath,
												"/temp/"
														+ System.currentTimeMillis()
														+ ".png");
										Uri tempImgUri = Uri.fromFile(imageFile);
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												tempImgUri);
										// The output path is kept in preferences because
										// onActivityResult's request-2 branch decodes that file
										// rather than reading the result intent.
										PerfHelper.setInfo("image",
												imageFile.getAbsolutePath());
										intent.putExtra("return-data", true);
										startActivityForResult(intent, 2);
									}

								}).show();
				break;
			case R.id.rep_check:
				upImg();
				break;
			}
		}
	};
	/**
	 * 上传结果提示文字
	 */
	String msgs = "";
	/**
	 * Runs on the UI thread; what values are -1 (start), 1 (success, closes the screen), 0 and 2
	 * (failure), 3 (show msgs). Codes 0–2 come straight from the server's "code" field.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				// the keyboard is hidden here, on the UI thread, as the upload starts
				hideInput();
				// Marks in preferences that an image upload has started.
				MyPerfHelper.setInfo("upload_img", true);
				Utils.showProcessDialog(TakePhotoActivity.this, "开始发送");
				break;
			case 1:
				Toast.makeText(TakePhotoActivity.this, "发送成功", 1000).show();
				Utils.dismissProcessDialog();
				finish();
				break;
			case 2:
				Toast.makeText(TakePhotoActivity.this, "发送失败", 1000).show();
				Utils.dismissProcessDialog();
				break;
			case 3:
				Toast.makeText(TakePhotoActivity.this, msgs, 1000).show();
				Utils.dismissProcessDialog();
				break;
			case 0:
				Toast.makeText(TakePhotoActivity.this, "发送失败", 1000).show();
				Utils.dismissProcessDialog();
				break;
			}
		}
	};

	/**
	 * Rotates the current crop image 90 degrees and refits it: 400x300 becomes 300x400, scale
	 * min(490/300, 490/400) = 1.225, so 367x490.
	 */
	public void rotate(View v) {
		BitmapDrawable bd = ((BitmapDrawable) crop_image.getDrawable());
		temp = rotate(bd.getBitmap(), 90);
		float minScaleR = Math.min((float) 490 / temp.getWidth(), (float) 490
				/ temp.getHeight());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				(int) (temp.getWidth() * minScaleR), (int) (temp.getHeight() * minScaleR));
		lp.gravity = Gravity.CENTER;
		crop_image.setLayoutParams(lp);
		// Setting the image waits for the next layout pass, after the new LayoutParams apply; the
		// listener removes itself so it fires once.
		crop_image.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						crop_image.setImage(temp);
						crop_image.initMatrix();
						crop_image.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Uses the same request code as the album chooser, so the result goes through the URI branch
	 * of initcrop.
	 */
	public void change_pic(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, REQUEST_ALBUM);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open crop overlay, discarding that crop; only otherwise does it
		// leave the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& crop_layout.getVisibility() == View.VISIBLE) {
			crop_layout.setVisibility(View.INVISIBLE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Checks run in order: an image must be set, the counter label must not contain "-", and an
	 * account must be bound; each earlier failure sends 3 with msgs.
	 */
	private void upImg() {
		new Thread() {
			@Override
			public void run() {
				String dec = text.getText().toString();
				if (bitmap == null) {
					msgs = "图片不能为空";
					h.sendEmptyMessage(3);
				} else {
					String size = fontsize.getText().toString();
					if (size.indexOf("-") != -1) {
						msgs = "请将字数控制在140字以内";
						h.sendEmptyMessage(3);
					} else {
						if (check_weibo()) {
							h.sendEmptyMessage(-1);
							InputStream ip = null;
							Map<String, String> map = new HashMap<String, String>();
							map.put("dec", dec);
							map.put("user", info.username);
							if (flag == 0) {
								map.put("face",
										PerfHelper.getStringData("sina_img"));
							} else if (flag == 1) {
								// qq and renren avatar URLs get "/120" appended; the sina one is
								// sent as stored.
								map.put("face", PerfHelper.getStringData("qq_img") + "/120");
							} else if (flag == 2) {
								map.put("face", PerfHelper.getStringData("renren_img") + "/120");
							}
							try {
								if (bitmap != null) {
									ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
									Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
									// JPEG at quality 100, sent as multipart part "filedata" named
									// test.jpg.
									bitmap.compress(format, 100, outputStream);
									byte[] bytes = outputStream.toByteArray();
									FormFile file = new FormFile("test.jpg", bytes, "filedata", "application/x-jpg");
									FormFile[] files = new FormFile[] { file };
									ip = HttpUtil.post("http://upload.example/api/zipai.php", map, files);
								} else {
									ip = HttpUtil.post("http://upload.example/api/zipai.php", map, null);
								}
								StringBuffer response = new StringBuffer();
								byte[] buffer = new byte[1024];
								int count = 0;
								while ((count = ip.read(buffer)) != -1) {
									response.append(new String(buffer, 0, count));
								}
								ip.close();
								JSONObject obj = new JSONObject(response.toString());
								info i = new info();
								i.code = obj.getString("code");
								i.msg = obj.getString("msg");
								// The server's code string becomes the message id, e.g. "1" shows
								// success and finishes; a non-numeric code throws, and the catch
								// reports the exception text via 3.
								msgs = i.code;
								int what = Integer.parseInt(msgs);
								h.sendEmptyMessage(what);
							} catch (Exception e) {
								e.printStackTrace();
								msgs = e.getMessage();
								h.sendEmptyMessage(3);
							}
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Also the bitmap upImg checks and compresses.
	 */
	public void setImageView(Bitmap bitmap) {
		this.bitmap = bitmap;
		imageView.setImageBitmap(bitmap);
	}

	private void hideInput() {
		text.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
	}

	/**
	 * Rotates about the centre and recycles source when a new bitmap is made; for 0 degrees, null
	 * input, or running out of memory it returns source unchanged.
	 */
	public Bitmap rotate(Bitmap source, int degrees) {
		if (degrees == 0 || null == source) {
			return source;
		}
		Matrix m = new Matrix();
		m.setRotate(degrees, (float) source.getWidth() / 2,
				(float) source.getHeight() / 2);
		try {
			Bitmap bitmap = Bitmap.createBitmap(source, 0, 0,
					source.getWidth(), source.getHeight(), m, true);
			if (source != bitmap) {
				source.recycle();
				source = bitmap;
			}
		} catch (OutOfMemoryError ex) {
		}
		return source;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PerfHelper.getPerferences(this);
		// The album result carries a content URI; request 2 is the camera, whose file path was
		// saved in preferences.
		switch (requestCode) {
		case REQUEST_ALBUM:
			if (data != null) {
				initcrop(data.getData(), null);
			}
			break;
		case 2:
			initcrop(null, PerfHelper.getStringData("image"));
			break;
		}

	}

	/**
	 * Path input is decoded directly; a URI is first resolved to a file path through the
	 * MediaStore DATA column. The result is fitted to 490, e.g. 735x490 gives scale 0.667 and
	 * 490x326, and the overlay is shown before the deferred setImage.
	 */
	public void initcrop(Uri uri, String path) {
		try {
			if (path != null) {
				bm = ImageResizer.decodeSampledBitmapFromFile(path, maxWidth, maxHeight);
			} else {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String p = cursor.getString(column_index);
				bm = ImageResizer.decodeSampledBitmapFromFile(p, maxWidth, maxHeight);
				if (null == bm) {
					return;
				}
			}
			float minScaleR = Math.min((float) 490 / bm.getWidth(), (float) 490
					/ bm.getHeight());
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					(int) (bm.getWidth() * minScaleR), (int) (bm.getHeight() * minScaleR));
			lp.gravity = Gravity.CENTER;
			crop_image.setLayoutParams(lp);
			crop_layout.setVisibility(View.VISIBLE);
			crop_image.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							crop_image.setImage(bm);
							crop_image.initMatrix();
							crop_image.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Temp cleanup runs on its own thread so file deletion does not block teardown.
		new Thread(){
			public void run() {
				deleteFilesInfo(FileUtils.sdPath + "temp/");
			}
		}.start();
		super.onDestroy();
	}

	/**
	 * Recursively deletes files only; directories stay, and a missing folder (null listing) does
	 * nothing.
	 */
	private void deleteFilesInfo(String path) {
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null)
			for (File child : files) {
				if (child.isDirectory()) {
					deleteFilesInfo(child.getAbsolutePath());
				} else {
					child.delete();
				}
			}
	}
}
