package com.ellavel.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

import com.ellavel.view.ImageDetailViewPager;

/**
 * An ImageView showing its picture fitted in the view, which the user zooms by a double tap or a
 * pinch (up to MAX_ZOOM times the fitted size) and pans with one finger while zoomed. A single tap
 * is a click. In an ImageDetailViewPager, horizontal swipes go to the pager (page change) unless the
 * zoomed picture can still pan that way; the pager's page changes are passed to the
 * OnPageChangeCallback.
 */
public class GestureImageView extends ImageView {
	/** Largest zoom, relative to the fitted picture. */
	private static final float MAX_ZOOM = 3f;
	/** Zoom a double tap goes to from the fitted picture. */
	private static final float DOUBLE_TAP_ZOOM = 2f;
	private static final int INVALID_POINTER = -1;

	/** Told which page the pager shows after a page change. */
	public interface OnPageChangeCallback {
		void changeIndex(int index);
	}

	private Matrix mMatrix;
	private float[] mValues;
	/** Scale at which the whole picture fits the view. */
	private float mFitScale = 1f;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	private int mActivePointerId = INVALID_POINTER;
	private float mLastX;
	private float mLastY;
	private ImageDetailViewPager mPager;
	private OnPageChangeCallback mCallback;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mMatrix = new Matrix();
		mValues = new float[9];
		setScaleType(ScaleType.MATRIX);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (isZoomed()) {
					fitImage();
				} else {
					zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		fitImage();
	}

	/** The pager this page belongs to; swipes that are no pan of the picture go to it. */
	public void setViewPager(ImageDetailViewPager pager) {
		mPager = pager;
		bindPager();
	}

	/** Who is told the page number when the pager changes page. */
	public void setOnPageChangeCallback(OnPageChangeCallback cb) {
		mCallback = cb;
		bindPager();
	}

	private void bindPager() {
		if (mPager == null || mCallback == null) {
			return;
		}
		final OnPageChangeCallback cb = mCallback;
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				cb.changeIndex(position);
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** Shows the whole picture, as large as the view allows, centred. */
	protected void fitImage() {
		if (mMatrix == null) {
			// Called from ImageView's constructor (android:src) before init: init fits it.
			return;
		}
		mMatrix.reset();
		Drawable d = getDrawable();
		int vw = viewWidth();
		int vh = viewHeight();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			int dw = d.getIntrinsicWidth();
			int dh = d.getIntrinsicHeight();
			mFitScale = Math.min((float) vw / dw, (float) vh / dh);
			mMatrix.setScale(mFitScale, mFitScale);
			mMatrix.postTranslate((vw - dw * mFitScale) / 2f, (vh - dh * mFitScale) / 2f);
		} else {
			mFitScale = 1f;
		}
		setImageMatrix(mMatrix);
	}

	private int viewWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int viewHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private float getScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/** Whether the picture is zoomed in beyond its fitted size. */
	private boolean isZoomed() {
		return getScale() > mFitScale * 1.01f;
	}

	/** Zooms by factor around (px, py), kept between the fitted size and MAX_ZOOM times it. */
	private void zoomBy(float factor, float px, float py) {
		if (getDrawable() == null) {
			return;
		}
		float scale = getScale();
		float target = Math.max(mFitScale, Math.min(mFitScale * MAX_ZOOM, scale * factor));
		float f = target / scale;
		mMatrix.postScale(f, f, px, py);
		keepInView();
		setImageMatrix(mMatrix);
	}

	/** The picture's bounds on the view, or null without a sized picture. */
	private RectF displayRect() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return null;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		return r;
	}

	/** Centres a side of the picture smaller than the view, and leaves no gap at a larger one. */
	private void keepInView() {
		RectF r = displayRect();
		if (r == null) {
			return;
		}
		int vw = viewWidth();
		int vh = viewHeight();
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

	/**
	 * Whether the zoomed picture can still pan in the direction (negative: its hidden left part,
	 * positive: its hidden right part). The pager asks this before taking a swipe as a page change,
	 * so a picture that is not zoomed, or is panned to its edge, hands the swipe to the pager.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF r = displayRect();
		if (r == null || r.width() <= viewWidth() + 1) {
			return false;
		}
		if (direction < 0) {
			return r.left < -0.5f;
		}
		return r.right > viewWidth() + 0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mActivePointerId = event.getPointerId(0);
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN: {
			// A second finger means a pinch of the picture, never a page swipe.
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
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
			if (!mScaleDetector.isInProgress() && isZoomed()) {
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
