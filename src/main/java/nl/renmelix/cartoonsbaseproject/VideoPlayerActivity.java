/*
 * Plays one entry of the shared list by streaming its source into the video view as soon as the
 * screen is created; the up arrow finishes the screen.
 */
package nl.renmelix.cartoonsbaseproject;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Plays the mp4 entry at the "postion" extra.
 */
public class VideoPlayerActivity extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.video);
		CartoonsBaseApplication app = (CartoonsBaseApplication) getApplication();
		// Without the extra, the first entry plays; an index outside the list makes List.get
		// throw.
		String source = app.getCartoonsList().get(getIntent().getIntExtra("postion", 0)).getSource();
		VideoView videoView = (VideoView) findViewById(R.id.video);
		videoView.setVideoURI(Uri.parse(source));
		videoView.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
