/*
 * Handles the positive button of the self-promo dialog. It reports the click, grants a reward for
 * the promoted package, opens the store page and then runs the presenter's OK callback. Both mode
 * values run the same steps. showDialog passes 0 for the dialog whose icon is loaded remotely and
 * 1 for the dialog with a bundled icon.
 */
package ads.manager;

import android.content.DialogInterface;

import ad.manager.AdManager;

import ads.AdFormat;
import ads.PromoPlacement;

import com.jalvono.ftdunlim.template.FTDLikeMainActivity;

public final class PromoConfirmListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final String nameLoc;
    public final SelfPromoDialogPresenter presenter;
    /**
     * packageId names the promoted app in the report and the reward, while storeId is what
     * openMarketPage receives.
     */
    public final String packageId;
    public final String storeId;
    public final String title;

    public PromoConfirmListener(SelfPromoDialogPresenter selfPromoDialogPresenter, String str, String str2, String str3, String str4, int i10) {
        this.mode = i10;
        this.presenter = selfPromoDialogPresenter;
        this.packageId = str;
        this.nameLoc = str2;
        this.title = str3;
        this.storeId = str4;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i8) {
        int i10 = this.mode;
        SelfPromoDialogPresenter selfPromoDialogPresenter = this.presenter;
        String str = this.packageId;
        switch (i10) {
            case 0:
                PromoPlacement promoPlacement = selfPromoDialogPresenter.adConfig;
                AdManager adManager = selfPromoDialogPresenter.adContext;
                try {
                    ((FTDLikeMainActivity) adManager.activity).reportSelfPromo(AdFormat.DIALOG, promoPlacement.code, str);
                } catch (Exception unused) {
                }
                // The reward is labelled with the localized name when there is one, otherwise with
                // the title.
                adManager.coinManager.grantReward(0, str, this.nameLoc != null ? this.nameLoc : this.title, promoPlacement.code);
                selfPromoDialogPresenter.userStore.openMarketPage(this.storeId);
                // The OK callback runs last, after the store page is requested; if requestPart
                // stored none, nothing more happens.
                Runnable runnable = selfPromoDialogPresenter.okCallback;
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            default:
                PromoPlacement promoPlacement2 = selfPromoDialogPresenter.adConfig;
                AdManager adManager2 = selfPromoDialogPresenter.adContext;
                try {
                    ((FTDLikeMainActivity) adManager2.activity).reportSelfPromo(AdFormat.DIALOG, promoPlacement2.code, str);
                } catch (Exception unused2) {
                }
                adManager2.coinManager.grantReward(0, str, this.nameLoc != null ? this.nameLoc : this.title, promoPlacement2.code);
                selfPromoDialogPresenter.userStore.openMarketPage(this.storeId);
                Runnable runnable2 = selfPromoDialogPresenter.okCallback;
                if (runnable2 != null) {
                    runnable2.run();
                    return;
                }
                return;
        }
    }
}
