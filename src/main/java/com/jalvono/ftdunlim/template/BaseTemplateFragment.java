/*
 * Base fragment that binds itself to its host activity: on view creation it takes the ad template
 * from the host as a DataProvider and registers itself with the host as a ResultHandler through
 * addTask. getData returns that template, or the shared GameController instance before one is set.
 * onDetach drops the handler so the next view creation looks it up again.
 */
package com.jalvono.ftdunlim.template;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalvono.ftdunlim.GameController;

public abstract class BaseTemplateFragment<G extends AdTemplate, A extends FTDLikeMainActivity>
        extends Fragment
        implements DataProvider, TimedTask {
    public ResultHandler listener;
    public AdTemplate template;

    public final View findView(int id) {
        return this.getView().findViewById(id);
    }

    @Override
    public final G getData() {
        if (this.template == null) {
            try {
                return (G) GameController.instance;
            } catch (Exception e) {
            }
        }

        return (G) this.template;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = this.getContext();
        if (this.template == null) {
            if (!(context instanceof DataProvider)) {
                throw new RuntimeException(context.toString() + " must be MainActivity");
            }

            this.template = ((DataProvider) context).getData();
        }

        if (this.listener == null) {
            if (!(context instanceof ResultHandler)) {
                throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
            }

            this.listener = (ResultHandler) context;
            this.listener.addTask(this);
        } else {
            this.listener.addTask(this);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }
}
