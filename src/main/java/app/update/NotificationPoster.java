package app.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Shows the update notifications, one at a time under the same id.
 */
public class NotificationPoster {

    private static final int NOTIFICATION_ID = 1;

    public final NotificationManager notificationManager;

    public NotificationPoster(Context context) {
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void post(Notification notification) {
        this.notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
