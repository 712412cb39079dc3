/*
 * Packs several unrelated callback interfaces into one class, with the int kind fixed at
 * construction selecting the behaviour of the methods that switch on it. getExtractorConstructor
 * looks up an extractor constructor by reflection, and returns the FLAC one only when its native
 * library reports itself available. invoke casts its argument and null-checks it. create pairs the
 * container's VersionEntry set with a lazily created, shared ActionDelegate. onApplyWindowInsets
 * stores the insets on a DrawerLayout and turns its drawing on or off, while apply, finish and the
 * static helpers only pass values through.
 */
package app.data.model;

import events.TimeSource;

import viewcompat.InsetsImpl;
import viewcompat.InsetsListener;
import viewcompat.InsetsSnapshot;

import android.app.ApplicationExitInfo;
import android.graphics.Insets;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.velvovik.adapters.exchange.rendering.sdk.deviceData.managers.a_2;

import com.yandex.div.core.Div2ImageStubProvider;
import com.yandex.div.core.DivPreloader;
import com.yandex.div.core.DivTooltipRestrictor;
import com.yandex.div.core.DivViewConfig;
import com.yandex.div.core.downloader.DivDownloader;

import extractors.ContainerExtractor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Set;

import mraid.bridge.ActionDelegate;
import mraid.bridge.ExecutorProvider;
import mraid.bridge.VersionEntry;

import components.ServiceFactory;
import tasks.TaskListener;

public final class MultiHandler implements TimeSource, Div2ImageStubProvider, DivPreloader.Callback, DivTooltipRestrictor, DivViewConfig, DivDownloader, ServiceFactory, InsetsListener, TaskListener {

    /**
     * Read only by getExtractorConstructor and invoke. Only 18 is special-cased in the former, and
     * in the latter every value reaches the same null check.
     */
    public final int kind;

    public MultiHandler(int value) {
        this.kind = value;
    }

    public static int getLeftInset(Insets insets) {
        return insets.left;
    }

    public static ApplicationExitInfo toExitInfo(Object obj) {
        return (ApplicationExitInfo) obj;
    }

    /**
     * Kind 18 returns the FLAC extractor's single-int constructor when FlacLibrary.isAvailable()
     * yields Boolean.TRUE, and null otherwise. Every other kind returns the no-argument MIDI
     * extractor constructor. A missing class or method surfaces as one of the declared reflection
     * exceptions rather than as null.
     */
    public Constructor getExtractorConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Constructor<? extends ContainerExtractor> constructor;
        Object obj;
        switch (this.kind) {
            case 18:
                constructor = null;
                // isAvailable is static, so it is invoked with a null receiver. A null or false
                // result falls through to returning null.
                if (Boolean.TRUE.equals(Class.forName("com.google.android.exoplayer2.ext.flac.FlacLibrary").getMethod("isAvailable", null).invoke(null, null))) {
                    return Class.forName("com.google.android.exoplayer2.ext.flac.FlacExtractor").asSubclass(ContainerExtractor.class).getConstructor(Integer.TYPE);
                }
                return constructor;
            default:
                constructor = null;
                obj = Class.forName("com.google.android.exoplayer2.decoder.midi.MidiExtractor").asSubclass(ContainerExtractor.class).getConstructor(null);
                constructor = (Constructor<? extends ContainerExtractor>) obj;
                return constructor;
        }
    }

    @Override
    public final Object apply(Object obj) {
        return obj;
    }

    @Override
    public void finish(boolean b) {
        DivPreloader.a(b);
    }

    @Override
    public void invoke(Object obj) {
        // A wrong argument type throws ClassCastException here, before the switch. A null argument
        // then throws NullPointerException from getClass() in every branch.
        ResultKind result = (ResultKind) obj;
        // Each event only requires a non-null listener.
        switch (this.kind) {
            case 0:
                result.getClass();
                break;
            case 1:
                result.getClass();
                break;
            case 2:
                result.getClass();
                break;
            case 3:
                result.getClass();
                break;
            case 4:
                result.getClass();
                break;
            case 5:
                result.getClass();
                break;
            case 6:
                result.getClass();
                break;
            case 7:
                result.getClass();
                break;
            case 8:
                result.getClass();
                break;
            default:
                result.getClass();
                break;
        }
    }

    @Override
    public Object create(a_2 container) {
        // The subscriber set is fetched from the container on every call, while the delegate is
        // created at most once and reused.
        Set subscribers = container.c0(VersionEntry.class);
        // Lazily create the shared delegate instance.
        ActionDelegate delegate = ActionDelegate.instance;
        // The unsynchronized read skips the lock once an instance exists. The second read inside
        // the lock stops two threads that both saw null from each storing their own delegate.
        if (delegate == null) {
            synchronized (ActionDelegate.class) {
                delegate = ActionDelegate.instance;
                if (delegate == null) {
                    delegate = new ActionDelegate(0);
                    ActionDelegate.instance = delegate;
                }
            }
        }
        return new ExecutorProvider(subscribers, delegate);
    }

    @Override
    public InsetsSnapshot onApplyWindowInsets(View view, InsetsSnapshot insets) {
        int[] drawerAttrs = DrawerLayout.G;
        DrawerLayout drawerLayout = (DrawerLayout) view;
        InsetsImpl impl = insets.impl;

        // Only a positive top system inset sets the flag: a top of 24 gives true, and a top of 0
        // gives false.
        boolean inset = impl.systemInsets().top > 0;
        drawerLayout.A = insets;
        drawerLayout.B = inset;

        // Drawing is switched off only when there is neither a top inset nor a background, so the
        // view keeps drawing whenever either one is present.
        drawerLayout.setWillNotDraw(!inset && drawerLayout.getBackground() == null);
        drawerLayout.requestLayout();
        return impl.toSnapshot();
    }
}
