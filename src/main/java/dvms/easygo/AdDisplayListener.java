package dvms.easygo;

import android.view.View;

import com.google.android.gms.ads.AdListener;

 /*Hien thi view quang cao*/
class AdDisplayListener extends AdListener {
    final ActivityWindow window;

    AdDisplayListener(ActivityWindow window) {
        this.window = window;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // adsView is null once RemoveOverlayListener has removed it; then nothing is shown.
        if (window.adsView != null) {
            window.adsView.setVisibility(View.VISIBLE);
        }
    }

}
