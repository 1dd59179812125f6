/*
 * Sends a multipart/form-data POST with HttpURLConnection and buffers the whole reply. post writes
 * each text field as its own part, then each FormFile's header and raw bytes, then the closing
 * boundary. The status is read only after the output is closed. A 200 body is copied into memory
 * so that the connection can be released in finally.
 */
package com.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** multipart/form-data POST: text fields plus files, the answer handed back as a stream. */
public class HttpUtil {
	private static final String LINE = "\r\n";

	/**
	 * Posts the fields and files (files may be null) to url and returns the response body.
	 * Throws when the server cannot be reached or answers other than 200.
	 */
	public static InputStream post(String url, Map<String, String> params, FormFile[] files) throws Exception {
		// The suffix is the current millis in hex: 1700000000000 gives 18bcfe56800. The same
		// string is declared in the Content-Type header and opens every part.
		String boundary = "---------------------------" + Long.toHexString(System.currentTimeMillis());
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(boundary).append(LINE);
					sb.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"").append(LINE);
					sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE);
					sb.append(LINE);
					// A null value is sent as an empty field; StringBuilder would otherwise append
					// the text null.
					sb.append(e.getValue() == null ? "" : e.getValue()).append(LINE);
					out.write(sb.toString().getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (FormFile f : files) {
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(boundary).append(LINE);
					sb.append("Content-Disposition: form-data; name=\"").append(f.formname)
							.append("\"; filename=\"").append(f.filname).append("\"").append(LINE);
					sb.append("Content-Type: ").append(f.contentType).append(LINE);
					sb.append(LINE);
					out.write(sb.toString().getBytes("UTF-8"));
					out.write(f.data);
					out.write(LINE.getBytes("UTF-8"));
				}
			}
			// The trailing two dashes mark the final boundary, after which the server reads no
			// more parts.
			out.write(("--" + boundary + "--" + LINE).getBytes("UTF-8"));
			out.flush();
			out.close();
			// getResponseCode sends the finished request and blocks until the status line arrives,
			// so it must follow closing the output.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			// The body is fully copied first, so the returned stream stays readable after
			// disconnect runs in finally.
			return new ByteArrayInputStream(body.toByteArray());
		} finally {
			conn.disconnect();
		}
	}
}
