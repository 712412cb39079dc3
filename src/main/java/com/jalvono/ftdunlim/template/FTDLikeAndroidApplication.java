/*
 * Acts as the process-wide Android application object that wires platform services into a game
 * application of type GA and relays system events to an update system. onCreate builds one
 * platform resolver and uses it to construct the JSON codec, storage, audio, ads and file helpers.
 * It passes these to the abstract createGameApplication, then attaches the update system and a
 * locale provider, and finally hands a loader to r. The static instance field lets other code
 * reach this object, and the alarm, boot, inactivity and network callbacks forward to updateSystem
 * once it exists. Statistic events are sent only when useFlurry returns true.
 */
package com.jalvono.ftdunlim.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import c.l.a.b.m.g_2;
import c.l.a.b.n.c_2;
import c.l.a.b.n.d_2;
import c.l.a.b.n.e_2;
import c.l.a.b.n.f_2;
import c.l.b.e.h_2;
import c.l.b.e.j;
import c.l.b.g.a_2;
import c.l.b.g.b_2;
import c.l.c.a.n;
import c.l.c.a.o;
import c.l.c.a.p;
import c.l.c.a.q;
import c.l.c.a.r;
import c.l.c.a.s;
import c.l.c.i;

import com.jalvono.android.impl.update.AInactivityHandler;
import com.jalvono.android.impl.update.AUpdateBootHandler;
import com.jalvono.android.impl.update.AUpdateHandler;
import com.jalvono.android.impl.update.AUpdateNetworkChangeHandler;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FTDLikeAndroidApplication<GA extends s> extends MultiDexApplication
        implements d_2, e_2, f_2, a_2, h_2, c.l.b.c.d_2<Activity>, j, c_2
{
    public static FTDLikeAndroidApplication instance;

    /**
     * Returns the cached instance when it is set. Otherwise it tries the context's application
     * context and, if that is null and the context is an Activity, the activity's application. If
     * that application is not this class, the ClassCastException is caught and the result stays
     * null. A null context also yields null until onCreate has run.
     */
    public static FTDLikeAndroidApplication getInstance(Context context){
        if (instance != null)
            return instance;

        try {
            if (context != null) {
                FTDLikeAndroidApplication appl = (FTDLikeAndroidApplication) context.getApplicationContext();
                if (appl != null)
                    instance = appl;
                else if (context instanceof Activity) {
                    appl = (FTDLikeAndroidApplication) ((Activity) context).getApplication();
                    if (appl != null)
                        instance = appl;
                }
            }
        }
        catch (Exception ex) {
        }

        return instance;
    }

    //region open properties

    public GA gameApplication;
    public GA getGameApplication(){
        return this.gameApplication;
    }

    public c.l.c.c.a_2 updateSystem;
    public c.l.b.l.a_2 getUpdateSystem(){
        return this.updateSystem;
    }

    //endregion

    //region derived

    public abstract c.l.b.a.e_2 createAdNetworksManager(c.l.a.a.a.a.d_2 resourceProvider);

    public abstract c.l.c.c.a_2 createUpdateSystem(c.l.a.a.f_2 platformResolver,
                                                c.l.b.k.i jsonCodec);

    public abstract GA createGameApplication(c.l.b.e.c_2 marketOpener,
                                                c.l.b.h.d_2 adsManager,
                                                c.l.b.k.i jsonCodec,
                                                c.l.b.i.a_2 audioSystem,
                                                c.l.b.e.f_2 systemService,
                                                c.l.b.k.e_2 storage,
                                                c.l.b.d.a_2 activityParamsPublisher,
                                                c.l.b.c.d_2 consentProvider,
                                                j platform);

    public abstract boolean useFlurry();
    public abstract String getFlurryKey();

    public abstract c.l.b.f.e_2 getDefaultCommonLocale();

    public abstract String getAppLoadCompleteAsyncTaskIntentName();

    /**
     * Returns null in three cases: no game application yet, v() returns true, or d() returns null.
     * Otherwise the list becomes an array, so a two-entry list gives a two-element array. That
     * array is passed together with p() to a new c.l.a.b.c.c_2 bound to this application.
     */
    @Override
    public c.l.b.c.c_2<Activity> createConsentManager() {
        if (this.getGameApplication() == null)
            return null;
        if (this.getGameApplication().v())
            return null;
        List<String> list = this.getGameApplication().d();
        String[] consentFeatures = null;
        if (list != null)
            consentFeatures = list.toArray(new String[0]);
        if (consentFeatures == null)
            return null;
        c.l.a.b.c.c_2 result = new c.l.a.b.c.c_2(this);
        result.a(consentFeatures, this.getGameApplication().p());
        return result;
    }


    //endregion

    public final void tryToInitCommonLocale(c.l.b.f.a_2 commonLocaleKeyProvider)
    {
        // Keys are installed only once. Nothing changes if a() already returns a value, and a null
        // from b() also leaves the provider untouched.
        if (commonLocaleKeyProvider.a() != null)
            return;
        c.l.b.f.e_2 keys = commonLocaleKeyProvider.b();
        if (keys == null)
            return;
        commonLocaleKeyProvider.a(keys);
    }

    //region update system events

    @Override
    public void alarmFired(Context context, Intent intent) {
        // All four event callbacks share one shape. They do nothing until onCreate has created
        // updateSystem, choose one of two handlers by o(), and catch any Exception so it does not
        // reach the caller.
        try {
            if (this.updateSystem != null) {
                if (this.updateSystem.o()) {
                    this.updateSystem.a(intent);
                } else {
                    this.updateSystem.c(intent);
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void bootFired(Context context) {
        try {
            if (this.updateSystem != null) {
                if (this.updateSystem.o()) {
                    this.updateSystem.r();
                } else {
                    this.updateSystem.t();
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void inactivityAlarmFired(Context context, Intent intent) {
        try {
            if (this.updateSystem != null) {
                if (this.updateSystem.o()) {
                    this.updateSystem.b(intent);
                } else {
                    this.updateSystem.d(intent);
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void networkChangeFired(Context context) {
        try {
            if (this.updateSystem != null) {
                if (this.updateSystem.o()) {
                    this.updateSystem.s();
                } else {
                    this.updateSystem.u();
                }
            }
        } catch (Exception ex) {
        }
    }

    //endregion

    @Override
    public void onCreate() {
        // Set before super.onCreate so that getInstance returns this object to code that runs
        // during the rest of start-up.
        FTDLikeAndroidApplication.instance = this;

        super.onCreate();

        // Created before postOnUiThread can be used, because background callers post to this
        // handler; it is bound to the main looper whatever thread runs onCreate.
        this.uiHandler = new Handler(Looper.getMainLooper());

        this.initConstants();

        b_2.a().a(this);

        // This single resolver is shared by every platform helper below, the update system and the
        // loader.
        n platformResolver = new n(this);

        g_2 jsonCodec = new g_2(platformResolver, Charset.forName("UTF8"), true);
        c.l.b.e.f_2 notifiableSystemService = c.l.a.b.g.c_2.a(platformResolver);
        c.l.a.b.g.a_2 platformMarketOpener = new c.l.a.b.g.a_2(platformResolver);
        c.l.a.b.k.c_2 adsMobManager = new c.l.a.b.k.c_2(platformResolver);
        c.l.a.b.l.a_2 audioSystem = new c.l.a.b.l.a_2(platformResolver);
        c.l.a.b.i.c_2 fileForGame1 = new c.l.a.b.i.c_2(platformResolver);
        c.l.a.b.i.b_2 fileForGame2 = new c.l.a.b.i.b_2(platformResolver);

        // The application itself is passed twice, as the consent provider and as the platform,
        // since it implements both c.l.b.c.d_2 and j.
        this.gameApplication = this.createGameApplication(platformMarketOpener,
                adsMobManager,
                jsonCodec,
                audioSystem,
                notifiableSystemService,
                new c.l.a.b.f.f_2(platformResolver),
                new c.l.a.b.e.a_2(platformResolver),
                this,
                this
        );
        this.gameApplication.a(this);

        // Created after the game application so it can be attached at once; the event callbacks
        // act only from this point on.
        this.updateSystem = this.createUpdateSystem(platformResolver, jsonCodec);
        this.gameApplication.a(this.updateSystem);

        c.l.a.b.i.a_2 localeProvider = new c.l.a.b.i.a_2<>(
                this.gameApplication,
                this.gameApplication,
                fileForGame1,
                fileForGame2,
                "!missed_text!",
                this.getDefaultCommonLocale());
        this.gameApplication.a(localeProvider);

        o loader = new o(this, platformResolver, localeProvider);

        AUpdateHandler.a(this);
        AUpdateBootHandler.a(this);
        AUpdateNetworkChangeHandler.a(this);
        AInactivityHandler.a(this);

        // The network status observer is added only on Android N (API 24) and later; a failure
        // while adding it is ignored and start-up continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                adsMobManager.addNetworkStatusMainObserver(new p(this));
            } catch (Exception ex) {
            }
        }

        // The receiver matches broadcasts whose action equals the name returned by
        // getAppLoadCompleteAsyncTaskIntentName.
        this.registerReceiver(new i(), new IntentFilter(this.getAppLoadCompleteAsyncTaskIntentName()));

        // Loading starts last, after the update system, locale provider and receiver are in place.
        new r(loader, new q(this)).a();
    }

    /**
     * A null runnable is ignored. On the main thread the runnable runs immediately and
     * synchronously. From any other thread it is queued on uiHandler and runs later, in posting
     * order. Exceptions from an inline run are swallowed.
     */
    @Override
    public void postOnUiThread(Runnable runnableParam){
        if (runnableParam == null)
            return;

        try {
            if (this.isUiThread()) {
                runnableParam.run();
            } else {
                this.uiHandler.post(runnableParam);
            }
        } catch (Exception ex) {

        }
    }

    public void setTag(String tag) {

    }

    public void disposeStatistic() {
    }

    //region open

    public abstract void initConstants();

    /**
     * Looper.myLooper() is null on a thread without a looper, which compares unequal to the main
     * looper and yields false.
     */
    @Override
    public boolean isUiThread(){
        try {
            return (Looper.myLooper() == Looper.getMainLooper());
        }
        catch (Throwable ex)
        {}
        return false;
    }

    //endregion

    public Handler uiHandler;

    public Runnable additionalOnCeate;

    public void setAdditionalOnCeate(Runnable param){
        this.additionalOnCeate = param;
    }

    /**
     * Starts false and changes only through setLoaded or direct field access.
     */
    public boolean isLoaded;
    public boolean isLoaded(){
        return isLoaded;
    }
    public void setLoaded(boolean p){
        isLoaded = p;
    }

    //region LogSystem implementation

    public void log(String text){
        this.log(this.getTag(), text);
    }

    public void log(String tag, String msg) {
        try {
            Log.i(tag, msg);
        } catch (Exception ex) {
        }
    }

    public void logD(String text){
        this.logD(this.getTag(), text);
    }

    public void logD(String tag, String text) {

        try {
            Log.d(tag, text);
        } catch (Exception ex) {
        }
    }

    /**
     * The parameter named tag is passed on as the message text, and getTag() is used as the log
     * tag.
     */
    public void logE(String tag, Throwable ex) {
        this.logE(this.getTag(), tag,ex);
    }

    public void logE(String text) {
        this.logE(this.getTag(), text);
    }

    public void logE(String tag, String text)
    {
        try {
            Log.e(tag, text);
        } catch (Exception ex) {
        }
    }

    public   void logE(String tag, String text, Throwable ex){
        try {
            Log.e(tag, text, ex);
        } catch (Exception ex2) {
        }
    }

    //endregion

    @Override
    public void logStatisticEvent(String event, String field, String value) {
        // Nothing is recorded when useFlurry() is false. Otherwise the single field/value pair
        // becomes a one-entry map before being handed to c.e.a.d_2.a.
        if (useFlurry())
        {
            try {

                Map<String, String> params = new HashMap<String, String>();
                params.put(field, value);

                c.e.a.d_2.a(event, params);
            } catch (Exception ex) {

            }
        }
    }


    @Override
    public void logStatisticEvent(String event) {
        if (useFlurry())
        {
            try {
                c.e.a.d_2.a(event);
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public void logStatisticEvent(String event, String[] fields, String[] values) {
        if (useFlurry())
        {
            try {

                // Arrays of unequal length drop the whole event, and a null array throws inside
                // the try, which also drops it. With duplicate field names the later value wins:
                // fields {"a","a"} with values {"1","2"} send {a=2}.
                if (fields.length != values.length)
                    return;

                Map<String, String> params = new HashMap<String, String>();

                for (int i = 0; i < fields.length; i++) {
                    params.put(fields[i], values[i]);
                }

                c.e.a.d_2.a(event, params);

            } catch (Exception ex) {

            }
        }
    }
}
