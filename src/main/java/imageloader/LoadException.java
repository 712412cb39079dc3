/*
 * Checked exception type with no fields or messages of its own.
 */
package imageloader;

public final class LoadException extends Exception {
}
