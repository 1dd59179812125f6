package com.ellavel.entity;

import android.graphics.drawable.Drawable;

/** Payload of the message ImageLoadUtils.downloadFile sends: the downloaded picture. */
public class DataTransport {
	public Drawable bit;

}
