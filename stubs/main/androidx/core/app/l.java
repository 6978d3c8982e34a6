// Stand-in for the support library's notification builder (NotificationCompat.Builder): hands each
// call on to the platform's android.app.Notification.Builder, which does the work.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class l {
    private final Notification.Builder builder;

    public l(Context context, String channelId) {
        builder = new Notification.Builder(context, channelId);
    }

    /** Content text. */
    public l c(String text) {
        builder.setContentText(text);
        return this;
    }

    /** Ticker text. */
    public l d(String ticker) {
        builder.setTicker(ticker);
        return this;
    }

    /** When. */
    public l a(long when) {
        builder.setWhen(when);
        return this;
    }

    /** Content intent. */
    public l a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** Defaults (sound, vibration, lights). */
    public l a(int defaults) {
        builder.setDefaults(defaults);
        return this;
    }

    /** Auto cancel. */
    public l a(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    /** Small icon. */
    public l c(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public Notification a() {
        return builder.build();
    }
}
