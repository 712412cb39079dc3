package com.jalvono.ftdunlim;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.a_2;

import adconfig.AdConfig;
import callbacks.ViewCallback;
import com.jalvono.ftdunlim.template.AdTemplate;
import com.jalvono.ftdunlim.template.ConfigFilter;
import com.jalvono.ftdunlim.template.DataProvider;
import com.jalvono.ftdunlim.template.ResultHandler;
import com.jalvono.ftdunlim.template.TimedTask;
import events.EventDispatcher;
import results.ResultData;
import viewsupport.ViewListeners;
import viewsupport.ViewRegistry;

import java.util.WeakHashMap;

/**
 * Settings screen that hosts a SettingsFragment marked as opened from gameplay. Ad configs and
 * game data come from the shared game state.
 */
public class SettingsActivity extends AppCompatActivity implements DataProvider, ConfigFilter, ResultHandler {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before the layout is inflated. If this throws, the screen still
        // opens with the locale already in effect.
        try {
            SettingsFragment.applyLocale(((GameApplication) GameStateManager.instance.tracker).localeProvider.getLocale(), this);
        } catch (Exception unused) {
        }
        setContentView(2131558434);
        try {
            final View findViewById = findViewById(2131363096);
            ViewCallback viewCallback = new ViewCallback(25);
            final WeakHashMap weakHashMap = ViewRegistry.views;
            ViewListeners.setListener(findViewById, viewCallback);
        } catch (Exception unused2) {
        }
        setSupportActionBar((Toolbar) findViewById(2131363210));
        SettingsFragment settingsFragment = new SettingsFragment();
        Bundle bundle = new Bundle();
        // The argument is set before the fragment is added, so it is present when the fragment is
        // created.
        bundle.putBoolean("isFromGamePlay", true);
        settingsFragment.setArguments(bundle);
        getSupportActionBar().m(true);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        supportFragmentManager.getClass();
        a_2 transaction = new a_2(supportFragmentManager);
        transaction.f = FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
        transaction.e(2131362108, settingsFragment, "2131362927_f");
        transaction.g(false);
    }

    @Override
    public final AdTemplate getData() {
        return GameStateManager.instance;
    }

    /**
     * The task argument is not run; the call only resets the title.
     */
    @Override
    public final void addTask(TimedTask timedTask) {
        try {
            setTitle(2131951670);
        } catch (Exception unused) {
        }
    }

    @Override
    public final void onResult(int i, ResultData resultData) {
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returns true even if setTitle throws, so Android still shows the options menu.
        try {
            setTitle(2131951670);
            return true;
        } catch (Exception unused) {
            return true;
        }
    }

    /**
     * Every ad config is accepted. It is wrapped and dispatched as an event before returning.
     */
    @Override
    public final boolean accept(AdConfig adConfig) {
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        ConfigHolder configHolder = new ConfigHolder();
        configHolder.config = adConfig;
        dispatcher.dispatch(configHolder);
        return true;
    }
}
