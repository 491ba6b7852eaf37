/*
 * Only sets the content view, so everything this screen does comes from what the main layout
 * holds.
 */
package nl.renmelix.cartoonsbaseproject;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The launcher screen: its layout holds the CartoonsListFragment.
 */
public class CartoonsListActivity extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}
}
