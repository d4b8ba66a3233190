/* Stand-in for AppLovin MAX's adapter API (not served as a jar): the types a mediation adapter implements and calls. */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** MAX's native template: a main view with the icon, title, advertiser, body and call to action. */
public class MaxNativeAdView extends FrameLayout {
    private final FrameLayout mainView;
    private final ImageView iconImageView;
    private final TextView titleTextView;
    private final TextView advertiserTextView;
    private final TextView bodyTextView;
    private final Button callToActionButton;

    public MaxNativeAdView(Context context) {
        super(context);
        mainView = new FrameLayout(context);
        iconImageView = new ImageView(context);
        titleTextView = new TextView(context);
        advertiserTextView = new TextView(context);
        bodyTextView = new TextView(context);
        callToActionButton = new Button(context);
        for (View view : new View[] {iconImageView, titleTextView, advertiserTextView, bodyTextView, callToActionButton}) {
            mainView.addView(view);
        }
        addView(mainView);
    }

    public View getMainView() {
        return mainView;
    }

    public ImageView getIconImageView() {
        return iconImageView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getAdvertiserTextView() {
        return advertiserTextView;
    }

    public TextView getBodyTextView() {
        return bodyTextView;
    }

    public Button getCallToActionButton() {
        return callToActionButton;
    }
}
