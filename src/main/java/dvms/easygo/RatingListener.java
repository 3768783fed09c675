/*
 * Copies each new RatingBar value into window.averageVote, whether or not the user made the
 * change.
 */
package dvms.easygo;

import android.widget.RatingBar;

/**
 * Only stores the rating; VoteClickListener sends it later.
 */
class RatingListener implements RatingBar.OnRatingBarChangeListener {
    final ActivityWindow window;

    RatingListener(ActivityWindow window) {
        this.window = window;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float selectedRating, boolean b) {
        // Each change overwrites the earlier value, so only the latest rating is kept.
        window.averageVote = selectedRating;

    }

}
