package com.velnenex.monstertruck;

import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

class GameViewSetupTask implements Runnable {
    final AndroidLauncher activity;

    GameViewSetupTask(AndroidLauncher activity) {
        this.activity = activity;
    }

    /**
     * Adds the libGDX view for raceScreen to R.id.app in immersive mode; raceScreen must be set
     * before this runs.
     */
    public void run() {
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useImmersiveMode = true;
        ((ViewGroup) activity.findViewById(R.id.app)).addView(activity.initializeForView(activity.raceScreen, config));
    }
}
