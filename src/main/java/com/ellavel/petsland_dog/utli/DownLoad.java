/*
 * Fetches a welcome-image archive in the background and unpacks it under the shared sd path.
 * begin() starts a thread that sends the stored "lastupdate" value to the welcome endpoint. When
 * the JSON reply has code "1", it keeps the new time in last_time, opens the archive URL with
 * getInputStream and passes the stream to save. save writes the stream to cache/welcome.zip and
 * then calls Unzip. Unzip stores last_time as the new "lastupdate" only after extraction, so the
 * saved time moves forward only when an archive has been unpacked.
 */
package com.ellavel.petsland_dog.utli;

import com.ellavel.app.ShareApplication;
import com.ellavel.petsland_dog.dao.JsonDao;
import com.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class DownLoad {

	/**
	 * Everything after urls is joined with "?" and ShareApplication.mainurl. The body stream is
	 * returned only for HTTP 200, and any other status gives null, which begin() checks before
	 * calling save.
	 */
	public InputStream getInputStream(String urls) throws Exception {
		InputStream is = null;
		URL url = new URL(urls + "?" + ShareApplication.mainurl);
		Log.i(urls + "?" + ShareApplication.mainurl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		conn.setConnectTimeout(10000);
		conn.setRequestMethod("GET");
		conn.connect();
		Log.i(">>>>>>>>>" + conn.getResponseCode());
		if (conn.getResponseCode() == 200) {
			is = conn.getInputStream();
		} else {
			Log.i(">>>>>>>>>null");
		}
		return is;

	}

	/**
	 * Set by the download thread from the server reply and read by Unzip on the same thread. It
	 * stays null until a reply with code "1" arrives.
	 */
	String last_time = null;

	public void save(InputStream is) throws Exception {
		FileOutputStream fos = null;
		try {
			Log.i(FileUtils.sdPath + "cache");
			File file = new File(FileUtils.sdPath + "cache");
			if (!file.exists())
				file.mkdirs();

			// The archive always uses the same name, so only one is kept and any earlier one is
			// removed first.
			File f = new File(file.getAbsoluteFile() + "/welcome.zip");
			Log.i("dif>>" + f.exists());
			if (f.exists())
				f.delete();
			f.createNewFile();
			Log.i("new 1");
			fos = new FileOutputStream(f);
			int x = -1;
			// Each pass writes only the x bytes just read. A final short read of 1200 bytes
			// therefore writes exactly 1200 bytes, not the whole 512000-byte buffer.
			byte[] b = new byte[512000];
			// A broken download throws here, so it is not unzipped, and lastupdate stays for the
			// next start.
			while ((x = is.read(b)) != -1) {
				Log.i("for  " + x);
				fos.write(b, 0, x);
				fos.flush();
			}
			Log.i("out  ");
			fos.close();
			is.close();
			Log.i("save ok");
			// Unzip runs after both streams are closed, so it reads a finished file.
			Unzip(f);
		} catch (Exception e) {
			Log.e(e);
			// Both streams are closed on a failure too.
			if (fos != null) {
				fos.close();
			}
			is.close();
		}
	}

	/**
	 * 下载文件
	 */
	public void begin() {
		Thread download = new Thread() {

			public void run() {
				// An empty preference is sent as "0", so the request ends with lastupdate=0.
				String time = MyPerfHelper.getStringData("lastupdate");
				if ("".equals(time)) {
					time = "0";
				}
				try {
					String strs = JsonDao
							.getWelcomeImgs(Urls.welcome_img + time);
					Log.i("init>" + strs);
					if (strs != null) {
						JSONObject json = new JSONObject(strs);
						// The match works only when code is the string "1", because equals
						// compares against a String.
						if ("1".equals(json.get("code"))) {
							last_time = json.getString("lastupdate");
							InputStream is = getInputStream(com.utils.Urls.main + "/"
									+ json.getString("url"));
							if (is != null)
								save(is);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.e(e);
				}
			}
		};
		download.start();
	}

	public void Unzip(File srcFile) throws Exception {
		String destPath = FileUtils.sdPath + "welcome/";
		Log.i("path...." + destPath);
		File desf = new File(destPath);
		if (!desf.exists()) {
			desf.mkdirs();
		}
		Log.i("--------" + !srcFile.exists());
		if (srcFile.exists()) {

			File destFile = new File(destPath);
			if (!destFile.exists()) {
				destFile.mkdirs();
			}
			Log.i("--------" + destFile.isFile());
			// welcome was just created as a directory above, so extraction goes ahead unless that
			// path already exists as a plain file.
			if (!destFile.isFile()) {

				// Files in welcome/fm are cleared before extraction, so files missing from the new
				// archive do not stay behind.
				delete(FileUtils.sdPath + "welcome/fm");

				ZipUtil zipp = new ZipUtil();
				zipp.unZip(srcFile.getAbsolutePath(), destPath);
				srcFile.delete();
				Log.i("ok");

				// This is written last, so a failed extraction leaves the old value and the next
				// start asks again.
				MyPerfHelper.setInfo("lastupdate", last_time);
			}

		}
	}

	/**
	 * Only the direct children of path are removed, and the directory itself stays. For a missing
	 * path or a plain file, listFiles gives null and nothing is deleted.
	 */
	public void delete(String path) throws Exception {
		File file = new File(path);

		if (file.listFiles() != null) {

			File[] files = file.listFiles();
			for (File f : files) {
				try {
					f.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
