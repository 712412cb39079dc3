/*
 * Fans media load events out to every registered listener entry. Each event passes this
 * dispatcher, the entry's listener and the event data to a task, and hands that task with the
 * entry's handler to MathUtils.runOn instead of calling the listener directly. Started, completed
 * and canceled loads share DispatchTask and differ in their final code (0, 1 or 2). Errors use
 * ErrorDispatchTask with code 3, and an upstream format change uses code 21.
 */
package app.player;

import util.MathUtils;

import media.ErrorDispatchTask;

import com.ironsource.ah;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import source.DispatchTask;
import source.EventListener;
import source.ListenerEntry;
import source.MediaItemInfo;
import source.SourceInfo;
import source.TrackSelectionInfo;

public final class EventDispatcher {
    /**
     * Iteration runs over a snapshot of this copy-on-write list, so entries added or removed
     * during a dispatch do not change the loop in progress.
     */
    public final CopyOnWriteArrayList listeners;
    public final int windowIndex;
    public final SourceInfo sourceInfo;

    public EventDispatcher(CopyOnWriteArrayList listeners, int windowIndex, SourceInfo sourceInfo) {
        this.listeners = listeners;
        this.windowIndex = windowIndex;
        this.sourceInfo = sourceInfo;
    }

    public long convertTime(long millis) {
        long value = MathUtils.scaleTime(millis);
        if (value == -9223372036854775807L) {
            return -9223372036854775807L;
        }
        return value;
    }

    public void dispatchUpstreamFormat(TrackSelectionInfo trackSelectionInfo) {
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ListenerEntry entry = (ListenerEntry) iterator.next();
            Object listener = entry.listener;
            MathUtils.runOn(entry.handler, new ah(this, listener, trackSelectionInfo, 21));
        }
    }

    public void dispatchLoadCanceled(MediaItemInfo mediaItemInfo, TrackSelectionInfo trackSelectionInfo) {
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ListenerEntry entry = (ListenerEntry) iterator.next();
            Object listener = entry.listener;
            // The cast requires each listener to be an EventListener; otherwise a
            // ClassCastException stops dispatch to the remaining entries.
            MathUtils.runOn(entry.handler, new DispatchTask(this, (EventListener) listener, mediaItemInfo, trackSelectionInfo, 2));
        }
    }

    public void dispatchLoadCompleted(MediaItemInfo mediaItemInfo, TrackSelectionInfo trackSelectionInfo) {
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ListenerEntry entry = (ListenerEntry) iterator.next();
            Object listener = entry.listener;
            MathUtils.runOn(entry.handler, new DispatchTask(this, (EventListener) listener, mediaItemInfo, trackSelectionInfo, 1));
        }
    }

    public void dispatchLoadError(MediaItemInfo mediaItemInfo, TrackSelectionInfo trackSelectionInfo, IOException error, boolean wasCanceled) {
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ListenerEntry entry = (ListenerEntry) iterator.next();
            Object listener = entry.listener;
            // The IOException and the wasCanceled flag travel with the task; the listener is
            // passed uncast here, unlike in the DispatchTask calls.
            MathUtils.runOn(entry.handler, new ErrorDispatchTask(this, listener, mediaItemInfo, trackSelectionInfo, error, wasCanceled, 3));
        }
    }

    public void dispatchLoadStarted(MediaItemInfo mediaItemInfo, TrackSelectionInfo trackSelectionInfo) {
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ListenerEntry entry = (ListenerEntry) iterator.next();
            Object listener = entry.listener;
            // Code 0 marks a started load, matching 1 for completed and 2 for canceled in the
            // sibling methods.
            MathUtils.runOn(entry.handler, new DispatchTask(this, (EventListener) listener, mediaItemInfo, trackSelectionInfo, 0));
        }
    }
}
