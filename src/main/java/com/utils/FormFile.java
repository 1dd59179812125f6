/*
 * Holds the names, bytes and type that HttpUtil.post writes as one part's headers and body.
 */
package com.utils;

/** One file part of a multipart/form-data upload (HttpUtil.post). */
public class FormFile {
	public String filname;
	public byte[] data;
	public String formname;
	public String contentType = "application/octet-stream";

	public FormFile(String filname, byte[] data, String formname, String contentType) {
		this.filname = filname;
		this.data = data;
		this.formname = formname;
		// A null type keeps the octet-stream default.
		if (contentType != null) {
			this.contentType = contentType;
		}
	}
}
