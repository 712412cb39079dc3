package app.dialog2;

/**
 * Marker of the activity that hosts the game's dialogs. The dialogs keep their host under this
 * type and cast it to MainActivity where they call it.
 */
public interface DialogHost {
}
