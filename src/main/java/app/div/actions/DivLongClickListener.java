/*
 * Turns a long click into a call to the static DivActionBinder.h, passing the captured expression,
 * binding context, binder, view and action list together with the pressed view.
 */
package app.div.actions;

import android.view.View;

import com.yandex.div.core.view2.BindingContext;
import com.yandex.div.core.view2.divs.DivActionBinder;
import com.yandex.div.json.expressions.Expression;

import java.util.List;

public final class DivLongClickListener implements View.OnLongClickListener {

    public final Expression expression;
    public final BindingContext bindingContext;
    public final DivActionBinder actionBinder;
    public final View view;
    public final List actions;

    public DivLongClickListener(
            View view,
            Expression expression,
            BindingContext bindingContext,
            DivActionBinder actionBinder,
            List actions
    ) {
        this.expression = expression;
        this.bindingContext = bindingContext;
        this.actionBinder = actionBinder;
        this.view = view;
        this.actions = actions;
    }

    @Override
    public boolean onLongClick(View view) {
        // The boolean from h is returned as is; under Android's contract, true marks the long
        // click as consumed.
        return DivActionBinder.h(expression, bindingContext, actionBinder, this.view, actions, view);
    }
}
