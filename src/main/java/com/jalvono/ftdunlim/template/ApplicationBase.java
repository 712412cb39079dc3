/*
 * In the app's main process only, applies any saved language to the base context, then in onCreate
 * builds and wires the shared game state graph: preferences, config, dispatch task, consent
 * manager, update scheduler, string source and funnel tracker. It then starts startup loading.
 * attachBaseContext runs before onCreate, and both work out once whether this is the main process
 * and cache the answer in isMainProcess. The AppMetrica and Tenjin setup methods read consent
 * through gameState, so they only work after onCreate has assigned it. runOnMainThread relies on
 * the mainHandler created in onCreate.
 */
package com.jalvono.ftdunlim.template;

import app.update.NotificationPoster;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import api.AnalyticsResult;
import context.AppContextHolder;
import app.ftdunlim.dispatch.DispatchTask;
import app.ads.rendering.TypedHolder;
import app.dialog.DialogHelper;
import lang.Language;
import locale.LocaleProvider;
import listeners.ConsentCallback;
import strings.StringSource;
import prefs.ConfigStore;
import prefs.PrefStoreFactory;
import prefs.PrefsStore;
import connectivity.ConfigProvider;
import download.Downloader;
import consent.ConsentManager;
import app.update.UpdateScheduler;
import files.StorageInfo;

