/*
 * Empty marker type; AdManager casts its instances to the main activity.
 */
package ad.manager;

public interface AdStateListener {
}
