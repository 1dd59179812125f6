package com.ellavel.petsland_dog.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The crop view of the photo upload: setImage puts the picture in, initMatrix fits it into the
 * view, and then the user moves it with one finger and zooms it (up to MAX_ZOOM times) with two, so
 * that what the view shows is the part to keep. The picture always covers the view as far as its
 * size allows.
 */
public class ScaleImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;
	private static final int INVALID_POINTER = -1;

	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private Bitmap mBitmap;
	private float mFitScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private int mActivePointerId = INVALID_POINTER;
	private float mLastX;
	private float mLastY;

	public ScaleImageView(Context context) {
		super(context);
		init(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
	}

	/** Shows the picture (call initMatrix once the view has its size). */
	public void setImage(Bitmap b) {
		mBitmap = b;
		setImageBitmap(b);
	}

	/** Fits the whole picture into the view, centred, and makes that the smallest zoom. */
	public void initMatrix() {
		mMatrix.reset();
		int vw = getWidth();
		int vh = getHeight();
		if (mBitmap != null && vw > 0 && vh > 0) {
			mFitScale = Math.min((float) vw / mBitmap.getWidth(), (float) vh / mBitmap.getHeight());
			mMatrix.setScale(mFitScale, mFitScale);
			mMatrix.postTranslate((vw - mBitmap.getWidth() * mFitScale) / 2f,
					(vh - mBitmap.getHeight() * mFitScale) / 2f);
		} else {
			mFitScale = 1f;
		}
		setImageMatrix(mMatrix);
	}

	private float getScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float px, float py) {
		if (mBitmap == null) {
			return;
		}
		float scale = getScale();
		float target = Math.max(mFitScale, Math.min(mFitScale * MAX_ZOOM, scale * factor));
		mMatrix.postScale(target / scale, target / scale, px, py);
		keepInView();
		setImageMatrix(mMatrix);
	}

	/** Centres a side of the picture smaller than the view, and leaves no gap at a larger one. */
	private void keepInView() {
		RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(r);
		int vw = getWidth();
		int vh = getHeight();
		float dx = 0;
		float dy = 0;
		if (r.width() <= vw) {
			dx = (vw - r.width()) / 2f - r.left;
		} else if (r.left > 0) {
			dx = -r.left;
		} else if (r.right < vw) {
			dx = vw - r.right;
		}
		if (r.height() <= vh) {
			dy = (vh - r.height()) / 2f - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < vh) {
			dy = vh - r.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mActivePointerId = event.getPointerId(0);
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP: {
			int index = event.getActionIndex();
			if (event.getPointerId(index) == mActivePointerId) {
				int other = index == 0 ? 1 : 0;
				mActivePointerId = event.getPointerId(other);
				mLastX = event.getX(other);
				mLastY = event.getY(other);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			int index = event.findPointerIndex(mActivePointerId);
			if (index < 0) {
				break;
			}
			float x = event.getX(index);
			float y = event.getY(index);
			if (!mScaleDetector.isInProgress()) {
				mMatrix.postTranslate(x - mLastX, y - mLastY);
				keepInView();
				setImageMatrix(mMatrix);
			}
			mLastX = x;
			mLastY = y;
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mActivePointerId = INVALID_POINTER;
			break;
		}
		return true;
	}
}
