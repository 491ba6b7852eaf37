// Stand-in for the YouTube Android Player API, which no registry serves: the results that the
// service check gives.
package com.google.android.youtube.player;

/**
 * Only two of the library's many results.
 */
public enum YouTubeInitializationResult {
	SUCCESS, SERVICE_MISSING
}
