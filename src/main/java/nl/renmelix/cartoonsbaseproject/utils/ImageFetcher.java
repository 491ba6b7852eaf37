/*
 * loadImage answers from the memory cache at once, or else starts a LoadTask. The task reads the
 * file from the disk cache or the network, stores it on disk, decodes it down toward the set size
 * and caches the bitmap before showing it. The view's tag ties each view to its latest url, so
 * stale results are dropped, and exitTasksEarly stops pending work. Disk access is serialized on
 * the fetcher, while downloads run outside the lock. After closeCache, fetch skips the disk and
 * uses only the network.
 */
package nl.renmelix.cartoonsbaseproject.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Loads images off the main thread into ImageViews. Decoded bitmaps are kept in a memory cache
 * that a retained fragment keeps across re-creation, downloaded files in a disk cache.
 */
public class ImageFetcher {

	private static final String TAG = "ImageFetcher";
	private static final int DISK_CACHE_SIZE = 10 * 1024 * 1024;
	private static final int FADE_IN_TIME = 200;

	private final Context context;
	private final LruCache<String, Bitmap> memoryCache;
	private DiskLruCache diskCache;
	private int imageWidth;
	private int imageHeight;
	private boolean fadeIn = true;
	private Bitmap loadingImage;
	/**
	 * Volatile because background threads read it while the main thread sets it.
	 */
	private volatile boolean exitTasksEarly;

	public ImageFetcher(Context context, FragmentManager fragmentManager) {
		this.context = context;
		// Finds a fragment left by an earlier fetcher on the same manager, so a re-created
		// activity reuses its memory cache.
		RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
		if (retainFragment == null) {
			retainFragment = new RetainFragment();
			retainFragment.setRetainInstance(true);
			fragmentManager.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
		}
		memoryCache = retainFragment.memoryCache;
		try {
			// Opens version 1 with one value per entry; if opening fails, diskCache stays null and
			// every load goes to the network.
			diskCache = DiskLruCache.open(new File(context.getCacheDir(), "images"), 1, 1, DISK_CACHE_SIZE);
		} catch (IOException e) {
			Log.e(TAG, "no disk cache: " + e.getMessage());
		}
	}

	/**
	 * Sets the size that images are decoded at; 0 means no limit.
	 */
	public void setImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
	}

	public void setImageFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	public void setLoadingImage(Bitmap loadingImage) {
		this.loadingImage = loadingImage;
	}

	/**
	 * While set, pending loads give up and set nothing.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	public void loadImage(String url, ImageView imageView) {
		// The tag marks the url the view waits for, so an older load does not overwrite a newer one.
		imageView.setTag(url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(loadingImage);
			// The shared thread pool lets several rows load at once instead of waiting on the
			// serial executor.
			new LoadTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public synchronized void flushCache() {
		try {
			if (isDiskCacheOpen()) {
				diskCache.flush();
			}
		} catch (IOException e) {
			Log.e(TAG, "flush: " + e.getMessage());
		}
	}

	public synchronized void closeCache() {
		try {
			if (diskCache != null) {
				diskCache.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "close: " + e.getMessage());
		}
	}

	/**
	 * Returns the largest power of two that keeps the image at least width by height.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
		int inSampleSize = 1;
		if (width > 0 && height > 0) {
			// Doubles while halving once more still meets both bounds. For example, a 400 by 300
			// image at 100 by 100 goes from 1 to 2 (200 by 150) and stops there, because 300 / 4
			// is 75. A width or height of 0 keeps 1.
			while (options.outWidth / (inSampleSize * 2) >= width && options.outHeight / (inSampleSize * 2) >= height) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills in the dimensions, so the sample size is chosen before any
		// pixels are allocated; the second pass returns null for bytes BitmapFactory cannot read.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options, imageWidth, imageHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Returns the file at url from the disk cache, downloading and storing it when missing.
	 */
	private byte[] fetch(String url) throws IOException {
		String key = hashKey(url);
		// The lock covers only cache access, so a slow download does not hold up other tasks'
		// cache reads.
		synchronized (this) {
			DiskLruCache.Snapshot snapshot = isDiskCacheOpen() ? diskCache.get(key) : null;
			if (snapshot != null) {
				try (InputStream inputStream = snapshot.getInputStream(0)) {
					return inputStream.readAllBytes();
				}
			}
		}
		byte[] data;
		try (InputStream inputStream = new URL(url).openStream()) {
			data = inputStream.readAllBytes();
		}
		synchronized (this) {
			// DiskLruCache.edit returns null while another edit of the key is open; the data is
			// then returned without being stored.
			DiskLruCache.Editor editor = isDiskCacheOpen() ? diskCache.edit(key) : null;
			if (editor != null) {
				try (OutputStream outputStream = editor.newOutputStream(0)) {
					outputStream.write(data);
				}
				editor.commit();
			}
		}
		return data;
	}

	private boolean isDiskCacheOpen() {
		return diskCache != null && !diskCache.isClosed();
	}

	private static String hashKey(String url) {
		try {
			// Turns the MD5 digest into lowercase hex digits, which DiskLruCache accepts as a key;
			// BigInteger drops leading zero digits.
			return new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes())).toString(16);
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(url.hashCode());
		}
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final ImageView imageView;

		LoadTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Checked before any I/O, so tasks that start after loads were stopped do no work.
			if (exitTasksEarly) {
				return null;
			}
			try {
				Bitmap bitmap = decode(fetch(url));
				if (bitmap != null) {
					// Cached even if the view has since moved on, so a later request for the same
					// url is served at once.
					memoryCache.put(url, bitmap);
				}
				return bitmap;
			} catch (IOException e) {
				Log.e(TAG, "load " + url + ": " + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Drops the result when loading failed, loads were stopped, or the view's tag now
			// names another url, as in a recycled row.
			if (bitmap == null || exitTasksEarly || !url.equals(imageView.getTag())) {
				return;
			}
			if (fadeIn) {
				TransitionDrawable transition = new TransitionDrawable(new Drawable[] {
						new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(context.getResources(), bitmap) });
				imageView.setImageDrawable(transition);
				transition.startTransition(FADE_IN_TIME);
			} else {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Kept across re-creation of its activity, so the memory cache it holds survives.
	 */
	public static class RetainFragment extends Fragment {
		/**
		 * Sized to an eighth of the maximum heap in KiB and measured by each bitmap's byte count
		 * in KiB. For example, a 64 MiB heap allows 8192 KiB, about seventeen 400 by 300 ARGB_8888
		 * bitmaps of 468 KiB each.
		 */
		final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}
}
