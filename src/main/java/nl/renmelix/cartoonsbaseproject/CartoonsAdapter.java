/*
 * Feeds the application-wide cartoon list to a list view, one row per entry. Each call reads the
 * application's current list afresh, so a list set later shows up on the next redraw. Rows for
 * image entries with a source hand their thumbnail to the fragment's image fetcher; every other
 * row hides it.
 */
package nl.renmelix.cartoonsbaseproject;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nl.renmelix.cartoonsbaseproject.data.Cartoon;

/**
 * Shows the application-wide list of cartoons: a row has the title and, for images, the image.
 */
public class CartoonsAdapter extends BaseAdapter {

	private final Activity activity;
	private final CartoonsListFragment fragment;

	public CartoonsAdapter(Activity activity, CartoonsListFragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	/**
	 * Read on every call rather than kept, because setCartoonsList replaces the whole list object.
	 */
	private List<Cartoon> getCartoons() {
		return ((CartoonsBaseApplication) activity.getApplication()).getCartoonsList();
	}

	@Override
	public int getCount() {
		return getCartoons().size();
	}

	@Override
	public Cartoon getItem(int position) {
		return getCartoons().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a row only while the list stays the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when the list view hands one in; otherwise inflates a new one
		// without attaching it to the parent.
		View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.row, parent, false);
		Cartoon cartoon = getItem(position);
		((TextView) row.findViewById(R.id.title)).setText(cartoon.getTitle());
		ImageView thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
		if (cartoon.getType().equals("img") && cartoon.getSource() != null) {
			thumbnail.setVisibility(View.VISIBLE);
			fragment.mImageFetcher.loadImage(cartoon.getSource(), thumbnail);
		} else {
			// A recycled row drops its image and the url that a pending load waits for.
			thumbnail.setVisibility(View.GONE);
			thumbnail.setTag(null);
		}
		return row;
	}
}