import com.jalvono.android.impl.update.AInactivityHandler;
import com.jalvono.android.impl.update.AUpdateBootHandler;
import com.jalvono.android.impl.update.AUpdateHandler;
import com.jalvono.android.impl.update.AUpdateNetworkChangeHandler;
import com.jalvono.common.funnel.FunnelTracker;
import com.jalvono.ftdunlim.AdConfig2;
import com.jalvono.ftdunlim.AdStatTracker;
import com.jalvono.ftdunlim.EmptyAsyncTask;
import com.jalvono.ftdunlim.FTDAndroidApplication;
import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameData;
import com.jalvono.ftdunlim.GameRestartReceiver;
import com.jalvono.ftdunlim.StartupLoader;
import com.jalvono.ftdunlim.MainActivity;
import com.jalvono.ftdunlim.MilestoneConfig;
import com.jalvono.ftdunlim.R;
import com.tenjin.android.TenjinSDK;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public abstract class ApplicationBase extends Application {
   /**
    * Set in onCreate for the main process, or filled lazily by getInstance from a context.
    */
   public static ApplicationBase instance;
   public GameApplication gameState;
   public UpdateScheduler updateScheduler;
   /**
    * Boxed so that null means not yet worked out; attachBaseContext and onCreate each fill it only
    * while it is null.
    */
   public Boolean isMainProcess;
   public TenjinSDK tenjin;
   /**
    * Created only in onCreate for the main process; in other processes it stays null, and
    * runOnMainThread's post then throws and the exception is swallowed.
    */
   public Handler mainHandler;
   public boolean isReady;
   public Locale defaultLocale;
   public Locale appLocale;
   /**
    * Holds initLanguage's result, which is true when no language had been stored yet;
    * initAppMetrica passes its negation to handleFirstActivationAsUpdate.
    */
   public boolean firstLaunch;
   public ConsentCallback consentAccepted;
   public ConsentCallback consentDeclined;

   /**
    * Sending is turned off when game data says the statistics SDKs use GDPR and the consent status
    * is neither 2 nor 3. In that case consent is also requested, unless the status is 4. For
    * example, status 4 gives sending off with no request, status 2 gives sending on, and a config
    * without the GDPR flag always sends.
    */
   public static void initAppMetrica(ApplicationBase application) {
      try {
         int consentStatus;
         boolean dataSendingEnabled;
         // consentStatus is assigned inside the condition, so the short-circuit means it is read
         // only when the GDPR flag is true.
         if (((GameData) application.gameState.activeGameConfig.getGameData()).isStatisticsSdksUseGdpr()
               && (consentStatus = application.gameState.consentManager.getConsentStatus()) != 2 && consentStatus != 3) {
            if (consentStatus != 4) {
               application.gameState.consentManager.requestConsent(application.consentAccepted);
            }
            dataSendingEnabled = false;
         } else {
            dataSendingEnabled = true;
         }

         boolean firstLaunch = application.firstLaunch;
         ((FTDAndroidApplication) application).appComponent.getClass();
         // A run that already had a saved language (firstLaunch false) reports its first
         // activation as an update.
         AppMetrica.activate(application,
               AppMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").withSessionTimeout(30)
                     .withCrashReporting(true).withNativeCrashReporting(true).withLocationTracking(false)
                     .handleFirstActivationAsUpdate(!firstLaunch).withDataSendingEnabled(dataSendingEnabled).build());
         AppMetrica.enableActivityAutoTracking(application);
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Returns the cached instance. Otherwise it casts the context's application context, falling
    * back to the Activity's application, and caches whichever is found. A failed cast is caught,
    * and the possibly null cached value is returned.
    */
   public static ApplicationBase getInstance(Context context) {
      ApplicationBase current = instance;
      if (current != null) {
         return current;
      }

      if (context != null) {
         try {
            ApplicationBase applicationContext = (ApplicationBase) context.getApplicationContext();
            if (applicationContext != null) {
               instance = applicationContext;
            } else if (context instanceof Activity) {
               ApplicationBase activityApplication = (ApplicationBase) ((Activity) context).getApplication();
               if (activityApplication != null) {
                  instance = activityApplication;
               }
            }

            return instance;
         } catch (Exception e) {
            ;
         }
      }

      return instance;
   }

   /**
    * Tries three ways in turn. On API 28+ it uses the public Application.getProcessName. Below
    * that it calls ActivityThread.currentProcessName by reflection, then scans the running
    * processes for this pid. It returns null when none of them yields a name.
    */
   public static String getProcessName(Context context) {
      if (Build.VERSION.SDK_INT >= 28) {
         return Application.getProcessName();
      }

      try {
         Class activityThread = Class.forName("android.app.ActivityThread", false, ApplicationBase.class.getClassLoader());
         Method currentProcessName = activityThread.getDeclaredMethod("currentProcessName");
         currentProcessName.setAccessible(true);
         Object processName = currentProcessName.invoke(null);
         if (processName instanceof String) {
            return (String) processName;
         }
      } catch (Throwable e) {
         ;
      }

      int pid = android.os.Process.myPid();
      // "activity" is the string value of Context.ACTIVITY_SERVICE.
      ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
      if (activityManager != null) {
         List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
         if (processes != null && !processes.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
               if (info.pid == pid) {
                  return info.processName;
               }
            }
         }
      }

      return null;
   }

   @Override
   public final void attachBaseContext(Context context) {
      if (this.isMainProcess == null) {
         boolean mainProcess = true;
         try {
            mainProcess = TextUtils.equals(context.getPackageName(), getProcessName(context));
         } catch (Throwable e) {
            ;
         }

         this.isMainProcess = mainProcess;
      }

      // Secondary processes skip the locale setup.
      if (!this.isMainProcess) {
         super.attachBaseContext(context);
         return;
      }

      try {
         // Keeps only the language and country of the device locale, dropping any variant.
         Locale deviceLocale = LocaleProvider.getDeviceLocale(context);
         if (deviceLocale != null) {
            this.defaultLocale = new Locale(deviceLocale.getLanguage(), deviceLocale.getCountry());
         }
      } catch (Exception e) {
         ;
      }

      Locale locale = null;
      try {
         // Reads the stored language code from the settings store. When it resolves to a Language,
         // that becomes the static current language and supplies the locale used to wrap the base
         // context.
         Language savedLanguage = Language.fromCode(PrefStoreFactory.create(new AppContextHolder(context))
               .getStore("Pref_Provider_Settings_Pref_Name").preferences.getString("key_pref_setting_language", null));
         if (savedLanguage != null) {
            StringSource.currentLanguage = savedLanguage;
            locale = LocaleProvider.getLanguage(context, savedLanguage.code);
         }
      } catch (Exception e) {
         ;
      }

      // Stays null when nothing was stored; initLanguage may fill it later in onCreate.
      this.appLocale = locale;
      super.attachBaseContext(LocaleProvider.wrapContext(context, locale));
   }

   /**
    * Under GDPR, a consent status outside 2, 3 and 4 requests consent with consentDeclined and
    * returns before Tenjin is created. Unlike initAppMetrica, status 4 lets Tenjin connect here.
    */
   public final void ensureTenjin() {
      try {
         if (((GameData) this.gameState.activeGameConfig.getGameData()).isStatisticsSdksUseGdpr()) {
            int consentStatus = this.gameState.consentManager.getConsentStatus();
            if (consentStatus != 2 && consentStatus != 3 && consentStatus != 4) {
               this.gameState.consentManager.requestConsent(this.consentDeclined);
               return;
            }
         }

         ((FTDAndroidApplication) this).appComponent.getClass();
         this.tenjin = TenjinSDK.getInstance(this, "YOUR_TENJIN_API_KEY");
         this.tenjin.setAppStore(TenjinSDK.AppStoreType.googleplay);
         this.tenjin.setCacheEventSetting(true);
         this.tenjin.optInOutUsingCMP();
         this.tenjin.connect();
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Called before every event report in reportEventWithParams.
    */
   public abstract void ensureInitialized();

   /**
    * Nests one key/value pair under a group key. For example, ("level_end", "level", "id", "5")
    * sends the params {"level": {"id": "5"}}. Returns null if building or sending fails.
    */
   public final AnalyticsResult reportSimpleEvent(String eventName, String groupKey, String key, String value) {
      try {
         HashMap params = new HashMap<>();
         params.put(key, value);
         HashMap grouped = new HashMap<>();
         grouped.put(groupKey, params);
         return this.reportEventWithParams(eventName, grouped);
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Returns SUCCESS only when neither ensureInitialized nor reportEvent throws, and null
    * otherwise.
    */
   public final AnalyticsResult reportEventWithParams(String eventName, HashMap params) {
      try {
         this.ensureInitialized();
         AppMetrica.reportEvent(eventName, params);
      } catch (Exception e) {
         return null;
      }

      return AnalyticsResult.SUCCESS;
   }

   /**
    * Runs the runnable inline when already on the main looper, so ordering with the caller is
    * kept; otherwise it queues it on mainHandler.
    */
   public final void runOnMainThread(Runnable runnable) {
      boolean onMainThread = false;
      try {
         if (Looper.myLooper() == Looper.getMainLooper()) {
            onMainThread = true;
         }
      } catch (Throwable e) {
         ;
      }

      try {
         if (onMainThread) {
            runnable.run();
         } else {
            this.mainHandler.post(runnable);
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Acts only when no language is stored yet. It detects a code from the locale provider
    * (argument false, then true), maps it through the fallback aliases, forces EN when the
    * settings tracker rejects it, and then falls back to the default language. It saves the choice
    * and returns true. Afterwards it derives appLocale if attachBaseContext left it null.
    */
   public final boolean initLanguage(StringSource stringSource) {
      Language language = stringSource.getLanguage();
      LocaleProvider localeProvider = stringSource.localeProvider;
      boolean languageChosen = false;
      if (language == null) {
         GameStateBase secondaryState = (GameApplication) stringSource.secondaryState;
         Language detected = Language.fromCode(localeProvider.getLanguageCode(false));
         if (detected == null) {
            detected = Language.fromCode(localeProvider.getLanguageCode(true));
         }

         HashMap aliases = (HashMap) secondaryState.settingsSync.fallbackLanguages;
         // Swaps a detected language for its configured replacement, for example a regional
         // variant mapped onto a supported language.
         if (aliases != null && aliases.containsKey(detected)) {
            detected = (Language) aliases.get(detected);
         }

         // A language that is not enabled flushes the settings and is replaced by EN.
         if (!secondaryState.settingsSync.isLanguageEnabled(1, detected)) {
            secondaryState.flushSettings();
            detected = Language.EN;
         }

         if (detected == null) {
            detected = (Language) stringSource.defaultLanguage;
         }

         if (detected != null) {
            GameStateBase gameState = (GameApplication) stringSource.gameState;
            gameState.getClass();
            boolean saved = false;

            try {
               PrefsStore settingsStore = gameState.getPrefSettings();
               String code = detected.code;
               PrefsStore prefsStore = settingsStore;
               prefsStore.putString("key_pref_setting_language", code);
               saved = prefsStore.commit();
            } catch (Exception e) {
               ;
            }

            // The static current language is set only when the commit succeeded; a failed save
            // clears it instead.
            if (saved) {
               StringSource.currentLanguage = detected;
            } else {
               StringSource.currentLanguage = null;
            }
         }

         // Set whenever no language was stored, even if saving failed, so onCreate still records
         // this as a first launch.
         languageChosen = true;
      }

      // A locale from the saved preference takes precedence. Otherwise it combines the current
      // language code with the provider's country code.
      if (this.appLocale == null) {
         try {
            Language current = stringSource.getLanguage();
            if (current != null) {
               this.appLocale = new Locale(current.code, localeProvider.getCountryCode());
            }
         } catch (Exception e) {
            ;
         }
      }

      return languageChosen;
   }

   @Override
   public void onCreate() {
      // Normally already set by attachBaseContext; recomputed only if it is still null.
      if (this.isMainProcess == null) {
         boolean mainProcess = true;
         try {
            mainProcess = TextUtils.equals(this.getPackageName(), getProcessName(this));
         } catch (Throwable e) {
            ;
         }

         this.isMainProcess = mainProcess;
      }

      // Only the main process sets up the game.
      if (!this.isMainProcess) {
         super.onCreate();
         return;
      }

      // Published before super.onCreate and before any wiring, so getInstance returns this object
      // from here on.
      instance = this;
      super.onCreate();
      Looper mainLooper = Looper.getMainLooper();
      this.mainHandler = new Handler(mainLooper);
      FTDAndroidApplication application = (FTDAndroidApplication) this;
      // Ad configuration with the milestone defaults and path prefixes. It is stored on
      // appComponent before GameApplication reads it back.
      AdConfig2 adConfig = new AdConfig2();
      adConfig.primaryMilestones = MilestoneConfig.primaryMilestoneDefaults;
      adConfig.secondaryMilestones = MilestoneConfig.secondaryMilestoneDefaults;
      adConfig.levelFilePrefix = "iloveftd_";
      adConfig.adAppId = "/iloveftd/";
      adConfig.interstitialUnitId = "/iloveftd/";
      adConfig.rewardUnitId = "/MultyGameServer/rest/resource/iloveftd/";
      adConfig.bannerUnitId = "/MultyGameServer/rest/resource/iloveftd/";
      application.appComponent = adConfig;
      // A single context holder is shared by every helper built below.
      AppContextHolder jsonConfig = new AppContextHolder(this);
      Charset charset = Charset.forName("UTF8");
      // The same DispatchTask serves as the game's request queue, the scheduler's web client and
      // the funnel tracker's transport.
      DispatchTask dispatchTask = new DispatchTask(23, '\0');
      dispatchTask.target = jsonConfig;
      dispatchTask.helper = charset;
      PrefStoreFactory prefStoreFactory = PrefStoreFactory.create(jsonConfig);
      ConfigStore configStore = new ConfigStore();
      configStore.config = jsonConfig;
      ConfigProvider configProvider = new ConfigProvider(jsonConfig);
      DialogHelper dialogs = new DialogHelper(0);
      dialogs.permissionHost = jsonConfig;
      dialogs.dialogHost = null;
      dialogs.callbackOrCounter = null;
      LocaleProvider localeProvider = new LocaleProvider();
      localeProvider.context = jsonConfig;
      // A second store on the same holder, handed to the string source.
      ConfigStore expiredTimeStore = new ConfigStore();
      expiredTimeStore.config = jsonConfig;
      TypedHolder typedHolder = new TypedHolder(15, false);
      typedHolder.target = jsonConfig;
      StorageInfo storageInfo = new StorageInfo();
      storageInfo.holder = jsonConfig;

      try {
         storageInfo.externalState = Environment.getExternalStorageState();
      } catch (Throwable e) {
         storageInfo.externalState = "";
      }

      storageInfo.externalMounted = "mounted".equals(storageInfo.externalState);
      AdStatTracker settings = new AdStatTracker();
      settings.rewarded = false;
      settings.initLanguages();
      ConsentManager consentManager = new ConsentManager();
      consentManager.lock = new Object();
      consentManager.callback = null;
      consentManager.callbacks = new HashSet<>();
      AdConfig2 appConfig = application.appComponent;
      // Assembled field by field; the settings tracker built above becomes its settingsSync, which
      // initLanguage reads for aliases and enabled languages.
      GameApplication gameApplication = new GameApplication();
      gameApplication.setDirty = true;
      gameApplication.setLock = new Object();
      gameApplication.idSet = null;
      gameApplication.cacheDir = null;
      gameApplication.cacheDirTime = 0L;
      gameApplication.settingsSync = settings;
      settings.initLanguages();
      gameApplication.queuedItems = new ArrayList<>();
      gameApplication.pendingItems = new ArrayList<>();
      gameApplication.adConfig = appConfig;
      gameApplication.idSource = configStore;
      gameApplication.timeTracker = configProvider;
      gameApplication.requestQueue = dispatchTask;
      gameApplication.prefFactory = prefStoreFactory;
      gameApplication.adSdk = dialogs;
      gameApplication.typedHolder = typedHolder;
      gameApplication.storageInfo = storageInfo;
      gameApplication.downloader = new Downloader();
      gameApplication.appContext = this;
      gameApplication.consentManager = consentManager;
      new ArrayList<>().add(null);
      // Must be set before the scheduler, stringSource and funnel tracker are wired, since they
      // are read through gameState. application is this, so application.gameState is the same
      // object.
      this.gameState = gameApplication;
      gameApplication.handlerHolder = this;
      GameApplication game = application.gameState;
      String title = application.getString(R.string.notification_title);
      application.appComponent.getClass();
      String channelName = application.getString(R.string.notification_channel_name);
      String channelDescription = application.getString(R.string.notification_channel_description);
      // Seeded with the current time; its counters start at zero.
      UpdateScheduler scheduler = new UpdateScheduler();
      long currentTimeMillis = System.currentTimeMillis();
      scheduler.random = new Random(currentTimeMillis);
      scheduler.newCount = 0;
      scheduler.lastCheck = 0L;
      scheduler.game = game;
      scheduler.context = jsonConfig;
      scheduler.webClient = dispatchTask;
      scheduler.activityClass = MainActivity.class;
      scheduler.appName = title;
      scheduler.baseUrl = "";
      scheduler.userId = "v1";
      scheduler.channelId = "levels_ntfc_channel_id";

      try {
         int sdkInt = Build.VERSION.SDK_INT;
         // Notification channels exist only from API 26. The id matches scheduler.channelId.
         if (sdkInt >= 26) {
            NotificationChannel channel = new NotificationChannel("levels_ntfc_channel_id", channelName, 2);
            channel.setDescription(channelDescription);
            // jsonConfig wraps this application, so the cast gives back this object.
            ApplicationBase owner = (ApplicationBase) jsonConfig.context;
            NotificationPoster poster = new NotificationPoster(owner);
            if (sdkInt >= 26) {
               poster.notificationManager.createNotificationChannel(channel);
            }
         }
      } catch (Exception e) {
         ;
      }

      // The scheduler is reachable both from this application and from the game state.
      this.updateScheduler = scheduler;
      GameStateBase gameState = this.gameState;
      gameState.updateScheduler = scheduler;
      if (application.appComponent == null) {
         Object providerOrder = AdConfig2.providerOrder;
      }

      // The game state serves as both gameState and secondaryState, which initLanguage uses for
      // saving and for language settings respectively.
      StringSource stringSource = new StringSource();
      stringSource.gameState = gameState;
      stringSource.defaultLanguage = Language.EN;
      stringSource.secondaryState = gameState;
      stringSource.localeProvider = localeProvider;
      stringSource.configStore = expiredTimeStore;
      stringSource.missedText = "!missed_text!";
      this.gameState.stringProvider = stringSource;

      // Must run after stringProvider is set and before the funnel tracker is built, because the
      // tracker receives the appLocale that initLanguage may fill.
      try {
         this.firstLaunch = this.initLanguage(stringSource);
      } catch (Exception e) {
         ;
      }

      String packageId = configStore.getPackageId();
      Locale deviceLocale = this.defaultLocale;
      Locale selectedLocale = this.appLocale;
      FunnelTracker funnelTracker = new FunnelTracker(packageId, deviceLocale, selectedLocale, dispatchTask, prefStoreFactory, configProvider, this);
      this.gameState.funnelTracker = funnelTracker;
      StartupLoader actionCallback = new StartupLoader(this);
      // Static holders give the update, boot, network-change and inactivity handlers access to
      // this application.
      AUpdateHandler.updateHolder = this;
      AUpdateBootHandler.updateHolder = this;
      AUpdateNetworkChangeHandler.updateHolder = this;
      AInactivityHandler.updateHolder = this;
      if (Build.VERSION.SDK_INT >= 24) {
         // The network listener is registered only from API 24.
         try {
            configProvider.register(new UpdateNetworkListener(this));
         } catch (Exception e) {
            ;
         }
      }

      // API 33+ uses the registerReceiver overload that takes a flags argument.
      if (Build.VERSION.SDK_INT >= 33) {
         this.registerReceiver(new GameRestartReceiver(), new IntentFilter(StartupLoader.APP_LOAD_COMPLETE), 2);
      } else {
         this.registerReceiver(new GameRestartReceiver(), new IntentFilter(StartupLoader.APP_LOAD_COMPLETE));
      }

      // Startup loading starts last, once every field it may read has been wired.
      new EmptyAsyncTask(actionCallback, actionCallback).start();
   }
}
