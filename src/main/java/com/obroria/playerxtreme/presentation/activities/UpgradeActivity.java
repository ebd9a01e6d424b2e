package com.obroria.playerxtreme.presentation.activities;

import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.obroria.playerxtreme.model.util.DialogUtils;
import com.obroria.playerxtreme.model.util.PreferenceUtils;
import com.obroria.playerxtreme.presentation.fragments.LoyalityOfferDialog;

/**
 * Base of every screen: shows the review / "Pro" offers when PreferenceUtils says they are due.
 * It only shows the offers; it never grants the upgrade itself, so "freeUpgrade" is left as it is
 * stored.
 */
public class UpgradeActivity extends AppCompatActivity {
    private static final String TAG = "UpgradeActivity";

    /**
     * Called after the view counters went up (tabs, phone entries). When the offer is due it is
     * shown and the seen count starts again, so it does not come back on the next tap.
     */
    public void showUpgradeDialog() {
        // Both checks come before the reset, so a finishing screen or an offer that is not due
        // leaves the seen count as it was.
        if (isFinishing() || !PreferenceUtils.getInstance().showFriendlyReviewDialog(this)) {
            return;
        }
        PreferenceUtils.getInstance().resetSeenVideoCount(this);
        manageUpgrade();
    }

    /**
     * Shows the offer that fits the stored state: the review request when rating is switched on,
     * otherwise the "Pro for a review" offer. Both lead to the loyalty dialog, whose "Yes" records
     * the pending review and opens the store page.
     */
    public void manageUpgrade() {
        // Also called directly, not only through showUpgradeDialog, so it checks for a finishing
        // screen itself.
        if (isFinishing()) {
            return;
        }
        Log.v(TAG, "manageUpgrade");
        // One listener for both offers, so either offer leads to the same loyalty dialog.
        DialogInterface.OnClickListener listener = (dialog, which) -> showLoyalityOfferDialog();
        if (PreferenceUtils.getInstance().isRatingOn(this)) {
            DialogUtils.showReviewDialog(this, listener);
        } else {
            DialogUtils.showUpgradeDialog(this, listener);
        }
    }

    private void showLoyalityOfferDialog() {
        // The click arrives some time after the offer was shown. Showing a DialogFragment after
        // the state was saved throws, so it is skipped instead.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        LoyalityOfferDialog.getInstance().show(getSupportFragmentManager(), "LoyalityOfferDialog");
    }
}
