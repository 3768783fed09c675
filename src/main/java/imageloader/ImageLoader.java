/*
 * Shows avatars in ImageViews. displayImage sets the cached bitmap or a default picture, and
 * otherwise submits a PhotoLoader to a shared three-thread pool. The PhotoLoader downloads or
 * decodes the picture via getBitmap, stores it in the shared memory cache and posts a
 * BitmapDisplayer to the main thread. The static views map holds each view's latest requested URL.
 * BitmapDisplayer checks it, so a view recycled in a list never shows a picture finished for its
 * earlier URL.
 */
package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import dvms.easygo.R;
import dvms.easygo.util.AppHelper;

/**
 * Loads the drivers' avatars (an http URL or a local file path) into ImageViews on a background
 * thread. The view shows the default avatar until the picture is there; pictures are kept in memory
 * and, for URLs, as files in the cache directory.
 */
public class ImageLoader {
	/**
	 * Static and keyed by URL, so every loader shares it. Entries are removed only by clearCache.
	 */
	private static final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * One pool of three threads for all loaders. Further loads queue until a thread is free.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new DaemonFactory());
	/** The last URL asked for each view (by any loader), so a reused view does not get an older picture. */
	static final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Futures submitted by this instance only. The list grows with each submit until stop clears
	 * it.
	 */
	private final List<Future<?>> jobs = new ArrayList<Future<?>>();
	private final File cacheDir;
	/**
	 * Bound to the main looper, so posted displayers run on the UI thread where views may be
	 * changed.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "avatars");
		cacheDir.mkdirs();
	}

	public void displayImage(String url, ImageView imageView) {
		// Recorded before the early return, so even a cache hit makes this the view's latest URL,
		// and an older load still running is then ignored.
		views.put(imageView, url);
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The default stays in place when the URL is null or empty, since no load is submitted for
		// either.
		imageView.setImageResource(R.drawable.ic_avatar_default);
		if (url != null && !url.equals("")) {
			jobs.add(executor.submit(new PhotoLoader(url, imageView)));
		}
	}

	/** Cancels this loader's pending loads. */
	public void stop() {
		for (Future<?> job : jobs) {
			// cancel(true) keeps queued jobs from starting and interrupts threads already running
			// one.
			job.cancel(true);
		}
		jobs.clear();
	}

	/** Forgets every kept picture (a driver's new photo has the same URL as the old one). */
	public void clearCache() {
		// Empties the static map, so pictures kept for every loader are dropped, not only this
		// one's.
		memoryCache.clear();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	Bitmap getBitmap(String url) {
		// Anything not starting with "http" (https included) is decoded as a local file path and
		// never copied into cacheDir.
		if (!url.startsWith("http")) {
			return BitmapFactory.decodeFile(url);
		}
		// The file name is the URL's hashCode as text, so a hash of -123 gives a file named
		// "-123".
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		// An existing file is decoded without downloading again, until clearCache deletes it.
		if (!file.exists()) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int count;
				while ((count = is.read(buffer)) != -1) {
					os.write(buffer, 0, count);
				}
				os.close();
				is.close();
				conn.disconnect();
			} catch (Exception e) {
				AppHelper.logError("avatar not loaded: " + url);
				// Removes any partly written file, so a later call downloads again instead of
				// decoding a truncated copy.
				file.delete();
				return null;
			}
		}
		// decodeFile returns null for a file it cannot decode, and run then posts nothing.
		return BitmapFactory.decodeFile(file.getPath());
	}

	/** Background part: fetches the picture, then hands it to the main thread. */
	class PhotoLoader implements Runnable {
		final String url;
		final ImageView imageView;

		PhotoLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			Bitmap bitmap = getBitmap(url);
			// A null bitmap posts nothing, so the view keeps the default avatar.
			if (bitmap != null) {
				memoryCache.put(url, bitmap);
				handler.post(new BitmapDisplayer(bitmap, this));
			}
		}
	}

	/** Daemon threads, so a finished run is not kept alive by idle loaders. */
	static class DaemonFactory implements ThreadFactory {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	}

	/** Main-thread part: shows the picture if the view still wants this URL. */
	class BitmapDisplayer implements Runnable {
		final Bitmap bitmap;
		final PhotoLoader loader;

		BitmapDisplayer(Bitmap bitmap, PhotoLoader loader) {
			this.bitmap = bitmap;
			this.loader = loader;
		}

		@Override
		public void run() {
			// views holds the latest URL asked for this view. If the view was reused for another
			// URL meanwhile, this picture is not shown.
			if (loader.url.equals(views.get(loader.imageView))) {
				loader.imageView.setImageBitmap(bitmap);
			}
		}
	}
}
