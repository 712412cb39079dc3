/*
 * Hosts the settings screen as its own activity. onCreate applies the game's language, pads the
 * root view for window insets, installs the toolbar with an up arrow and adds a SettingsFragment
 * whose arguments mark it as opened from game play. As a DataProvider it hands out the shared
 * GameController instance. As a ResultHandler it ignores every result, and as a Filter it posts
 * each ad configuration to the default EventBus. addTask and onCreateOptionsMenu only set the
 * settings title.
 */
package com.jalvono.ftdunlim;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;

import com.jalvono.ftdunlim.template.AdTemplate;
import com.jalvono.ftdunlim.template.DataProvider;
import com.jalvono.ftdunlim.template.Filter;
import com.jalvono.ftdunlim.template.ResultHandler;
import com.jalvono.ftdunlim.template.TimedTask;
import org.greenrobot.eventbus.EventBus;

import payloads.EventPayload;
import purchases.AdSettings;

public class SettingsActivity extends AppCompatActivity implements DataProvider, Filter, ResultHandler {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // applyLocale runs before setContentView, so any language it applies is in place when the
        // layout is inflated. If it throws, the screen still opens with the current locale.
        try {
            SettingsFragment.applyLocale(((GameApplication) GameController.instance.gameState).stringProvider.getLanguage(), this);
        } catch (Exception unused) {
        }
        setContentView(R.layout.activity_settings);
        try {
            final View findViewById = findViewById(R.id.settings_root);
            InsetsPaddingListener viewCallback = new InsetsPaddingListener(25);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById, viewCallback);
        } catch (Exception unused2) {
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        SettingsFragment settingsFragment = new SettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromGamePlay", true);
        settingsFragment.setArguments(bundle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        supportFragmentManager.getClass();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // replace removes whatever fragment the container already holds, so a recreated activity
        // ends up with one settings fragment and not two.
        transaction.replace(R.id.fragment_container, settingsFragment, "2131362927_f");
        transaction.commit();
    }

    @Override
    public final AdTemplate getData() {
        return GameController.instance;
    }

    @Override
    public final void addTask(TimedTask timedTask) {
        try {
            setTitle(R.string.title_settings);
        } catch (Exception unused) {
        }
    }

    @Override
    public final void onResult(int i, EventPayload resultData) {
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        try {
            setTitle(R.string.title_settings);
            // Both paths return true, so the options menu is still shown when setting the title
            // fails.
            return true;
        } catch (Exception unused) {
            return true;
        }
    }

    /**
     * Every purchase request is accepted. It is wrapped and dispatched as an event before returning.
     */
    @Override
    public final boolean accept(AdSettings adConfig) {
        EventBus dispatcher = EventBus.getDefault();
        ConfigHolder configHolder = new ConfigHolder();
        configHolder.config = adConfig;
        dispatcher.post(configHolder);
        return true;
    }
}
