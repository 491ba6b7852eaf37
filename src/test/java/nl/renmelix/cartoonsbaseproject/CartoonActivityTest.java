/*
 * Robolectric tests of the single-cartoon screen reached from the list: showing a tapped image,
 * random picks, and the share menu's three choices, all against the feed served by FeedServer.
 * Each test first drives the real list through tap or startList. It then builds the started intent
 * into an activity and idles the main looper so posted results have landed.
 */
package nl.renmelix.cartoonsbaseproject;

import static nl.renmelix.cartoonsbaseproject.FeedServer.startList;
import static nl.renmelix.cartoonsbaseproject.FeedServer.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import java.io.File;
import java.util.*;

import nl.renmelix.cartoonsbaseproject.data.Cartoon;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class CartoonActivityTest {

	@Rule
	public FeedServer feed = new FeedServer();

	private final Context context = RuntimeEnvironment.getApplication();

	private CartoonActivity open(Intent intent) {
		// setup runs create, start and resume; the idle afterwards delivers results the tasks
		// posted.
		CartoonActivity activity = Robolectric.buildActivity(CartoonActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private String description(CartoonActivity activity) {
		return ((TextView) activity.findViewById(R.id.description)).getText().toString();
	}

	@Test
	public void showsTheTappedImageAndTogglesItsTitle() throws Exception {
		Intent intent = tap(0);
		assertEquals(CartoonActivity.class.getName(), intent.getComponent().getClassName());
		CartoonActivity activity = open(intent);
		ImageView image = (ImageView) activity.findViewById(R.id.cartoonimage);
		// The pixel color shows that the feed's first image itself, not a blank view, is
		// displayed.
		assertEquals(Color.rgb(220, 60, 60), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
		assertEquals("Rode cartoon", description(activity));
		View title = activity.findViewById(R.id.description);
		// Each tap on the image flips the title's visibility.
		image.performClick();
		assertEquals(View.GONE, title.getVisibility());
		image.performClick();
		assertEquals(View.VISIBLE, title.getVisibility());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withAnEmptyListToastsNoData() {
		// A null intent carries no position, and with the shared list still empty the screen
		// toasts instead of showing an entry.
		open(null);
		assertEquals(context.getString(R.string.no_data_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void randomShowsOnlyImageEntries() throws Exception {
		CartoonsListActivity list = startList();
		FeedServer.waitFor(() -> ((CartoonsBaseApplication) context).getCartoonsList().size() > 0);
		shadowOf(list).clickMenuItem(R.id.random);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// The random menu starts the screen with position -1 rather than a real index.
		assertEquals(-1, intent.getIntExtra("postion", 0));
		CartoonActivity activity = open(intent);
		List<String> images = List.of("Rode cartoon", "Blauwe cartoon zonder type", "Groene cartoon");
		// Twenty random picks must all land on image entries, never on the entries of other types.
		for (int i = 0; i < 20; i++) {
			assertTrue(images.contains(description(activity)));
			shadowOf(activity).clickMenuItem(R.id.random);
		}
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		((CartoonsBaseApplication) context).setCartoonsList(List.of(new Cartoon(Map.of("type", "link"), context)));
		pick(open(new Intent()), 0);
		assertEquals(context.getString(R.string.no_sharing_available), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the first image, registers an app that takes images, then picks item of the share menu.
	 */
	private CartoonActivity share(int item, String app) throws Exception {
		// Mounted external storage is needed for the image to be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers an activity in package app that accepts image/jpeg sends, so a package-name
		// match can pick it.
		ComponentName sender = new ComponentName(app, app + ".Send");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(sender);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("image/jpeg");
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(sender, filter);
		return pick(open(tap(0)), item);
	}

	private CartoonActivity pick(CartoonActivity activity, int item) {
		shadowOf(activity).clickMenuItem(R.id.share);
		// Dialog items 0 and 1 are the two share targets and 2 is saving, as the tests below use
		// them.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void assertSent(CartoonActivity activity, String app) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals(app, intent.getComponent().getPackageName());
		// The text is the title, a space and the source url.
		assertEquals("Rode cartoon http://localhost:8642/cartoon1.png", intent.getStringExtra(Intent.EXTRA_TEXT));
		// The stream Uri is a file path whose name is the source url's last path segment.
		File file = new File(((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("cartoon1.png", file.getName());
		// The 400 by 300 cartoon gets the 400 by 40 footer below it.
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		assertEquals(340, saved.getHeight());
		// Row 320 is 20 rows into the footer, so its color proves the footer was appended below
		// the image rather than drawn over it.
		assertEquals(Color.rgb(40, 40, 40), saved.getPixel(0, 320));
	}

	@Test
	public void sharesOnTwitter() throws Exception {
		assertSent(share(0, "com.twitter.android"), "com.twitter.android");
	}

	@Test
	public void sharesOnFacebook() throws Exception {
		assertSent(share(1, "com.facebook.katana"), "com.facebook.katana");
	}

	@Test
	public void savesTheImageInPictures() throws Exception {
		CartoonActivity activity = share(2, "com.example");
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cartoon1.png");
		assertTrue(file.isFile());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
		assertEquals(context.getString(R.string.image_saved_text), ShadowToast.getTextOfLatestToast());
		// Stopping the feed mid-test makes the next save fail, so the screen toasts that nothing
		// was saved.
		feed.after();
		pick(activity, 2);
		assertEquals(context.getString(R.string.image_not_saved_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptySourceIsNotShared() {
		((CartoonsBaseApplication) context).setCartoonsList(List.of(new Cartoon(Map.of("title", "Leeg", "source", ""), context)));
		CartoonActivity activity = pick(open(new Intent().putExtra("postion", 0)), 0);
		assertEquals(context.getString(R.string.no_sharing_available), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
