/*
 * Shows text as a long toast through the application context; GameBase.showToast posts it to the
 * UI thread.
 */
package com.velnenex.monstertruck;

import android.widget.Toast;

class ToastTask implements Runnable {
    final GameBase activity;
    final String text;

    ToastTask(GameBase activity, String text1) {
        this.activity = activity;
        this.text = text1;
    }

    public void run() {
        Toast.makeText(activity.getApplicationContext(), this.text, Toast.LENGTH_LONG).show();
    }
}
