// Stand-in for the gesture-imageview library's GestureImageView: an ImageView that can be pinched
// and dragged. The app uses only ImageView members on it, so it is a plain ImageView.
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
