package com.ellavel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The ViewPager of the picture screens. Besides paging, it watches every touch that reaches its
 * pages (a GestureImageView consumes them for zooming) and tells its OnViewListener of a confirmed
 * single tap, a long press and a double tap anywhere on the picture.
 */
public class ImageDetailViewPager extends ViewPager {
	/** What the screen does on taps on the pictures. */
	public interface OnViewListener {
		void onSingleTapConfirmed();

		void onLongPress();

		void onDoubleTap();
	}

	private OnViewListener mListener;
	private GestureDetector mGestureDetector;

	public ImageDetailViewPager(Context context) {
		super(context);
		init(context);
	}

	public ImageDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mListener != null) {
					mListener.onSingleTapConfirmed();
				}
				return mListener != null;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mListener != null) {
					mListener.onLongPress();
				}
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mListener != null) {
					mListener.onDoubleTap();
				}
				return mListener != null;
			}
		});
	}

	public void setOnViewListener(OnViewListener l) {
		mListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only watched: the event goes on to the pages and the paging as usual.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
