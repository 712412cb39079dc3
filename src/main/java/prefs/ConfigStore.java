package prefs;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import context.ContextProvider;

/**
 * Answers questions about the installed app and the device's apps from the held context.
 */
public class ConfigStore {

    public ContextProvider config;

    private Context getContext() {
        return (Context) this.config.getContext();
    }

    public String getPackageId() {
        return getContext().getPackageName();
    }

    /** The package ids of the apps installed on the device. */
    public Collection<String> loadIds() {
        List<ApplicationInfo> applications = getContext().getPackageManager().getInstalledApplications(0);
        ArrayList<String> ids = new ArrayList<>(applications.size());
        for (ApplicationInfo info : applications) {
            ids.add(info.packageName);
        }
        return ids;
    }

    /** The label of an installed app; null when it is not installed. */
    public String getAppTitle(String packageId) {
        try {
            android.content.pm.PackageManager pm = getContext().getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageId, 0)).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The app's string resource of that name, or null when there is none. */
    public String lookup(String key) {
        Context context = getContext();
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
