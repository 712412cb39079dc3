package prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import context.AppContextHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The preference stores: writes wait for commit, values come first in putInt/putLong/addInt, and
 * a file name opens the same store as its bare name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void writesReachThePreferencesOnCommit() {
        PrefsStore store = PrefStoreFactory.create(new AppContextHolder(context)).getStore("funnels");
        store.putInt(3, "f_state_x");
        store.putLong(42L, "k_time");
        store.putBoolean("flag", true);
        store.putString("name", "value");
        assertFalse(store.preferences.contains("f_state_x"));
        assertTrue(store.commit());
        assertEquals(3, store.preferences.getInt("f_state_x", 0));
        assertEquals(42L, store.preferences.getLong("k_time", 0L));
        assertTrue(store.preferences.getBoolean("flag", false));
        assertEquals("value", store.getString("name"));

        store.addInt(4, "f_state_x");
        store.remove("name");
        store.apply();
        assertEquals(7, store.preferences.getInt("f_state_x", 0));
        assertNull(store.getString("name"));
    }

    @Test
    public void aFileNameOpensTheStoreOfItsName() {
        PrefStoreFactory factory = PrefStoreFactory.create(new AppContextHolder(context));
        PrefsStore byFile = factory.getStore("pkg_preferences_game_prefs.xml");
        assertSame(byFile, factory.getStore("pkg_preferences_game_prefs"));
        byFile.putString("k", "v");
        byFile.commit();
        assertEquals("v", context.getSharedPreferences("pkg_preferences_game_prefs", Context.MODE_PRIVATE).getString("k", null));
    }

    @Test
    public void configStoreKnowsThePackage() {
        ConfigStore store = new ConfigStore();
        store.config = new AppContextHolder(context);
        assertEquals(context.getPackageName(), store.getPackageId());
        assertTrue(store.loadIds().contains(context.getPackageName()));
    }
}
