/*
 * Contract for a playback engine. It is initialized with a Looper and playlist, reports a
 * supported format per media period, and creates sessions or trackers tied to an EventDispatcher,
 * with prepare and release alongside. DEFAULT_FACTORY is one shared StubEngine instance.
 */
package app.player;

import media.MediaPeriodInfo;

import app.ads.rendering.TypedHolder;
import app.data.model.MediaPlaylist;

import android.os.Looper;

import engine.StubEngine;

public interface PlaybackEngine {
    public static final StubEngine DEFAULT_FACTORY = new StubEngine(11);

    void initialize(Looper looper, MediaPlaylist mediaPlaylist);

    NoOpTracker createSession(EventDispatcher eventDispatcher, MediaPeriodInfo mediaPeriodInfo);

    int getSupportedFormat(MediaPeriodInfo mediaPeriodInfo);

    void prepare();

    TypedHolder createTracker(EventDispatcher eventDispatcher, MediaPeriodInfo mediaPeriodInfo);

    void release();
}
