/*
 * Hides the R.id.admob banner container with GONE, so it also gives up its layout space.
 */
package com.velnenex.monstertruck;

import android.view.View;

class HideAdViewTask implements Runnable {
    final AndroidLauncher activity;

    HideAdViewTask(AndroidLauncher activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.findViewById(R.id.admob).setVisibility(View.GONE);
    }
}
