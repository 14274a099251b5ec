/*
 * Stand-in for Google Mobile Ads' banner view: ad services are not rebuilt here.
 * It is a plain, empty View that the layouts hold; no ad ever loads into it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
