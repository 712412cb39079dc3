package ads;

/**
 * Single-method source of the package id string.
 */
public interface PackageIdProvider {
    String getPackageId();

    /**
     * A promoted id that is not an app package (no dotted Java package name, e.g. a site key) is
     * special: it is not an own game, so the ad weights of own games do not rescale it.
     */
    static boolean isSpecialPackage(String packageId) {
        return packageId == null || !packageId.matches("[A-Za-z][\\w]*(\\.[A-Za-z][\\w]*)+");
    }
}
