/*
 * A preference screen fragment that binds to the game and to its host's result handler. getData
 * caches the game on first call, taking it from a DataProvider context or else from
 * GameController.instance. When the view is created, the host must supply the game and a
 * ResultHandler unless both were set beforehand. The fragment then registers itself with that
 * handler as a task before the preference layout is inflated.
 */
package com.jalvono.ftdunlim.template;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvono.ftdunlim.GameController;

import androidx.preference.PreferenceFragmentCompat;

public abstract class BaseGameFragment<G extends AdTemplate> extends PreferenceFragmentCompat implements DataProvider, TimedTask {
    public AdTemplate game;
    public ResultHandler listener;

    // вспомогательные методы

    /**
     * Возвращает игру: из контекста-{@link DataProvider}, иначе {@link GameController#instance}.
     */
    @Override
    public final AdTemplate getData() {
        // Lookup runs only while nothing is cached, and failures are swallowed, so the result can
        // still be null.
        if (game == null) {
            try {
                Context context = getContext();
                if (context instanceof DataProvider) game = ((DataProvider) context).getData();
            } catch (Exception e0) {}
            if (game == null) try { game = GameController.instance; } catch (Exception e) {}
        }
        return game;
    }

    // методы для MainActivity

    private View onCreateView_default(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        // Unlike getData there is no GameController.instance fallback here; a host that is not a
        // DataProvider throws.
        if (game == null) {
            if (context instanceof DataProvider) { game = ((DataProvider) context).getData(); }
            else { throw new RuntimeException(context.toString() + " must be MainActivity"); }
        }


        // Determine callback target
        final ResultHandler target;
        // A listener assigned before view creation takes priority over the host context; otherwise
        // the context is cached as the listener.
        if (listener != null) {
            target = listener;
        } else {
            if (context instanceof ResultHandler) {
                listener = (ResultHandler) context;
                target = listener;
            } else throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        // Register this fragment as task
        target.addTask(BaseGameFragment.this);

        // Inflate the actual view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * All view creation goes through the private default path, so the task is registered on each
     * view creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return onCreateView_default(inflater, container, savedInstanceState); }
}
