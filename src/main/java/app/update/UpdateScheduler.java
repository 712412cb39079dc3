/*
 * Schedules periodic update checks and reminder notifications with AlarmManager, and turns check
 * replies into notifications. scheduleNext is the entry point: on first run it seeds the
 * update_prefs preferences, and otherwise it acts on the pending flags set in the public fields.
 * Most paths end in scheduleUpdateAlarm or scheduleAlarm, which store the due time under "ontime"
 * before arming the alarm. Only scheduleAlarm sends a check through sendCheckRequest, and
 * handleUpdateData parses a reply into a new-levels or new-app notification. Times are kept at
 * least CHECK_DELAY_MS ahead and are moved into the game data's allowed hour window by
 * alignToHourWindow.
 */
package app.update;

import context.ContextProvider;

import store.AppHolder;

import app.ftdunlim.dispatch.DispatchTask;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import com.google.gson.Gson;
import com.jalvono.android.impl.update.AInactivityHandler;
import com.jalvono.android.impl.update.AUpdateHandler;
import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameData;
import com.jalvono.ftdunlim.R;
import com.jalvono.ftdunlim.storage.sto.LevelsStatusSTO;
import com.jalvono.ftdunlim.template.ApplicationBase;
import com.jalvono.ftdunlim.template.GameStateBase;

import java.io.File;
import java.util.Calendar;
import java.util.Random;

import urls.RequestFactory;
import codec.ColorConverter;
import fileio.FileDownloader;
import strings.StringConcat;
import servers.ServerSelector;

public final class UpdateScheduler {
    /**
     * Shortest lead time for any update alarm; scheduleUpdateAlarm and scheduleAlarm clamp to now
     * plus this, and the quick re-checks add it to a random 0 to 30 s.
     */
    private static final long CHECK_DELAY_MS = 5500L;

    /**
     * Set to true by scheduleNext and not cleared anywhere in this class.
     */
    public boolean running;

    /**
     * Activity that each notification opens when tapped.
     */
    public Class activityClass;
    public GameApplication game;
    public DispatchTask webClient;
    /**
     * Number of levels added since the stored baseline, set by handleUpdateData just before the
     * new-levels notification reads it for its "+N" title.
     */
    public int newCount;
    /**
     * Shared generator for icon type, window alignment and the jitter in rescheduleIfInWindow;
     * scheduleAlarm and restoreAlarm seed their own from the clock.
     */
    public Random random;
    public ContextProvider context;
    /**
     * Pending flags that scheduleNext reads; each one is cleared before its handler runs, so a
     * flag acts once per scheduleNext call.
     */
    public boolean checkPending;
    public ServerSelector requestManager;
    public String channelId;
    public String userId;
    public String baseUrl;
    public String appName;     // application name
    /**
     * Levels still to play, filled by refreshLevelCounts and read by configureCountNotification to
     * choose between the count text and the all-played text.
     */
    public int remainingLevels;
    public boolean retryPending;
    public boolean alarmPending;
    public boolean inactivityPending;
    public long lastCheck;
    /** The sleep period in use before a new game config is saved, to tell whether it changed. */
    public long sleepPeriod;
    /**
     * Intents held with alarmPending and inactivityPending, passed to scheduleAlarm and
     * onInactivityAlarm.
     */
    public Intent alarmIntent;
    public Intent inactivityIntent;

