/*
 * Turns a click into a call to the static DivActionBinder.c, passing it the expression, binding
 * context, binder and action list captured at construction. The listener keeps no state beyond
 * these final fields, so the same inputs are forwarded on every click.
 */
package app.div.actions;

import android.view.View;

import com.yandex.div.core.view2.BindingContext;
import com.yandex.div.core.view2.divs.DivActionBinder;
import com.yandex.div.json.expressions.Expression;

import java.util.List;

public final class DivClickListener implements View.OnClickListener {

    public final Expression expression;
    public final BindingContext bindingContext;
    public final DivActionBinder actionBinder;

    public final View view;
    public final List actions;

    public DivClickListener(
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
    public void onClick(View view) {
        // this.view is the view captured at construction, and the parameter is the view Android
        // reports as clicked; both are passed on.
        DivActionBinder.c(expression, bindingContext, actionBinder, this.view, actions, view);
    }
}
