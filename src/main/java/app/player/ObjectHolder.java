/*
 * A mutable box with one public, unsynchronized Object field, which starts as null.
 */
package app.player;

public final class ObjectHolder {
    public Object value;
}
