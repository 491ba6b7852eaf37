// Stand-in for the YouTube Android Player API, which no registry serves: an intent for the YouTube
// app that carries the video and how to play it.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public final class YouTubeStandalonePlayer {

	static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

	/**
	 * Unlike the library, null arguments are not rejected here.
	 */
	public static Intent createVideoIntent(Activity activity, String developerKey, String videoId, int timeMillis, boolean autoplay, boolean lightboxMode) {
		return new Intent(Intent.ACTION_VIEW).setPackage(YOUTUBE_PACKAGE)
				.putExtra("developer_key", developerKey)
				.putExtra("video_id", videoId)
				.putExtra("start_time_millis", timeMillis)
				.putExtra("autoplay", autoplay)
				.putExtra("lightbox_mode", lightboxMode);
	}
}
