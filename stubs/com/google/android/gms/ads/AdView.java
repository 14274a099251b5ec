/*
 * Stand-in for Google Mobile Ads' banner view: ad services are not rebuilt here.
 * It is an empty FrameLayout that the layouts hold, so it measures as an empty banner; no ad ever loads into it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
