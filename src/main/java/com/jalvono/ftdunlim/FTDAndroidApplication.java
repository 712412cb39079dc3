package com.jalvono.ftdunlim;

import androidx.appcompat.widget.K1_2;

import com.jalvono.ftdunlim.template.AppCallback;
import com.jalvono.ftdunlim.template.BaseApplication;

import j$.util.concurrent.ConcurrentHashMap;

import util.RoomHolder;

public class FTDAndroidApplication extends BaseApplication {

    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
        // Reading these fields initializes their classes early
        try {
            // Any Throwable, including a class initialization error, is swallowed so that loading
            // the application class still succeeds.
            androidx.room.s_2 roomInstance = RoomHolder.instance;
            int widgetValue = K1_2.a;
        } catch (Throwable ignored) {
        }
    }

    public GameConstants appComponent;

    public FTDAndroidApplication() {
        state = null;
        firstCallback = new AppCallback(this, 0);
        secondCallback = new AppCallback(this, 1);
        new ConcurrentHashMap<>();
    }

    /**
     * The only effect is a NullPointerException when appComponent has not been assigned.
     */
    @Override
    public final void checkComponents() {
        appComponent.getClass();
    }

    @Override
    public final void onCreate() {
        System.currentTimeMillis();
        super.onCreate();
    }

}
