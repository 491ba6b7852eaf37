package nl.renmelix.cartoonsbaseproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartoonsListTest {

	private FeedServer feed;

	@Before
	public void serveFeed() throws Exception {
		feed = new FeedServer();
	}

	@After
	public void stopFeed() {
		feed.stop();
	}

	private ListView startList() {
		return (ListView) Robolectric.buildActivity(CartoonsListActivity.class).setup().get().findViewById(android.R.id.list);
	}

	@Test
	public void showsARowForEachKeptEntry() throws Exception {
		ListView list = startList();
		FeedServer.waitFor(() -> list.getChildCount() > 0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
			System.out.println("row " + i + ": " + titles.get(i));
		}
		assertEquals(Arrays.asList("Rode cartoon", "Filmpje", "YouTube-filmpje", "Link", "Blauwe cartoon zonder type", "Groene cartoon"), titles);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withoutNetworkToastsAndFetchesNothing() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ListView list = startList();
		assertEquals(context.getString(R.string.no_data_connection_available), ShadowToast.getTextOfLatestToast());
		assertEquals(0, feed.requests.get());
		assertEquals(0, list.getCount());
	}

	@Test
	public void failedFetchLeavesTheListEmptyAndDismissesTheDialog() throws Exception {
		feed.stop();
		ListView list = startList();
		FeedServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, list.getCount());
	}
}
