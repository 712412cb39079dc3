/*
 * Handles the negative button of the self-promo dialog by running the presenter's cancel callback,
 * the same one DialogCancelListener mode 0 runs. The mode only chooses between two identical
 * branches.
 */
package ads.manager;

import android.content.DialogInterface;

public final class PromoDismissListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final SelfPromoDialogPresenter presenter;

    public PromoDismissListener(SelfPromoDialogPresenter selfPromoDialogPresenter, int i8) {
        this.mode = i8;
        this.presenter = selfPromoDialogPresenter;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i8) {
        int i10 = this.mode;
        SelfPromoDialogPresenter selfPromoDialogPresenter = this.presenter;
        switch (i10) {
            case 0:
                // With a null callback, the button press just closes the dialog.
                Runnable runnable = selfPromoDialogPresenter.cancelCallback;
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            default:
                Runnable runnable2 = selfPromoDialogPresenter.cancelCallback;
                if (runnable2 != null) {
                    runnable2.run();
                    return;
                }
                return;
        }
    }
}
