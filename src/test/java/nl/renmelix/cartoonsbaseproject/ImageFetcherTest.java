/*
 * Tests ImageFetcher, built through MyCustomUtils, against FeedServer's images: decode sizing,
 * stale and stopped loads, and reuse of the memory and disk caches. Fade-in is off so the view
 * holds a plain BitmapDrawable.
 */
package nl.renmelix.cartoonsbaseproject;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import nl.renmelix.cartoonsbaseproject.utils.ImageFetcher;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {

	private static final String RED = "http://localhost:8642/cartoon1.png";

	@Rule
	public FeedServer feed = new FeedServer();

	private final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
	private final ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
	private final ImageFetcher fetcher = fetcher(controller.get());

	private ImageFetcher fetcher(FragmentActivity activity) {
		ImageFetcher imageFetcher = MyCustomUtils.getImageFetcher(activity, 0, activity.getSupportFragmentManager());
		imageFetcher.setImageFadeIn(false);
		return imageFetcher;
	}

	private Bitmap shown() {
		shadowOf(Looper.getMainLooper()).idle();
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void decodesAtTheSetSizeAndWholeWithoutOne() {
		fetcher.setImageSize(100, 100);
		fetcher.loadImage(RED, view);
		// The 400-wide cartoon halves once at 100 by 100, giving 200; with size 0 the second image
		// keeps its full 300.
		assertEquals(200, shown().getWidth());
		fetcher.setImageSize(0, 0);
		fetcher.loadImage("http://localhost:8642/cartoon2.png", view);
		assertEquals(300, shown().getWidth());
	}

	@Test
	public void leavesAViewThatWasHandedAnotherUrl() {
		fetcher.loadImage(RED, view);
		// The second url does not exist, so its load fails, and the first result is dropped
		// because the tag changed.
		fetcher.loadImage("http://localhost:8642/missing.png", view);
		assertNull(shown());
	}

	@Test
	public void exitingEarlySetsNothing() {
		fetcher.loadImage(RED, view);
		// The background part already ran; only its delivery is pending, and the flag stops it.
		fetcher.setExitTasksEarly(true);
		assertNull(shown());
	}

	@Test
	public void keepsBitmapsAcrossRecreationAndFilesOnDisk() {
		fetcher.loadImage(RED, view);
		shown();
		fetcher.closeCache();
		controller.recreate();
		ImageView again = new ImageView(controller.get());
		// The fetcher for the re-created activity finds the retained fragment, so the bitmap is
		// set at once from memory.
		fetcher(controller.get()).loadImage(RED, again);
		assertNotNull(((BitmapDrawable) again.getDrawable()).getBitmap());
		feed.after();
		// A new activity has an empty memory cache and the feed is down, so the 300-high image can
		// only come from the disk cache.
		fetcher(Robolectric.buildActivity(FragmentActivity.class).setup().get()).loadImage(RED, view);
		assertEquals(300, shown().getHeight());
	}
}
