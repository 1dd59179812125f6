package com.ellavel.petsland_dog.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.ellavel.zoom.GestureImageView;

/**
 * The crop view of the photo upload: setImage puts the picture in, initMatrix fits it into the
 * view, and then the user moves and zooms it by touch as in the picture viewer, so that what the
 * view shows is the part to keep.
 */
public class ScaleImageView extends GestureImageView {

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the picture (call initMatrix once the view has its size). */
	public void setImage(Bitmap b) {
		setImageBitmap(b);
	}

	/** Fits the whole picture into the view, centred, and makes that the smallest zoom. */
	public void initMatrix() {
		fitImage();
	}
}
