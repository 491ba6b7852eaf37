/*
 * Shows the info layout with an up arrow in the action bar; pressing it finishes the screen and
 * returns to the one that started it.
 */
package nl.renmelix.cartoonsbaseproject;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * A screen of text about the app.
 */
public class InfoActivity extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.info);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Every item counts as handled, whether it is home or not.
		return true;
	}
}
