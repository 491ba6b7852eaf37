// Stand-in for the GestureImageView library, which no registry serves: a plain ImageView that the
// cartoon layout inflates; zoom and pan gestures are not rebuilt.
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	/**
	 * Only the layout constructor exists; the library has others too.
	 */
	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
