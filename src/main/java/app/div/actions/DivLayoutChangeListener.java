/*
 * Forwards each layout change of the observed view to the static DivBaseBinder.b. Along with the
 * new and old bounds it passes seven values captured at construction: the view, the binder, the
 * Div2View, the layout id, the variables holder, the binding context and the data tag. Those final
 * fields are its only state.
 */
package app.div.actions;

import android.view.View;

import com.yandex.div.core.view2.BindingContext;
import com.yandex.div.core.view2.Div2View;
import com.yandex.div.core.view2.divs.DivBaseBinder;
import com.yandex.div.core.view2.divs.DivLayoutProviderVariablesHolder;

public final class DivLayoutChangeListener implements View.OnLayoutChangeListener {

    public final View view;
    public final DivBaseBinder baseBinder;
    public final Div2View divView;
    public final String layoutId;
    public final DivLayoutProviderVariablesHolder variablesHolder;
    public final BindingContext bindingContext;
    public final String dataTag;

    public DivLayoutChangeListener(View view, DivBaseBinder baseBinder, Div2View divView, String layoutId, DivLayoutProviderVariablesHolder variablesHolder, BindingContext bindingContext, String dataTag) {
        this.view = view;
        this.baseBinder = baseBinder;
        this.divView = divView;
        this.layoutId = layoutId;
        this.variablesHolder = variablesHolder;
        this.bindingContext = bindingContext;
        this.dataTag = dataTag;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Nothing is filtered here: every callback is forwarded with both coordinate sets,
        // including passes where the old and new bounds are equal.
        DivBaseBinder.b(view, baseBinder, divView, layoutId, variablesHolder, bindingContext, dataTag, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }
}
