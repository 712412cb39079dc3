/*
 * A checked exception with no fields, message or cause of its own.
 */
package app.player;

public final class EngineException extends Exception {
}
