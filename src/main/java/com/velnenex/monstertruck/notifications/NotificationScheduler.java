/*
 * Starts the notification chain from the launcher's context, passing the caller's id and delay in
 * seconds with the generic notification text.
 */
package com.velnenex.monstertruck.notifications;

import com.velnenex.monstertruck.AndroidLauncher;
import com.velnenex.monstertruck.R;

public class NotificationScheduler {
    private AndroidLauncher launcher;

    public NotificationScheduler(AndroidLauncher l) {
        launcher = l;
    }

    public void schedule(int id, long delay) {
        NotificationPublisher.scheduleNotification(launcher.getContext(), launcher.getContext().getString(R.string.notification_text), delay, id);
    }
}
