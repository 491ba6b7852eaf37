// Stand-in for the YouTube Android Player API, which no registry serves: the service counts as
// available when the YouTube app is installed.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks only installation; the library also reports outdated or disabled apps.
 */
public final class YouTubeApiServiceUtil {

	public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(YouTubeStandalonePlayer.YOUTUBE_PACKAGE, 0);
			return YouTubeInitializationResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return YouTubeInitializationResult.SERVICE_MISSING;
		}
	}
}
