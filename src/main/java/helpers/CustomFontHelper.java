package helpers;

import android.content.Context;

/**
 * Resource lookups by name, for the ad views and the coin offers.
 */
public final class CustomFontHelper {
    private CustomFontHelper() {
    }

    /**
     * The id of the resource of that type and name in the package, or 0 when there is none. With
     * orOwnPackage, a name not found there is also looked up in the app's own package.
     */
    public static int getResourceId(Context context, String type, String name, String packageId, boolean orOwnPackage) {
        if (context == null || name == null || name.isEmpty()) {
            return 0;
        }
        int id = 0;
        if (packageId != null) {
            id = context.getResources().getIdentifier(name, type, packageId);
        }
        if (id == 0 && orOwnPackage) {
            id = context.getResources().getIdentifier(name, type, context.getPackageName());
        }
        return id;
    }

    public static int findResourceId(Context context, String type, String name, String packageId, boolean orOwnPackage) {
        return getResourceId(context, type, name, packageId, orOwnPackage);
    }
}
