/*
 * A Runnable and HTTP callback whose kind selects one deferred call, built from a target, a
 * payload and an int stored by whichever constructor was used. run dispatches on kind: it hands an
 * intent to a command handler, passes a view and state to a bottom sheet behaviour, posts a
 * foreground notification, applies a typeface, forwards a view with a timeout, hands off a
 * prepared request once, or relays a navigation event. The URL constructor builds kind 5, which
 * also acts as the HTTP callback. On failure it stores a rebuilt request in payload and
 * reschedules itself with a growing arg, and on a response it only logs.
 */
package app.ui.dispatch;

import httpclient.HttpCall;
import httpclient.HttpCallback;
import httpclient.HttpResponse;
import httpclient.MediaPayload;

import httpcall.HttpCallImpl;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.work.impl.foreground.SystemForegroundService;

import browser.SessionCallbackStub;

import com.velvovik.internal.consent.zm;
import com.velvovik.internal.services.h_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jalvono.ftdunlim.MathUtil;

import coordinator.ViewBehavior;

import java.io.IOException;

public final class DeferredAction implements Runnable, HttpCallback {

    public final int kind;
    /**
     * Cast in run to whatever type the kind expects, so a mismatched argument throws
     * ClassCastException only when run executes.
     */
    public final Object target;
    /**
     * payload and arg are mutable because kind 5 clears payload after handing it off, and the
     * failure handler replaces payload and multiplies arg.
     */
    public Object payload;
    public int arg;

    public DeferredAction(ViewBehavior EventListener, View view, int timeOutMs, int kind) {
        this.kind = kind;
        this.target = EventListener;
        this.payload = view;
        this.arg = timeOutMs;
    }

    public DeferredAction(Object target, int payload, Parcelable safeWrapParcelable, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = payload;
        this.payload = safeWrapParcelable;
    }

    public DeferredAction(Object payload, int delayMillis, int kind, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
        this.arg = delayMillis;
    }

    /**
     * arg starts at 2000; the failure handler passes it to its scheduler and then quadruples it.
     */
    public DeferredAction(String url) {
        this.kind = 5;
        MediaPayload payload = new MediaPayload();
        payload.setUrl(url);
        android.support.v4.media.session.b_2.l0(payload);
        this.payload = payload;
        this.target = h_2.b;
        this.arg = 2000;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CommandHandler handler = (CommandHandler) this.payload;
                Intent intent = (Intent) this.target;
                int startId = this.arg;

                handler.handle(startId, intent);
                break;
            case 1: {
                BottomSheetBehavior bottomSheetBehavior = ((BottomSheetBehavior) this.target);
                View foo = (View) this.payload;
                int targetState = this.arg;
                bottomSheetBehavior.l(foo, targetState, false);
            }
            break;
            case 2: {
                SystemForegroundService service = (SystemForegroundService) this.target;
                int notificationId = this.arg;
                Notification notification = (Notification) this.payload;
                service.f.notify(notificationId, notification);
            }
            break;
            case 3: {
                TextView textView = ((TextView) this.payload);
                Typeface typeface = (Typeface) this.target;
                int defaultStyle = this.arg;
                textView.setTypeface(typeface, defaultStyle);
            }
            break;
            case 4: {
                zm consent = ((zm) this.target);
                View view = (View) this.payload;
                int timeOutMillis = this.arg;

                consent.i(view, timeOutMillis, false);
            }
            break;
            case 5: {
                MediaPayload payload = (MediaPayload) this.payload;
                // Clearing payload before the hand-off means a repeated run does nothing until
                // onFailure stores a new payload.
                if (payload != null) {
                    this.payload = null;
                    android.support.v4.media.session.b_2.s0(payload, this,
                            (com.velvovik.mediation.b_2) this.target);
                }
            }
            break;
            default:
                SessionCallbackStub listener = (SessionCallbackStub) this.target;
                int navigationEvent = this.arg;
                Bundle extras = (Bundle) this.payload;

                listener.callback.onNavigationEvent(navigationEvent, extras);
                break;
        }
    }

    @Override
    public void onFailure(HttpCall call, IOException exception) {
        com.velvovik.mediation.b_2 adapter = (com.velvovik.mediation.b_2) this.target;

        // Logs only when the flag is set, adding the stack trace after the host of the failed
        // request.
        if (h_2.p) {
            String trace = ": " + Log.getStackTraceString(exception);
            String logTag = adapter.getLogTag();
            String message = "Http response error from " + ((HttpCallImpl) call).request.url.host;
            Log.println(2, "CAS.AI", logTag + ": " + message + trace);
        }

        // Retrying stops once arg leaves 1..150000. On the scheduled path, starting at 2000, the
        // values are 2000, 8000, 32000 and 128000, and the next value, 512000, ends retrying after
        // four reschedules.
        if (1 <= this.arg && this.arg <= 150000) {
            this.payload = ((HttpCallImpl) call).request.toBuilder();
            if (h_2.n.zz()) {
                // Schedule a retry; the delay grows fourfold after each attempt.
                com.velvovik.sdk.base.a_2.a.a(this.arg, this);
                this.arg *= 4;
            } else {
                // On this branch arg is left unchanged, so a later failure passes the range check
                // with the same value.
                h_2.n.c(this);
            }
        }
    }

    @Override
    public void onResponse(HttpCall call, HttpResponse response) {
        com.velvovik.mediation.b_2 adapter = (com.velvovik.mediation.b_2) this.target;
        // Logs only the status code and the request host, and only when the same flag as in
        // onFailure is set.
        if (h_2.p) {
            Log.println(2, "CAS.AI",
                    adapter.getLogTag() + ": "
                    + MathUtil.wrap(response.code, "Http response ", " from ")
                            .append(((HttpCallImpl) call).request.url.host).toString());
        }
    }

}
