/*
 * Turns one parsed feed map into an entry of the shared list, taking its type, source and title.
 * It also records the screen size of the given context as the decode limit. savedUri stays null
 * until a caller sets it.
 */
package nl.renmelix.cartoonsbaseproject.data;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.util.Map;

/**
 * One entry of the cartoons feed. An entry without a type is an image.
 */
public class Cartoon {

    private String type;
    private String source;
    private String title;
    private int maxWidth;
    private int maxHeight;
    private Uri savedUri;

    public Cartoon(Map cartoon, Context context) {
        // Only a missing key yields img; any present value is turned into text through toString.
        type = cartoon.containsKey("type") ? cartoon.get("type").toString() : "img";
        // These are casts, not conversions: a missing key gives null, and a non-string value
        // throws ClassCastException.
        source = (String) cartoon.get("source");
        title = (String) cartoon.get("title");
        // Images are decoded at most at the size of the screen.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        maxWidth = metrics.widthPixels;
        maxHeight = metrics.heightPixels;
    }

    public String getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public Uri getSavedUri() {
        return savedUri;
    }

    public void setSavedUri(Uri savedUri) {
        this.savedUri = savedUri;
    }
}