    // Moves the time into the [minHour, maxHour] window, landing on a random hour inside it
    public static long alignToHourWindow(long time, int minHour, int maxHour, Random r) {
        // Only the hour moves, by whole hours, so minutes and seconds are kept. With minHour 9 and
        // maxHour 21 the window is 13: at 05:xx a random k from 0 to 12 adds k+4 hours, landing at
        // 9+k; at 23:xx it adds 22-k hours, landing at 21-k on the next day.
        long newTime = time;
        // Math.abs is applied to nextInt() % window, which can be negative, so the offset k stays
        // between 0 and window-1.
        int window = maxHour - minHour + 1;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour < minHour) {
            newTime += (1000L * 60L * 60L) * (Math.abs(r.nextInt() % window) + minHour - hour);
        } else if (hour > maxHour) {
            newTime += (1000L * 60L * 60L) * (maxHour - hour + 24 - Math.abs(r.nextInt() % window));
        }
        return newTime;
    }

    public final void showReminderNotification() {
        try {
            if (!canNotify()) return;

            // Start type 103 marks a tap on the inactivity reminder; the new-levels and new-app
            // notifications use 101 and 102.
            Intent notificationIntent = new Intent((ApplicationBase) context.getContext(), activityClass);
            notificationIntent.putExtra("iep_ac_start_type", 103);
            notificationIntent.putExtra("iep_icon_type", getIconType());

            NotificationPoster p = new NotificationPoster((ApplicationBase) this.context.getContext());
            NotificationBuilder builder = new NotificationBuilder((ApplicationBase) context.getContext(), channelId);
            configureCountNotification(builder);

            // Request code 0 and the same activity component make these notification intents share
            // one PendingIntent, and FLAG_CANCEL_CURRENT replaces it, so the newest extras are
            // used. Android 12 and later needs an explicit mutability flag, which is why
            // FLAG_MUTABLE is added only from SDK 31.
            builder.contentIntent = PendingIntent.getActivity((ApplicationBase) context.getContext(), 0,
                    notificationIntent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
            Notification notification = builder.build();
            // FLAG_INSISTENT repeats the sound until the user acts, and FLAG_AUTO_CANCEL removes
            // the notification once it is tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT | Notification.FLAG_SHOW_LIGHTS;
            p.post(notification);
        } catch (Exception e) {
        }
    }

    public final void showNewLevelsNotification() {
        try {
            if (!canNotify()) return;

            Intent notificationIntent = new Intent((ApplicationBase) context.getContext(), activityClass);
            notificationIntent.putExtra("iep_ac_start_type", 101);
            notificationIntent.putExtra("iep_icon_type", getIconType());

            NotificationPoster p = new NotificationPoster((ApplicationBase) context.getContext());
            NotificationBuilder builder = new NotificationBuilder((ApplicationBase) context.getContext(), channelId);
            configureNewLevelsNotification(builder);
            builder.contentIntent = PendingIntent.getActivity((ApplicationBase) context.getContext(), 0,
                    notificationIntent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
            Notification notification = builder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT | Notification.FLAG_SHOW_LIGHTS;
            p.post(notification);
        } catch (Exception e) {
        }
    }

    public final void sendCheckRequest() {
        // The package id is passed through ColorConverter before it goes into the path, giving
        // "check/<converted id>/<userId>" under baseUrl.
        String path = "check/" + ColorConverter.convert(game.idSource.getPackageId()) + "/" + userId;
        // The ServerSelector is built once and reused by every later check.
        if (requestManager == null) {
            requestManager = new ServerSelector(new UpdateServerSource(game));
        }
        // UpdateCheckCallback is given this scheduler to act on the reply.
        webClient.loadRequest(RequestFactory.buildUrl(baseUrl, path, requestManager), new UpdateCheckCallback(this), false, true);
    }

    public final void handleUpdateData(String data) {
        GameApplication game = this.game;
        try {
            Gson gson = new Gson();
            UpdateData upd = gson.fromJson(data, UpdateData.class);

            boolean nvApp = false;
            // -1 means no baseline has been stored yet; scheduleNext stores one on first run.
            int lastCount = getPrefs().getInt("count", -1);
            if (upd != null) {
                // notifyNewApp returns true only when it reached the point of notifying about an
                // app it had not seen.
                if (upd.getNv() != null && notifyNewApp(upd.getNv())) {
                    nvApp = true;
                }
                int count = upd.getCount();
                // Only a rise over a stored baseline notifies. With a stored 40 and a reply count
                // of 45, 45 is saved, newCount becomes 5 and the title ends in "+5". An equal or
                // lower count leaves the baseline alone.
                if (lastCount >= 0 && count > lastCount) {
                    getPrefs().edit().putInt("count", count).commit();
                    newCount = count - lastCount;
                    showNewLevelsNotification();
                    game.refreshConfigIfStale(true);
                } else if (nvApp) {
                    game.refreshConfigIfStale(true);
                }
            }
        } catch (Exception e) {
        }
    }

    public final void configureNewLevelsNotification(NotificationBuilder builder) {
        // Titles and texts go through limitLength before they are set on the builder.
        builder.contentTitle = NotificationBuilder.limitLength(game.stringProvider.getString(R.string.count_updated) + " +" + newCount);
        String s = "'" + appName + "' " + game.stringProvider.getString(R.string.waitsfornew);
        builder.contentText = NotificationBuilder.limitLength(s);
        getIconType();
        builder.notification.icon = R.drawable.onsale;
        builder.color = -12276254;
    }

    public final void configureCountNotification(NotificationBuilder builder) {
        ContextProvider context = this.context;
        // remainingLevels is only as fresh as the last refreshLevelCounts call; onInactivityAlarm
        // runs that first.
        if (remainingLevels > 0) {
            builder.contentTitle = NotificationBuilder.limitLength(((ApplicationBase) context.getContext()).getString(R.string.levels_available));
            builder.contentText = NotificationBuilder.limitLength(((ApplicationBase) context.getContext()).getString(R.string.levels_remaining_format, Integer.valueOf(remainingLevels)));
        } else {
            builder.contentTitle = NotificationBuilder.limitLength(((ApplicationBase) context.getContext()).getString(R.string.all_played));
            builder.contentText = NotificationBuilder.limitLength(((ApplicationBase) context.getContext()).getString(R.string.waiting_updates));
        }

        getIconType();
        builder.notification.icon = R.drawable.onsale;
    }

    public final void configureNewAppNotification(NotificationBuilder builder) {
        builder.contentTitle = NotificationBuilder.limitLength(game.stringProvider.getString(R.string.count_updated));
        String s = "'" + appName + "' " + game.stringProvider.getString(R.string.waitsfornew);
        builder.contentText = NotificationBuilder.limitLength(s);
        getIconType();
        builder.notification.icon = R.drawable.onsale;
        builder.color = -12276254;
    }

    public final int getIconType() {
        // 0 or 1, picked at random on first run by scheduleNext and sent with every notification
        // intent.
        return getPrefs().getInt("icon_type", 0);
    }

    public final SharedPreferences getPrefs() {
        // Keys in this file: count, icon_type, f_load, ontime, miss_on_time and n_app_<id>.
        return ((ApplicationBase) context.getContext()).getSharedPreferences("update_prefs", Context.MODE_PRIVATE);
    }

    public final File getUpdateFile() {
        File catalogDir = null;
        // With permission 1 missing there is no shared file, and null is returned; notifyNewApp
        // then relies on the preferences alone.
        if (game.adSdk.hasPermission(1)) {
            catalogDir = new File(Environment.getExternalStorageDirectory(), "shup");
        }
        if (catalogDir == null) {
            return null;
        } else {
            return new File(catalogDir, "ftdShUp.json");
        }
    }

    /**
     * Both hour bounds are inclusive, as used by alignToHourWindow and the in-window checks.
     */
    public final int getMaxHour() {
        return ((GameData) game.activeGameConfig.getGameData()).getMaxUpdateHour();
    }   // максимальное время получения обновлений

    public final int getMinHour() {
        return ((GameData) game.activeGameConfig.getGameData()).getMinUpdateHour();
    }   // минимальное время получения обновлений

    public final long getSleepPeriod() {
        return ((GameData) game.activeGameConfig.getGameData()).getUpdateSleepPeriod();
    }

    public final boolean canNotify() {
        try {
            // If the permission check throws, notifying is allowed.
            return game.adSdk.hasPermission(2);
        } catch (Exception e) {}
        return true;
    }

    public final void refreshLevelCounts() {
        GameApplication state = this.game;
        try {
            // Example: 120 known levels and 115 in the meta give a total of 120; 10 deprecated
            // leave 110; 5 won't-play plus 70 finished leave 35 remaining. Both subtractions are
            // floored at 0, and on an exception remainingLevels keeps its old value.
            int total = Math.max(state.getActiveGameData().getKnownLevelsCount(), state.getLevelsMeta().getLevelsCount());
            int deviation = Math.max(0, total - ((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).getDeprecatedCount());
            int yet = ((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).getWontPlayCount(true) + ((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).getFinishedCount(true);
            int diff = Math.max(0, deviation - yet);
            this.remainingLevels = diff;
        } catch (Exception e) {
            ;
        }
    }

    public final void scheduleNext() {
        this.running = true;
        long sleepPeriod = getSleepPeriod();
        int minHour = getMinHour();
        int maxHour = getMaxHour();
        // f_load defaults to true, so this branch runs only until it clears the flag.
        if (getPrefs().getBoolean("f_load", true)) {
            SharedPreferences.Editor sPrefsEditor = getPrefs().edit();
            // Stores the baseline that handleUpdateData later compares reply counts against.
            sPrefsEditor.putInt("count", game.getLevelsMeta().getLevelsCount());
            sPrefsEditor.putInt("icon_type", Math.abs(random.nextInt() % 2));
            sPrefsEditor.putBoolean("f_load", false);
            sPrefsEditor.commit();
            long nextCheckTime = System.currentTimeMillis() + sleepPeriod;
            nextCheckTime = alignToHourWindow(nextCheckTime, minHour, maxHour, random);
            scheduleUpdateAlarm(nextCheckTime);
        } else {
            // The inactivity reminder runs on its own; the flags below form a chain where only the
            // first one set is handled, with alarm before check before retry.
            if (inactivityPending) {
                inactivityPending = false;
                try {
                    onInactivityAlarm(inactivityIntent);
                } catch (Exception e) {
                }
            }
            if (alarmPending) {
                alarmPending = false;
                // With both alarmPending and checkPending set, the alarm is re-armed and the three
                // inactivity reminders are re-armed as well.
                scheduleAlarm(alarmIntent);
                if (checkPending) {
                    checkPending = false;
                    try {
                        scheduleInactivityAlarms();
                    } catch (Exception e) {
                    }
                }
            } else if (checkPending) {
                checkPending = false;
                restoreAlarm();
            } else if (retryPending) {
                retryPending = false;
                // A retry that finds nothing due within the window falls back to the chance-based
                // maybeSchedule.
                if (!rescheduleIfInWindow()) {
                    maybeSchedule(minHour, maxHour);
                }
            } else {
                maybeSchedule(minHour, maxHour);
            }
        }
    }

    public final void scheduleAlarm(Intent i) {
        Random rand = new Random(System.currentTimeMillis());
        int minHour = getMinHour();
        int maxHour = getMaxHour();
        long sleepPeriod = getSleepPeriod();
        // Next check is one sleep period ahead, moved into the window and kept at least
        // CHECK_DELAY_MS away.
        long newAlarmTime = alignToHourWindow(System.currentTimeMillis() + sleepPeriod, minHour, maxHour, rand);
        long currentTime = System.currentTimeMillis();
        newAlarmTime = Math.max(newAlarmTime, currentTime + CHECK_DELAY_MS);    // не раньше чем через CHECK_DELAY_MS

        try {
            // Saved before arming so restoreAlarm can find the due time again.
            getPrefs().edit().putLong("ontime", newAlarmTime).commit();
        } catch (Exception ignored) {
        }
        try {
            AlarmManager am = (AlarmManager) ((ApplicationBase) context.getContext()).getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                PendingIntent pendingIntent = PendingIntent.getBroadcast((ApplicationBase) context.getContext(), 0, i, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
                am.set(AlarmManager.RTC_WAKEUP, newAlarmTime, pendingIntent);
            }
        } catch (Exception ignored) {
        }
        GameApplication game = this.game;
        // With no usable time source the check is skipped and miss_on_time records when, so
        // restoreAlarm and rescheduleIfInWindow can retry soon once conditions allow.
        boolean valid = game.timeTracker.isAvailable();

        if (valid) {
            try {
                if (getPrefs().contains("miss_on_time")) {
                    getPrefs().edit().remove("miss_on_time").commit();
                }
            } catch (Exception e) {
            }
            sendCheckRequest();
        } else {
            try {
                long now = System.currentTimeMillis();
                getPrefs().edit().putLong("miss_on_time", now).commit();
            } catch (Exception e) {}
        }
    }

    public final void restoreAlarm() {
        try {
            scheduleInactivityAlarms();
        } catch (Exception e) {}

        int minHour = getMinHour();
        int maxHour = getMaxHour();
        Random r = new Random(System.currentTimeMillis());
        long updateAlarmTime = getPrefs().getLong("ontime", 0L);

        boolean inTimeRange;
        // A stored time still in the future is re-armed unchanged.
        if (updateAlarmTime > System.currentTimeMillis()) {
            scheduleUpdateAlarm(updateAlarmTime);
            return;
        }

        GameApplication state = this.game;
        boolean valid = state.timeTracker.isAvailable();
        long now = System.currentTimeMillis();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        inTimeRange = hour >= minHour && hour <= maxHour;
        boolean needSched = !inTimeRange || !valid;
        if (!needSched) {
            try {
                if (getPrefs().contains("miss_on_time")) {
                    getPrefs().edit().remove("miss_on_time").commit();
                }
            } catch (Exception e1) {
            }
            int rnd = Math.max(1, 30000);
            // Inside the window with a time source, the overdue check runs 5.5 to 35.5 s from now.
            updateAlarmTime = CHECK_DELAY_MS + System.currentTimeMillis() + Math.abs(r.nextInt() % rnd);
            scheduleUpdateAlarm(updateAlarmTime);
            return;
        }

        try {
            // The existing miss_on_time is kept, so it holds the first missed time.
            if (!getPrefs().contains("miss_on_time")) {
                now = System.currentTimeMillis();
                getPrefs().edit().putLong("miss_on_time", now).commit();
            }
        } catch (Exception e1) {
        }
        long sleepPeriod = getSleepPeriod();
        // nextInt() % 30000 may be negative, so the delay is the sleep period plus or minus up to
        // about 30 s; for example 6 h gives 5 h 59 m 30 s to 6 h 0 m 30 s.
        long newAlarmTime = sleepPeriod + r.nextInt() % Math.max(1, 30000);
        // A very short sleep period could make the jittered delay zero or negative, so it is
        // redone with a non-negative jitter.
        if (newAlarmTime <= 0) {
            newAlarmTime = getSleepPeriod() + Math.abs(r.nextInt() % Math.max(1, 30000));
        }
        updateAlarmTime = System.currentTimeMillis() + newAlarmTime;
        updateAlarmTime = alignToHourWindow(updateAlarmTime, minHour, maxHour, r);
        scheduleUpdateAlarm(updateAlarmTime);
    }

    public final void onInactivityAlarm(Intent intent) {
        Random rand = this.random;
        // -2 means no intent was given and -1 means the intent carried no reminder number.
        int notNum = -2;

        if (intent != null) {
            notNum = intent.getIntExtra("inact_ntfc_num", -1);
        }

        try {
            refreshLevelCounts();
            showReminderNotification();
        } catch (Exception ignored) {
        }

        // Reminder 3 is the last of the series, so it re-arms itself every 15 days, aligned to the
        // window.
        if (notNum == 3) {
            try {
                int minHour = getMinHour();
                int maxHour = getMaxHour();
                long newAlarmTime = System.currentTimeMillis() + (1000L * 60L * 60L * 24L * 15L);
                newAlarmTime = alignToHourWindow(newAlarmTime, minHour, maxHour, rand);
                scheduleInactivity(3, newAlarmTime);
            } catch (Exception ignored) {
            }
        }
        try {
            long sleepPeriod = getSleepPeriod();
            int minHour = getMinHour();
            int maxHour = getMaxHour();
            // Pushes the next check 1 h plus a random part of half the sleep period; an 8 h period
            // gives 1 h to just under 5 h. A sleep period under 2 ms makes the divisor zero, the
            // exception is caught and no alarm is set.
            long newAlarmTime = System.currentTimeMillis() + 1000L * 60L * 60L + Math.abs(rand.nextLong()) % (sleepPeriod / 2);
            newAlarmTime = alignToHourWindow(newAlarmTime, minHour, maxHour, rand);//время на которое получение обновлений будет отложено
            scheduleUpdateAlarm(newAlarmTime);
        } catch (Exception ignored) {
        }
    }

    public final boolean rescheduleIfInWindow() {
        Random random = this.random;
        int minHour = getMinHour();
        int maxHour = getMaxHour();
        boolean valid;
        try {
            getPrefs().getLong("ontime", 0L);
        } catch (Exception e) {
        }
        GameApplication state = this.game;
        valid = state.timeTracker.isAvailable();
        boolean inRange = false;
        long now = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        inRange = hour >= minHour && hour <= maxHour;

        // False tells scheduleNext to fall back to maybeSchedule.
        if (!inRange || !valid) {
            return false;
        }
        long newAlarmTime;
        // A check missed for lack of a time source is retried 5.5 to 35.5 s from now, and the mark
        // is cleared.
        if (getPrefs().contains("miss_on_time")) {
            getPrefs().edit().remove("miss_on_time").commit();
            int rnd = (30000);
            newAlarmTime = Math.abs(random.nextInt() % Math.max(1, rnd));
            newAlarmTime += CHECK_DELAY_MS + System.currentTimeMillis();//время на которое отложено получение обновлений
            scheduleUpdateAlarm(newAlarmTime);
            return true;
        }
        long updateAlarmTime = getPrefs().getLong("ontime", 0L);
        // A stored due time more than CHECK_DELAY_MS in the past means that alarm did not lead to
        // a new one, so a check is set 5.5 to 35.5 s out. A stored 0 means none was ever set.
        if (updateAlarmTime > 0 && updateAlarmTime <= (System.currentTimeMillis() - CHECK_DELAY_MS)) {
            int rnd = 30000;
            newAlarmTime = System.currentTimeMillis() + Math.abs(random.nextInt() % rnd) + CHECK_DELAY_MS;//время на которое получение обновлений будет отложено
            scheduleUpdateAlarm(newAlarmTime);
            return true;
        }
        return false;
    }

    public final void scheduleInactivity(int inactivityNumber, long time) {
        try {
            AlarmManager am = (AlarmManager) ((ApplicationBase) this.context.getContext()).getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                Intent intent2mine = new Intent((ApplicationBase) this.context.getContext(), AInactivityHandler.class);
                intent2mine.putExtra("inact_ntfc_num", inactivityNumber);

                // The reminder number is used as the request code, so reminders 1, 2 and 3 hold
                // separate PendingIntents; cancel then set replaces only the one with the same
                // number.
                PendingIntent intent = PendingIntent.getBroadcast((ApplicationBase) this.context.getContext(), inactivityNumber, intent2mine, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
                am.cancel(intent);
                am.set(AlarmManager.RTC_WAKEUP, time, intent);
            }
        } catch (Exception e) {}
    }

    public final void scheduleInactivityAlarms() {
        int minHour = getMinHour();
        int maxHour = getMaxHour();

        // The first reminder is 72 h from now, moved into the hour window.
        long alarmTime1 = System.currentTimeMillis() + 1000L * 60L * 60L * 72L;
        alarmTime1 = alignToHourWindow(alarmTime1, minHour, maxHour, random);
        // the later reminders are offset from the aligned first one
        scheduleInactivity(1, alarmTime1);
        // 144 and 504 hours are whole days, so reminders 2 and 3 keep the first one's hour and
        // stay inside the window, 9 and 24 days from now.
        scheduleInactivity(2, alarmTime1 + 1000L * 60L * 60L * 144L);
        scheduleInactivity(3, alarmTime1 + 1000L * 60L * 60L * 504L);
    }

    public final void scheduleUpdateAlarm(long updateAlarmTime) {
        long currentTime = System.currentTimeMillis();
        updateAlarmTime = Math.max(updateAlarmTime, currentTime + CHECK_DELAY_MS);  // не раньше чем через CHECK_DELAY_MS

        try {
            // Written before arming so restoreAlarm can re-arm the same time.
            getPrefs().edit().putLong("ontime", updateAlarmTime).commit();
        } catch (Exception e) {
        }
        try {
            AlarmManager am = (AlarmManager) ((ApplicationBase) context.getContext()).getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                Intent intent2mine = new Intent((ApplicationBase) context.getContext(), AUpdateHandler.class);
                // One fixed request code for AUpdateHandler means only one update alarm is pending
                // at a time; each call replaces the last.
                PendingIntent intent = PendingIntent.getBroadcast((ApplicationBase) context.getContext(), 0, intent2mine, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
                am.cancel(intent);
                am.set(AlarmManager.RTC_WAKEUP, updateAlarmTime, intent);
            }
        } catch (Exception e) {
        }
    }

    public final void maybeSchedule(int minHour, int maxHour) {
        long time;
        long ms = System.currentTimeMillis();
        // Runs only when the current millisecond count ends in 0, about one call in ten, and then
        // schedules a check 10 minutes out inside the window; otherwise nothing is scheduled.
        if (ms % 10 == 0) {
            time = System.currentTimeMillis() + 1000L * 60L * 10L;
            time = alignToHourWindow(time, minHour, maxHour, random);
            scheduleUpdateAlarm(time);
        }
    }

    public final boolean notifyNewApp(String appID) {
        // true when the app was already announced, either in prefs or in the shared update file
        boolean known;
        if (getPrefs().getString("n_app_" + appID, null) == null) {
            try {
                File updFile = this.getUpdateFile();
                if (updFile != null && updFile.exists()) {
                    try {
                        String str = FileDownloader.read(updFile);
                        ShUp up = new Gson().fromJson(str, ShUp.class);
                        known = up.getUp().containsKey(appID);
                    } catch (Exception e) {
                        known = false;
                    }
                } else {
                    known = false;
                }
            } catch (Exception e) {
                // If the shared file cannot be checked, the app is treated as already announced
                // and no notification follows.
                known = true;
            }
        } else {
            known = true;
        }

        if (!known) {
            // The app is recorded in preferences before the installed-app check, so an app already
            // present is still marked known and is never announced later.
            getPrefs().edit().putString(StringConcat.concat("n_app_", appID), "" + System.currentTimeMillis()).commit();
            GameStateBase state = this.game;
            state.setDirty = true;
            if (!state.containsId(appID)) {
                File updFile = getUpdateFile();
                boolean shouldNotify = true;
                if (updFile != null) {
                    try {
                        Gson gson = new Gson();
                        updFile.getParentFile().mkdirs();
                        // A missing file is created holding an empty document, then read back and
                        // extended just like an existing one.
                        if (!updFile.exists()) {
                            if (!updFile.createNewFile()) {
                                shouldNotify = false;
                            } else {
                                ShUp updateDoc = new ShUp();
                                String ns = gson.toJson(updateDoc);
                                FileDownloader.write(updFile, ns);
                            }
                        }
                        if (shouldNotify) {

                            String tt = FileDownloader.read(updFile);
                            ShUp updateDoc = gson.fromJson(tt, ShUp.class);

                            // Each entry maps the announced app ID to this package id plus the
                            // time it was written.
                            updateDoc.getUp().put(appID, game.idSource.getPackageId() + "_" + System.currentTimeMillis());
                            String ns = gson.toJson(updateDoc);

                            FileDownloader.write(updFile, ns);

                        }
                    } catch (Exception e) {
                        // Any failure while reading or writing the shared file cancels the
                        // notification and makes the method return false.
                        shouldNotify = false;
                    }
                }
                if (shouldNotify) {
                    try {
                        boolean networkEnabled = canNotify();
                        if (networkEnabled) {
                            Intent appIntent = new Intent((ApplicationBase) context.getContext(), activityClass);
                            appIntent.putExtra("iep_ac_start_type", 102);
                            appIntent.putExtra("iep_icon_type", getIconType());

                            NotificationPoster p = new NotificationPoster((ApplicationBase) context.getContext());

                            NotificationBuilder builder = new NotificationBuilder((ApplicationBase) context.getContext(), channelId);
                            configureNewAppNotification(builder);
                            builder.contentIntent = PendingIntent.getActivity((ApplicationBase) context.getContext(), 0,
                                    appIntent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
                            Notification notification = builder.build();
                            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT | Notification.FLAG_SHOW_LIGHTS;
                            p.post(notification);
                        }
                    } catch (Exception e) {
                    }
                    // True once the file step passed, even when canNotify was false and nothing
                    // was posted, so handleUpdateData still refreshes the config.
                    return true;
                }
            }
        }
        return false;
    }
}
