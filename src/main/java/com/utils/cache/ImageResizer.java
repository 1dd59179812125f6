package com.utils.cache;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An ImageWorker for pictures stored as files on the device: the data is the file's path, and the
 * picture is decoded sampled down to about the worker's image size, so big photos need little memory.
 */
public class ImageResizer extends ImageWorker {
	protected int mImageWidth;
	protected int mImageHeight;

	/** A worker whose pictures are decoded to about imageSize x imageSize pixels. */
	public ImageResizer(Context context, int imageSize) {
		super(context);
		mImageWidth = imageSize;
		mImageHeight = imageSize;
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		try {
			return decodeSampledBitmapFromFile(String.valueOf(data), mImageWidth, mImageHeight);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes the picture file, sampled down by a power of two so that it is still at least
	 * reqWidth x reqHeight (a 3264 x 2448 photo asked for 800 x 800 comes back as 1632 x 1224).
	 * Returns null when the file is no picture.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeFile(filename, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return decodeFile(filename, options);
	}

	/** Decodes a picture file through a stream this method opens and closes itself. */
	static Bitmap decodeFile(String filename, BitmapFactory.Options options) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(filename), 16 * 1024);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * The largest power of two that keeps both sides of the picture (options.outWidth/outHeight) at
	 * least as big as asked.
	 */
	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
