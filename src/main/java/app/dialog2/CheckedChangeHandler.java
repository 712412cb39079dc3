package app.dialog2;

import android.widget.RadioGroup;

/**
 * Mode radio of the postpone dialog: the six reasons can be ticked only for "won't play"; "later"
 * greys them out. The choice itself is stored by the positive button.
 */
public final class CheckedChangeHandler implements RadioGroup.OnCheckedChangeListener {
    public final FilterDialog dialog;
    public final int kind;

    public CheckedChangeHandler(FilterDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        boolean enabled = checkedId == dialog.wontPlayButton.getId();
        dialog.option1.setEnabled(enabled);
        dialog.option2.setEnabled(enabled);
        dialog.option3.setEnabled(enabled);
        dialog.option4.setEnabled(enabled);
        dialog.option5.setEnabled(enabled);
        dialog.option6.setEnabled(enabled);
    }
}
