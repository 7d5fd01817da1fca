/*
 * Stand-in for the ad network's banner view. The ad network can't be had here, so this view only
 * shows a plain "Ad" box where the banner would be; the app's own click handling still applies.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setPadding(0, 12, 0, 12);
		setBackgroundColor(0xFF1B5E20);
		setTextColor(0xFFFFFFFF);
	}
}
