// Stand-in for the ad SDK's banner view (the ad service is not here): it takes requests and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private boolean loading;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        loading = true;
    }

    /** True once a request was made; no ad ever arrives. */
    public boolean isLoading() {
        return loading;
    }
}
