/*
 * Shows one image cartoon full screen. It shows either the cartoon at the list index passed in the
 * "postion" extra or, when that extra is negative or absent, a randomly picked image cartoon. Both
 * paths end in specificCartoon, which records the index, sizes and loads the image through the
 * ImageFetcher, and makes a tap on the image toggle the title text. The share menu item opens a
 * context menu whose chosen item is matched by title and handed to DataServiceWrapper tasks for
 * the cartoon at cartoonPosition. The fetcher's early-exit flag is cleared on resume and set on
 * pause; its cache is flushed on pause and closed on destroy.
 */
package nl.renmelix.cartoonsbaseproject;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.polites.android.GestureImageView;

import java.util.ArrayList;
import java.util.List;

import nl.renmelix.cartoonsbaseproject.data.Cartoon;
import nl.renmelix.cartoonsbaseproject.data.DataServiceWrapper;
import nl.renmelix.cartoonsbaseproject.utils.ImageFetcher;

public class CartoonActivity extends SherlockFragmentActivity {

	private ImageFetcher mImageFetcher;
	private TextView description;
	/**
	 * Tracks whether the description is shown, so each tap on the image flips it; it is set true
	 * whenever a cartoon with a title is shown.
	 */
	private boolean descriptionVisible;
	/**
	 * Positions in the application cartoon list whose type is "img", built on the first random
	 * pick and reused for every later pick in this activity.
	 */
	private Object[] randomEntries;
	/**
	 * True only when the activity was started with a negative position; it decides whether the
	 * random menu item is offered.
	 */
	private boolean isRandomView;
	/**
	 * Index of the cartoon now shown, which sharing reads; in random view it stays -1 until
	 * specificCartoon sets the picked index.
	 */
	private int cartoonPosition;
	private ProgressDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		overridePendingTransition(R.anim.push_in_right, R.anim.hold);
		setContentView(R.layout.cartoon);
		showProgressBar();
		description = (TextView) findViewById(R.id.description);
		mImageFetcher = MyCustomUtils.getImageFetcher(this, 0, getSupportFragmentManager());
		mImageFetcher.setImageFadeIn(false);
		// A negative position means a random cartoon is shown
		cartoonPosition = getIntent().getIntExtra("postion", -1);
		if (cartoonPosition < 0) {
			isRandomView = true;
		}
		CartoonsBaseApplication app = (CartoonsBaseApplication) getApplication();
		// The context menu is registered only when there is data to show; with an empty list a
		// toast is shown instead.
		if (app.getCartoonsList().size() > 0) {
			if (isRandomView) {
				random();
			} else {
				specificCartoon(cartoonPosition);
			}
			// The context menu hangs on the root content view, the same view shareCartoon opens it
			// on.
			registerForContextMenu(getWindow().getDecorView().findViewById(android.R.id.content));
		} else {
			Toast.makeText(CartoonActivity.this, getText(R.string.no_data_available), Toast.LENGTH_LONG).show();
		}
		hideProgressBar();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		overridePendingTransition(R.anim.slide_in_up, R.anim.hold);
		// Items are added without ids, so onContextItemSelected tells them apart by comparing
		// their titles with these same string resources.
		menu.setHeaderTitle(R.string.share_message);
		menu.add(R.string.share_twitter_message);
		menu.add(R.string.share_facebook_message);
		menu.add(R.string.share_image_message);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// While the position is still negative, cartoon and imageUrl stay null and the no-sharing
		// toast is shown; an empty source gets the same toast.
		Cartoon cartoon = this.cartoonPosition < 0 ? null : ((CartoonsBaseApplication) this.getApplication()).getCartoonsList().get(this.cartoonPosition);
		String imageUrl = cartoon == null ? null : cartoon.getSource();
		if (imageUrl != null && !imageUrl.equals("")) {
			if (item.getTitle().equals(getText(R.string.share_twitter_message).toString())) {
				new DataServiceWrapper.ShareAsyncTask(this, cartoon).shareOnTwitter();
			} else if (item.getTitle().equals(getText(R.string.share_facebook_message).toString())) {
				new DataServiceWrapper.ShareAsyncTask(this, cartoon).shareOnFaceBook();
			} else if (item.getTitle().equals(getText(R.string.share_image_message).toString())) {
				(new DataServiceWrapper.SaveImageAsyncTask(this, imageUrl)).execute("");
			} else {
				Toast.makeText(CartoonActivity.this, getText(R.string.not_ready_yet), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(CartoonActivity.this, getText(R.string.no_sharing_available), Toast.LENGTH_LONG).show();
		}
		// Reports every item as handled, including unmatched ones.
		return true;
	}

	/**
	 * Does nothing when the application list is empty; otherwise the value of
	 * MyCustomUtils.getRandomNumber for the entry count indexes randomEntries, and that list
	 * position is shown.
	 */
	public void random() {
		CartoonsBaseApplication app = (CartoonsBaseApplication) this.getApplication();
		if (app.getCartoonsList().size() > 0) {
			if (randomEntries == null) {
				randomEntries = getAllImageEntries();
			}
			if (randomEntries.length > 0) {
				specificCartoon((Integer) randomEntries[MyCustomUtils.getRandomNumber(randomEntries.length)]);
			} else {
				Toast.makeText(CartoonActivity.this, getText(R.string.no_data_available), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Returns the list positions of "img" cartoons boxed as Integer in an Object array, which
	 * random casts back; e.g. types img, mp4, img give [0, 2].
	 */
	public Object[] getAllImageEntries() {
		List<Integer> entries = new ArrayList<Integer>();
		CartoonsBaseApplication app = (CartoonsBaseApplication) this.getApplication();
		int index = 0;
		for (Cartoon cartoon : app.getCartoonsList()) {
			if (cartoon.getType().equals("img")) {
				entries.add(index);
			}
			index++;
		}
		return entries.toArray();
	}

	/**
	 * Stores the index first so later sharing targets this cartoon, then gives the fetcher the
	 * cartoon's max width and height before the load; nothing is loaded or wired when the source
	 * is null.
	 */
	public void specificCartoon(int cartoonPosition) {
		this.cartoonPosition = cartoonPosition;
		Cartoon cartoon = ((CartoonsBaseApplication) this.getApplication()).getCartoonsList().get(cartoonPosition);
		mImageFetcher.setImageSize(cartoon.getMaxWidth(), cartoon.getMaxHeight());
		if (cartoon.getSource() != null) {
			GestureImageView cartoonGestureImageView = (GestureImageView) findViewById(R.id.cartoonimage);
			mImageFetcher.loadImage(cartoon.getSource(), cartoonGestureImageView);
			// When the title is null the description keeps whatever text and visibility it had
			// before.
			if (cartoon.getTitle() != null) {
				description.setText(cartoon.getTitle());
				description.setVisibility(View.VISIBLE);
				descriptionVisible = true;
			}
			// The new listener replaces the one set for a previous cartoon, so repeated random
			// picks leave a single toggle on the image.
			cartoonGestureImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (descriptionVisible) {
						description.setVisibility(View.GONE);
					} else {
						description.setVisibility(View.VISIBLE);
					}
					descriptionVisible = !descriptionVisible;
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}

	/**
	 * Shared by the back key and the home button; the transition override right after finish
	 * applies the slide-out animation to the closing activity.
	 */
	public void back() {
		this.hideProgressBar();
		this.finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.cartoon_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuItem random = menu.findItem(R.id.random);
		// The random item is only offered in random view.
		random.setVisible(this.isRandomView);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.random) {
			random();
		} else if (itemId == R.id.share) {
			shareCartoon();
		} else if (itemId == android.R.id.home) {
			this.back();
		}
		// Every item counts as handled, unknown ids too.
		return true;
	}

	public void showProgressBar() {
		loadingDialog = ProgressDialog.show(this, "", "Laden...", true);
	}

	public void hideProgressBar() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Opens the context menu registered in onCreate, with the progress dialog shown and dismissed
	 * around the call.
	 */
	public void shareCartoon() {
		this.showProgressBar();
		openContextMenu(getWindow().getDecorView().findViewById(android.R.id.content));
		this.hideProgressBar();
	}

}
