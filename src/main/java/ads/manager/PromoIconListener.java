package ads.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import imaging.ImageLoadingListener;

/**
 * Puts the downloaded icon on a self-promo dialog that was shown without one: the dialog is shown
 * again from its builder with the icon (while the first is still showing), with the same buttons;
 * cancelling it reaches the presenter's cancelCallback (DialogCancelListener mode 1). A failed load
 * leaves the dialog without an icon.
 */
public final class PromoIconListener implements ImageLoadingListener {
    public final SelfPromoDialogPresenter presenter;
    public final Dialog dialog;
    public final AlertDialog.Builder builder;

    public PromoIconListener(SelfPromoDialogPresenter presenter, Dialog dialog, AlertDialog.Builder builder) {
        this.presenter = presenter;
        this.dialog = dialog;
        this.builder = builder;
    }

    @Override
    public void onLoadingComplete(Bitmap bitmap) {
        if (presenter.activity == null || presenter.activity.isFinishing() || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
            Dialog withIcon = builder.setIcon(new BitmapDrawable(presenter.activity.getResources(), bitmap)).show();
            withIcon.setCanceledOnTouchOutside(false);
            withIcon.setOnCancelListener(new DialogCancelListener(this, 1));
        } catch (Exception e) {
        }
    }

    @Override
    public void onLoadingFailed() {
    }
}
