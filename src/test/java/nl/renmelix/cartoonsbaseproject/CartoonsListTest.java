/*
 * Robolectric tests of the list screen against the FeedServer feed. They cover which rows it
 * shows, what happens without a network or with a failing feed, a fetch that outlives the screen,
 * and where a tap on each kind of entry leads. Network loss is simulated by clearing the shadow's
 * active network, which makes both MyCustomUtils checks return false.
 */
package nl.renmelix.cartoonsbaseproject;

import static nl.renmelix.cartoonsbaseproject.FeedServer.listView;
import static nl.renmelix.cartoonsbaseproject.FeedServer.startList;
import static nl.renmelix.cartoonsbaseproject.FeedServer.tap;
import static nl.renmelix.cartoonsbaseproject.FeedServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.*;

import java.net.Socket;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class CartoonsListTest {

	@Rule
	public FeedServer feed = new FeedServer();

	private final Context context = RuntimeEnvironment.getApplication();

	private void disconnect() {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void showsARowForEachKeptEntry() throws Exception {
		ListView list = listView(startList());
		waitFor(() -> list.getChildCount() > 0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
			System.out.println("row " + i + ": " + titles.get(i));
		}
		// Six rows in feed order, covering images, an mp4, a video page and a link.
		assertEquals(List.of("Rode cartoon", "Filmpje", "YouTube-filmpje", "Link", "Blauwe cartoon zonder type", "Groene cartoon"), titles);
		// The latest dialog must be dismissed once the rows are in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withoutNetworkToastsAndFetchesNothing() {
		disconnect();
		ListView list = listView(startList());
		assertEquals(context.getString(R.string.no_data_connection_available), ShadowToast.getTextOfLatestToast());
		// No request reached the server, so the network check comes before any fetch.
		assertEquals(0, feed.requests.get());
		assertEquals(0, list.getCount());
	}

	@Test
	public void failedFetchLeavesTheListEmptyAndDismissesTheDialog() throws Exception {
		// Stopping the server before the screen starts makes its fetch fail.
		feed.after();
		ListView list = listView(startList());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, list.getCount());
	}

	@Test
	public void aFetchEndingAfterTheScreenIsGoneStillFillsTheList() throws Exception {
		// This connection sends only an unfinished request line and stays open while the list
		// screen is built and destroyed; afterwards the shared list must still fill.
		try (Socket stall = new Socket("localhost", 8642)) {
			stall.getOutputStream().write("GET / HTTP/1.1\r\n".getBytes());
			Robolectric.buildActivity(CartoonsListActivity.class).setup().destroy();
		}
		waitFor(() -> ((CartoonsBaseApplication) context).getCartoonsList().size() > 0);
	}

	@Test
	public void playsAnMp4Entry() throws Exception {
		// Position 1 is the mp4 entry, which opens VideoPlayerActivity with its source.
		Intent intent = tap(1);
		VideoView video = (VideoView) Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get().findViewById(R.id.video);
		assertEquals("http://localhost:8642/filmpje.mp4", shadowOf(video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void opensYouTubeInTheAppOrElseTheMobileSite() throws Exception {
		// Without the video app installed, the tap opens the mobile site with the id in the
		// fragment; once that package is installed, the intent targets it with the id as video_id.
		assertEquals(Uri.parse("http://m.youtube.com/#/watch?v=abcdefghijk"), tap(2).getData());
		PackageInfo youTube = new PackageInfo();
		youTube.packageName = "com.google.android.youtube";
		shadowOf(context.getPackageManager()).installPackage(youTube);
		Intent intent = tap(2);
		assertEquals("com.google.android.youtube", intent.getPackage());
		assertEquals("abcdefghijk", intent.getStringExtra("video_id"));
	}

	@Test
	public void opensALinkInTheBrowser() throws Exception {
		Intent intent = tap(3);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The link entry opens its source in a plain VIEW intent.
		assertEquals(Uri.parse("http://localhost:8642/"), intent.getData());
	}

	@Test
	public void infoShowsTextAboutTheApp() {
		CartoonsListActivity list = startList();
		shadowOf(list).clickMenuItem(R.id.info);
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		// Exactly one view on the info screen shows the info text.
		info.getWindow().getDecorView().findViewsWithText(found, context.getText(R.string.info_text), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
	}

	@Test
	public void withoutNetworkATapStartsNothing() throws Exception {
		CartoonsListActivity list = startList();
		waitFor(() -> listView(list).getChildCount() > 0);
		// The network drops after the rows are shown, so the check happens at tap time and the
		// link tap starts nothing.
		disconnect();
		shadowOf(listView(list)).performItemClick(3);
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(context.getString(R.string.no_data_connection_available), ShadowToast.getTextOfLatestToast());
	}
}
