/*
 * Lists the cartoons held by the application and opens each one according to its type. When the
 * shared list is empty on view creation and a connection is present, updateCartoonsArrayList
 * fetches JSON through DataServiceWrapper on a worker thread and keeps entries whose type is known
 * or missing. It stores the result in the application and posts updateList to the handler to
 * refresh the adapter and dismiss the dialog. Item clicks and the random menu item pass a position
 * in the "postion" extra that CartoonActivity reads, with -1 meaning a random pick. The
 * ImageFetcher follows the fragment's resume, pause and destroy steps.
 */
package nl.renmelix.cartoonsbaseproject;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.renmelix.cartoonsbaseproject.data.Cartoon;
import nl.renmelix.cartoonsbaseproject.data.DataServiceWrapper;
import nl.renmelix.cartoonsbaseproject.utils.ImageFetcher;

import org.json.simple.JSONArray;

public class CartoonsListFragment extends SherlockListFragment {

	private ProgressDialog loadingDialog;
	ImageFetcher mImageFetcher;
	private CartoonsAdapter arrayAdapter;
	private int sortType;
	/**
	 * Built without a looper argument, so it belongs to the thread that constructs the fragment;
	 * it only carries updateList back from the worker thread, and its handleMessage does nothing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Posted after every fetch, whether or not data came back, so the adapter sees the current
	 * application list and the dialog opened in onCreateView is dismissed.
	 */
	final Runnable updateList = new Runnable() {
		public void run() {
			Log.e("test", "arrayAdapter update");
			arrayAdapter.notifyDataSetChanged();
			hideProgressBar();
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// Every branch below either dismisses this dialog at once or leaves that to updateList
		// after the fetch.
		showProgressBar();
		View v = inflater.inflate(R.layout.listview, container, false);
		mImageFetcher = MyCustomUtils.getImageFetcher(getActivity(), 0, getActivity().getSupportFragmentManager());
		mImageFetcher.setLoadingImage(null);
		arrayAdapter = new CartoonsAdapter(getActivity(), this);
		setListAdapter(arrayAdapter);
		((ListView) v.findViewById(android.R.id.list)).setSelector(android.R.color.transparent);
		// A list already held by the application is reused; a fetch happens only when it is empty
		// and both connectivity checks pass.
		if (((CartoonsBaseApplication) getActivity().getApplication()).getCartoonsList().size() == 0) {
			if (MyCustomUtils.isDataAvailable(getActivity()) && MyCustomUtils.checkInternetConnection(getActivity())) {
				updateCartoonsArrayList();
			} else {
				Toast.makeText(getActivity(), getText(R.string.no_data_connection_available), Toast.LENGTH_LONG).show();
				hideProgressBar();
			}
		} else {
			hideProgressBar();
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		// Dismissing here keeps the dialog from staying up when the fragment is paused during a
		// fetch.
		hideProgressBar();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		specificCartoon(position);
	}

	/**
	 * img and mp4 open in-app activities with the list position, while youtube and link open the
	 * source outside the app; other types do nothing. Without a connection only a toast is shown.
	 */
	private void specificCartoon(int position) {
		if (MyCustomUtils.isDataAvailable(getActivity()) && MyCustomUtils.checkInternetConnection(getActivity())) {
			Cartoon cartoon = ((CartoonsBaseApplication) getActivity().getApplication()).getCartoonsList().get(position);
			Log.e("details", "start Type" + cartoon.getType());
			if (cartoon.getType().equals("img")) {
				Intent intent = new Intent(getActivity(), CartoonActivity.class);
				intent.putExtra("postion", position);
				getActivity().startActivity(intent);
			} else if (cartoon.getType().equals("mp4")) {
				Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
				intent.putExtra("postion", position);
				getActivity().startActivity(intent);
			} else if (cartoon.getType().equals("youtube")) {
				// The standalone player is used only when the YouTube service reports SUCCESS; the
				// intent starts at 0 ms with autoplay on and lightbox mode off.
				if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity()).equals(YouTubeInitializationResult.SUCCESS)) {
					Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), "YOUR_YOUTUBE_API_KEY", cartoon.getSource(), 0, true, false);
					getActivity().startActivity(intent);
				} else {
					// Fall back to the mobile YouTube site when the YouTube app is unavailable
					String youtubeUrl = "http://m.youtube.com/#/watch?v=";
					// The source is taken as a video id appended after the v= parameter, so a
					// source of abc123 ends the address with v=abc123.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeUrl + cartoon.getSource()));
					startActivity(browserIntent);
				}
			} else if (cartoon.getType().equals("link")) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cartoon.getSource()));
				startActivity(browserIntent);
			}
		} else {
			Toast.makeText(getActivity(), getText(R.string.no_data_connection_available), Toast.LENGTH_LONG).show();
			hideProgressBar();
		}
	}

	private boolean canResolveIntent(Intent intent) {
		List<ResolveInfo> resolveInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
		return resolveInfo != null && !resolveInfo.isEmpty();
	}

	/**
	 * Passing -1 puts CartoonActivity in random view, where it picks an image cartoon itself.
	 */
	private void random() {
		if (MyCustomUtils.isDataAvailable(getActivity()) && MyCustomUtils.checkInternetConnection(getActivity())) {
			Intent intent = new Intent(getActivity(), CartoonActivity.class);
			intent.putExtra("postion", -1);
			getActivity().startActivity(intent);
		} else {
			Toast.makeText(getActivity(), getText(R.string.no_data_connection_available), Toast.LENGTH_LONG).show();
			hideProgressBar();
		}
	}

	/**
	 * The activity is captured before the thread starts and serves both for parsing and for
	 * reaching the application. A null result leaves the application list unchanged, though
	 * updateList is still posted.
	 */
	private void updateCartoonsArrayList() {
		final Activity activity = getActivity();
		Thread t = new Thread() {
			public void run() {
				JSONArray cartoonsResult = DataServiceWrapper.getCartoons(activity);
				if (cartoonsResult != null) {
					List<Cartoon> cartoonsList = new ArrayList<Cartoon>();
					// Each element is cast to Map; e.g. an entry with type gif is dropped, while
					// one with no type key is kept.
					for (Object object : cartoonsResult) {
						Map cartoon = (Map) object;
						// Entries with an unknown type are skipped, entries without a type are kept
						if (cartoon.containsKey("type")) {
							String cartoonType = cartoon.get("type").toString();
							if (cartoonType.equals("img") || cartoonType.equals("mp4") || cartoonType.equals("youtube") || cartoonType.equals("link")) {
								cartoonsList.add(new Cartoon(cartoon, activity));
							}
						} else {
							cartoonsList.add(new Cartoon(cartoon, activity));
						}
					}
					CartoonsBaseApplication app = (CartoonsBaseApplication) activity.getApplication();
					// The list is replaced as a whole, and the adapter only reflects it after
					// notifyDataSetChanged runs in updateList.
					app.setCartoonsList(cartoonsList);
				}
				handler.post(updateList);
			}
		};
		t.start();
	}

	private void showProgressBar() {
		loadingDialog = ProgressDialog.show(getActivity(), "", "Laden...", true);
	}

	private void hideProgressBar() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.main_menu, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The random item is visible only when the randomizable string resource reads exactly
		// true.
		menu.findItem(R.id.random).setVisible(getText(R.string.randomizable).equals("true"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.random) {
			random();
		} else if (itemId == R.id.info) {
			Intent infoIntent = new Intent(getActivity(), InfoActivity.class);
			startActivity(infoIntent);
		}
		// Every item counts as handled, unknown ids too.
		return true;
	}

}
