package com.utils.cache;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Loads pictures into ImageViews off the UI thread: from the memory cache at once, otherwise on a
 * worker thread from the disk cache or through processBitmap (the subclass decodes or downloads),
 * and the result is put into the ImageView on the UI thread through a Handler. A view that is
 * reused for another picture (list rows, pager pages) drops its older load.
 *
 * Data given to loadImage is the picture's key (callers pass the URL); loadImage(int, ImageView)
 * takes the key from the ImageWorkerAdapter.
 */
public abstract class ImageWorker {
	private static final int FADE_IN_TIME = 200;
	private static final int WORKER_THREADS = 3;

	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(WORKER_THREADS,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImageWorker");
					t.setDaemon(true);
					t.setPriority(Thread.NORM_PRIORITY - 1);
					return t;
				}
			});
	private static Handler sHandler;
	/**
	 * The load each view waits for. A loading view shows no picture, as screens take an empty view
	 * for one that is still loading.
	 */
	private static final Map<ImageView, BitmapWorkerTask> sTasks = new WeakHashMap<ImageView, BitmapWorkerTask>();

	/** The cache loads go through (public: screens read it to save the picture shown). */
	public ImageCache mImageCache;
	protected Context mContext;
	protected Resources mResources;
	private boolean mFadeInBitmap = true;
	private ImageWorkerAdapter mImageWorkerAdapter;

	protected ImageWorker(Context context) {
		mContext = context.getApplicationContext();
		mResources = mContext.getResources();
	}

	/**
	 * Puts the picture of data (its URL) into imageView: at once when it is in memory, else once a
	 * worker has read it from the disk cache or made it with processBitmap.
	 */
	public void loadImage(Object data, ImageView imageView) {
		if (data == null || imageView == null) {
			return;
		}
		String key = String.valueOf(data);
		Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromMemCache(key) : null;
		if (bitmap != null) {
			cancelWork(imageView);
			imageView.setImageBitmap(bitmap);
		} else if (cancelPotentialWork(key, imageView)) {
			BitmapWorkerTask task = new BitmapWorkerTask(key, imageView);
			imageView.setImageDrawable(null);
			synchronized (sTasks) {
				sTasks.put(imageView, task);
			}
			sExecutor.execute(task);
		}
	}

	/** Loads the picture number num of the adapter (setAdapter) into imageView. */
	public void loadImage(int num, ImageView imageView) {
		if (mImageWorkerAdapter != null) {
			loadImage(mImageWorkerAdapter.getItem(num), imageView);
		}
	}

	public void setImageCache(ImageCache cache) {
		mImageCache = cache;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	/** Whether a loaded picture fades in over the view's empty state (the default) or just shows. */
	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setAdapter(ImageWorkerAdapter adapter) {
		mImageWorkerAdapter = adapter;
	}

	public ImageWorkerAdapter getAdapter() {
		return mImageWorkerAdapter;
	}

	/** Stops the load pending for imageView, if any; its picture will not be put there. */
	public static void cancelWork(ImageView imageView) {
		BitmapWorkerTask task;
		synchronized (sTasks) {
			task = sTasks.remove(imageView);
		}
		if (task != null) {
			task.cancel();
		}
	}

	/**
	 * Makes the picture of data when it is in no cache (runs on a worker thread); null when it
	 * cannot be had.
	 */
	protected abstract Bitmap processBitmap(Object data);

	/**
	 * Cancels imageView's load of other data; false when it is loading this data already (nothing
	 * new needs to start).
	 */
	private static boolean cancelPotentialWork(String key, ImageView imageView) {
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			if (key.equals(task.key) && !task.finished) {
				return false;
			}
			task.cancel();
		}
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		synchronized (sTasks) {
			return imageView != null ? sTasks.get(imageView) : null;
		}
	}

	private static synchronized Handler uiHandler() {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		return sHandler;
	}

	/**
	 * Shows the loaded picture, fading the view in when asked. The view always holds a plain
	 * BitmapDrawable, since screens read the picture back from the view to save it.
	 */
	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			imageView.setImageDrawable(new BitmapDrawable(mResources, bitmap));
			AlphaAnimation fade = new AlphaAnimation(0f, 1f);
			fade.setDuration(FADE_IN_TIME);
			imageView.startAnimation(fade);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/** One load: disk cache, else processBitmap; then the cache and the view. */
	private class BitmapWorkerTask implements Runnable {
		final String key;
		private final WeakReference<ImageView> imageViewReference;
		private volatile boolean cancelled;
		/** Set once the load has its result (a failed one may be started again). */
		volatile boolean finished;

		BitmapWorkerTask(String key, ImageView imageView) {
			this.key = key;
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		void cancel() {
			cancelled = true;
		}

		@Override
		public void run() {
			Bitmap bitmap = null;
			try {
				if (mImageCache != null && !cancelled && getAttachedImageView() != null) {
					bitmap = mImageCache.getBitmapFromDiskCache(key);
				}
				if (bitmap == null && !cancelled && getAttachedImageView() != null) {
					bitmap = processBitmap(key);
					if (bitmap != null && mImageCache != null) {
						mImageCache.addBitmapToCache(key, bitmap);
					}
				}
			} catch (Throwable e) {
				// A picture that cannot be read or is too big for memory leaves the view empty.
				e.printStackTrace();
			}
			final Bitmap result = bitmap;
			finished = true;
			uiHandler().post(new Runnable() {
				@Override
				public void run() {
					ImageView imageView = getAttachedImageView();
					if (!cancelled && result != null && imageView != null) {
						synchronized (sTasks) {
							sTasks.remove(imageView);
						}
						setImageBitmap(imageView, result);
					}
				}
			});
		}

		/** The view, while it still waits for this load (not reused for another picture). */
		private ImageView getAttachedImageView() {
			ImageView imageView = imageViewReference.get();
			if (imageView != null && getBitmapWorkerTask(imageView) == this) {
				return imageView;
			}
			return null;
		}
	}

	/** Supplies the pictures of a pager by number: their keys (URLs) and how many there are. */
	public static abstract class ImageWorkerAdapter {
		public abstract Object getItem(int num);

		public abstract int getSize();
	}
}
