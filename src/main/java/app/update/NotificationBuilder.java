package app.update;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Collects the parts of an update notification and builds it on the given channel.
 */
public class NotificationBuilder {

    private static final int MAX_LENGTH = 5120;

    public final Context context;
    public final String channelId;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public int color;
    /** Holds the small icon (notification.icon) and the time of the notification. */
    public final Notification notification = new Notification();

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        this.notification.when = System.currentTimeMillis();
    }

    /** The text, cut to the length a notification shows. */
    public static CharSequence limitLength(CharSequence text) {
        if (text != null && text.length() > MAX_LENGTH) {
            return text.subSequence(0, MAX_LENGTH);
        }
        return text;
    }

    public Notification build() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(this.context, this.channelId)
                : new Notification.Builder(this.context);
        builder.setContentTitle(this.contentTitle)
                .setContentText(this.contentText)
                .setContentIntent(this.contentIntent)
                .setSmallIcon(this.notification.icon)
                .setWhen(this.notification.when)
                .setColor(this.color);
        return builder.build();
    }
}
