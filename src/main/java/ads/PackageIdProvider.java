/*
 * Contract for any object that can supply a package id string.
 */
package ads;

public interface PackageIdProvider {
    String getPackageId();
}
