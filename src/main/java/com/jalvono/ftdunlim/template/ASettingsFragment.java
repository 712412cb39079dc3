/*
 * Provides a base preference-screen fragment that obtains a game object of type G and a listener
 * from its hosting context. getGame resolves the game lazily, first from a context implementing C
 * and then from the static field k.q. onCreateView requires the context to implement both C and B,
 * stores them, and notifies the listener before the preference views are built.
 */
package com.jalvono.ftdunlim.template;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragmentCompat;

import c.l.c.a.A;
import c.l.c.a.B;
import c.l.c.a.C;
import c.l.c.a.e_2;
import c.l.c.k;

/**
 * Base settings fragment.
 * Activities that contain this fragment must implement the
 * {@link C} and {@link B} interfaces
 * to provide the game and handle interaction events.
 */
public abstract class ASettingsFragment<G extends e_2> extends PreferenceFragmentCompat implements C<G>, A {

    public static final boolean TRACE_EVENTS = false;

    public G game;
    /**
     * The lookup runs only while the field is null, so the first non-null result is cached.
     * Exceptions from either source are caught, so the result is null when neither yields a value.
     */
    @Override
    public G getGame(){
        if (this.game == null) {
            try {
                Context context = getContext();
                if (context instanceof C) {
                    this.game = ((C<G>) context).getGame();
                }
            }
            catch (Exception ex) {
            }
            if (this.game == null) {
                try {
                    this.game = (G) k.q;
                }
                catch (Exception ex) {
                }
            }
        }
        return this.game;
    }

    public B interactionListener;

    public B getInteractionListener(){
        return this.interactionListener;
    }

    /**
     * Casts the hosting activity directly, so this throws ClassCastException when the activity is
     * not a c.l.c.a.G and returns null while the fragment is detached.
     */
    public c.l.c.a.G getPurchaseDialogCaller(){
        return (c.l.c.a.G)this.getActivity();
    }

    public ASettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = this.getContext();

        // Unlike getGame, there is no k.q fallback here: a context that is not a C makes view
        // creation fail.
        if (this.game == null) {
            if (context instanceof C) {
                this.game = ((C<G>)context).getGame();
            } else {
                throw new RuntimeException(context.toString()
                        + " must be MainActivity");
            }
        }

        // Both branches call onFragmentCreateView with false, so the host is notified on every
        // view creation, including when the listener is already stored.
        if (this.interactionListener == null) {
            if (context instanceof B) {
                this.interactionListener = (B) context;
                this.interactionListener.onFragmentCreateView(this, false);
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }
        else
        {
            this.interactionListener.onFragmentCreateView(this, false);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
