package ads.manager;

import com.jalvono.common.advar.data.AdSelfPromoDialogPart;

/**
 * Shows the picked self-promo dialog on the UI thread. Every throwable from showing it is ignored.
 */
public final class SelfPromoShowTask implements Runnable {
    public final AdSelfPromoDialogPart part;
    public final SelfPromoDialogPresenter presenter;

    public SelfPromoShowTask(AdSelfPromoDialogPart part, SelfPromoDialogPresenter presenter) {
        this.part = part;
        this.presenter = presenter;
    }

    @Override
    public void run() {
        try {
            presenter.showDialog(part);
        } catch (Throwable e) {
        }
    }
}
