package v6;

import android.view.View;
import android.widget.AdapterView;

import com.jalvono.common.coins.CoinRewardInfo;
import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.template.FTDLikeMainActivity;

import ad.manager.AdManager;
import ads.AdFormat;
import ads.PromoPlacement;

/**
 * A tap on a row of the coins-for-apps list: the click is reported as a self-promo click, the app
 * is tracked for its reward, and its store page is opened (as the self-promo dialog's OK button
 * does).
 */
public final class ItemClickAction implements AdapterView.OnItemClickListener {
    public final CoinsOffersFragment fragment;
    public final int kind;

    public ItemClickAction(CoinsOffersFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CoinRewardInfo info = (CoinRewardInfo) this.fragment.items.get(position);
        AdManager adManager = this.fragment.getData().adManager;
        String where = PromoPlacement.COINS_FOR_APPS_LIST.code;
        // A failed report does not stop the reward tracking or the store page.
        try {
            ((FTDLikeMainActivity) adManager.activity).reportSelfPromo(AdFormat.LIST, where, info.packageName);
        } catch (Exception ignored) {
        }
        adManager.coinManager.grantReward(info.rewardAmount, info.packageName, info.title, where);
        ((GameApplication) this.fragment.getData().gameState).secondaryQueue.openMarketPage(info.packageName);
    }
}
