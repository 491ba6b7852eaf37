/*
 * Static helpers shared by the screens: building an image fetcher with a square decode size,
 * checking the active network, sending a cartoon to another app, and saving and footer-stamping
 * bitmaps. Sharing attaches an image only when the Cartoon already carries a saved Uri; otherwise
 * it sends text alone.
 */
package nl.renmelix.cartoonsbaseproject;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Random;

import nl.renmelix.cartoonsbaseproject.data.Cartoon;
import nl.renmelix.cartoonsbaseproject.utils.ImageFetcher;

public class MyCustomUtils {

	private static final Random random = new Random();

	/**
	 * The fetcher takes its retained memory cache from fragmentManager, so fetchers built on the
	 * same manager share decoded bitmaps; imageSize bounds both sides, and 0 lifts the bound.
	 */
	public static ImageFetcher getImageFetcher(Context context, int imageSize, FragmentManager fragmentManager) {
		ImageFetcher imageFetcher = new ImageFetcher(context, fragmentManager);
		imageFetcher.setImageSize(imageSize, imageSize);
		return imageFetcher;
	}

	/**
	 * Returns 0 to n minus 1; n must be positive or Random throws.
	 */
	public static int getRandomNumber(int n) {
		return random.nextInt(n);
	}

	/**
	 * isAvailable only says a network could be used, while checkInternetConnection asks for a live
	 * connection; both are false when no network is active.
	 */
	public static boolean isDataAvailable(Context context) {
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
		return networkInfo != null && networkInfo.isAvailable();
	}

	public static boolean checkInternetConnection(Context context) {
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
		return networkInfo != null && networkInfo.isConnected();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public static void twitterShare(String app, Cartoon cartoon, Context context) throws IOException {
		share(app, cartoon, context);
	}

	public static void facebookShare(String app, Cartoon cartoon, Context context) throws IOException {
		share(app, cartoon, context);
	}

	/**
	 * Sends the cartoon's saved image, title and source to the installed app whose package name
	 * contains app, or through a chooser when no such app is installed.
	 */
	private static void share(String app, Cartoon cartoon, Context context) throws IOException {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, cartoon.getTitle() + " " + cartoon.getSource());
		if (cartoon.getSavedUri() != null) {
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, cartoon.getSavedUri());
		} else {
			intent.setType("text/plain");
		}
		// Takes the first matching activity whose package name contains app anywhere, so app
		// com.example also matches com.example.share.
		for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, 0)) {
			if (resolveInfo.activityInfo.packageName.contains(app)) {
				intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
				context.startActivity(intent);
				return;
			}
		}
		context.startActivity(Intent.createChooser(intent, context.getText(R.string.share_message)));
	}

	/**
	 * Writes bitmap as a JPEG to the public Pictures folder, handed to the media scanner, when
	 * gallery is set, else to the app's external cache folder.
	 */
	public static File saveImage(Context context, Bitmap bitmap, String fileName, boolean gallery) throws IOException {
		File folder = gallery ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) : context.getExternalCacheDir();
		// Its result is ignored: an existing folder gives false, and a folder that still could not
		// be made shows up as the stream's exception.
		folder.mkdirs();
		File file = new File(folder, fileName);
		try (FileOutputStream outputStream = new FileOutputStream(file)) {
			// Quality 90 on the 0 to 100 scale; the stream is closed even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
		}
		if (gallery) {
			MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
		}
		return file;
	}

	/**
	 * Returns a new bitmap of the cartoon with the footer appended below it at the cartoon's
	 * width, or null when there is no cartoon.
	 */
	public static Bitmap addWatermark(Resources resources, Bitmap cartoon) {
		if (cartoon == null) {
			return null;
		}
		Bitmap footer = BitmapFactory.decodeResource(resources, R.drawable.footer);
		// Keeps the footer's aspect at the cartoon's width. For example, an 800 by 80 footer on a
		// 400-wide cartoon becomes 400 by 40, with integer division rounding the height down.
		footer = Bitmap.createScaledBitmap(footer, cartoon.getWidth(), footer.getHeight() * cartoon.getWidth() / footer.getWidth(), true);
		Bitmap result = Bitmap.createBitmap(cartoon.getWidth(), cartoon.getHeight() + footer.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(cartoon, 0, 0, null);
		canvas.drawBitmap(footer, 0, cartoon.getHeight(), null);
		return result;
	}

	public static String getFileName(URL url) {
		String path = url.getPath();
		// Keeps everything after the last slash of the path, leaving out any query:
		// /a/cartoon1.png gives cartoon1.png, and a path ending in a slash gives an empty name.
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
