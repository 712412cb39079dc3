/*
 * Shows coin-reward offers for other packages. onActivityCreated creates the ImageLoader and wires
 * item clicks. onResume rebuilds the item list each time the screen returns and hands it to a new
 * CoinsAdapter, and onDestroyView destroys the loaders. Offers come from the ad block for the
 * coins-for-apps placement. Each AdSelfPromoListPart is kept only when its package is neither in
 * the application's id set nor already tracked by the coin data, and when its location rule allows
 * the current language.
 */
package v6;

import imaging.ImageLoader;

import ads.manager.PromoImageLoader;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvono.common.advar.data.AdBlock;
import com.jalvono.common.advar.data.AdPart;
import com.jalvono.common.advar.data.AdPartLoc;
import com.jalvono.common.advar.data.AdSelfPromoDialogPart;
import com.jalvono.common.advar.data.AdSelfPromoListPart;
import com.jalvono.common.coins.CoinRewardInfo;
import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.MainActivity;
import com.jalvono.ftdunlim.R;
import com.jalvono.ftdunlim.template.BaseTemplateFragment;
import com.jalvono.ftdunlim.template.FTDLikeMainActivity;

import ad.manager.AdManager;
import ads.AdFormat;
import ads.PackageIdProvider;
import ads.PromoPlacement;

import codec.ColorConverter;

import lang.Language;

import urls.RequestFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CoinsOffersFragment extends BaseTemplateFragment<GameController, MainActivity> {
	public ImageLoader imageLoader;

	public ListView listView;
	public ArrayList items;
	
	@Override
	public int getState() {
		return R.id.screen_coins_offers;
	}

	@Override
	public void run() {
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here and used by CoinsAdapter rows; its loaders are destroyed in onDestroyView.
        // The loader takes the default configuration (null), as the app keeps no loader settings of its own.
        imageLoader = new ImageLoader(getContext().getApplicationContext(), null);
        this.listView = (ListView)this.findView(R.id.coins_offers_offer_lv);
        this.listView.setOnItemClickListener(new ItemClickAction(this,1));
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_coins_offers, container, false);
    }

	@Override
    public void onDestroyView() {
        // Any exception, such as from a loader that was never created, is ignored so teardown
        // continues.
        super.onDestroyView();
        try {
        	ImageLoader loader = imageLoader;
        	((PromoImageLoader) loader.mainLoader).destroy();
        	((PromoImageLoader) loader.secondLoader).destroy();
        	((PromoImageLoader) loader.thirdLoader).destroy();
        } catch (Exception e) {
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// A failed report is ignored so the list is still built.
			this.getData().coins.reportRewardedApps();
		} catch (Exception e) {
		}

		// Clears old rows before a fresh adapter is set.
		this.listView.removeAllViewsInLayout();
		ListView listView = this.listView;
		Context context = this.getContext();
		
		GameApplication application = (GameApplication) this.getData().gameState;
		AdManager adManager = this.getData().adManager;
		// Packages in this set are skipped as offers.
		Set spi = application.getIdSetCopy();
		ArrayList items = new ArrayList();
		AdBlock ab = adManager.getAdVarData().getAdBlock(PromoPlacement.COINS_FOR_APPS_LIST);
		if(ab!=null) {
			// The resolved language supplies both the localized texts and the code checked by the
			// location rule.
			Language ian = application.stringProvider.resolveLanguage((HashMap) ((GameApplication) application.stringProvider.gameState).settingsSync.fallbackLanguages);
			for(AdPart part : ab.getParts()) {
				// Other part kinds are skipped.
				if(part instanceof AdSelfPromoListPart) {
					AdSelfPromoListPart part2 = (AdSelfPromoListPart)part;
					String pn = part2.getPackageId();
					part2.getStoreId();
					if(spi.contains(pn)) {
						continue;
					} else {
						if(this.getData().coins.isTracked(pn)) {
							continue;
						}
					}
					// Location rule: type in keeps the offer only when the lowercase language code
					// is listed, and type out drops it when listed; other types keep it. An
					// exception while checking leaves it kept.
					boolean ok = true;
					AdPartLoc pl = part.getLoc();
					if(pl!=null) {
						try {
							if(pl.getLocType().equalsIgnoreCase("in")) {
								if(!pl.getLocs().contains(ian.code.toLowerCase())) {
									ok = false;
								}
							} else {
								if(pl.getLocType().equalsIgnoreCase("out")) {
									if(pl.getLocs().contains(ian.code.toLowerCase())) {
										ok = false;
									}
								}					
							}				
						} catch (Exception e) {
						}
					}
					if(ok) {
						String iconUrl = null;
						String iconUrlHashKey = null;
						if(part2.getIcon()==null) {
							// take the icon of the first dialog promo for the same package
							Map<String,AdBlock> abs = adManager.getAdVarData().getBlocks();
							// The labeled break stops both loops at the first match in the blocks
							// map's iteration order; with no match the icon key stays null.
							search:
							for(String key : abs.keySet()) {
								AdBlock ab2 = abs.get(key);
								if(ab2.getTypeE()==AdFormat.DIALOG) {
									List<AdPart> parts2 = ab2.getParts();
									for(AdPart part3 : parts2) {
										if(part3
										   instanceof
										   AdSelfPromoDialogPart) {
											AdSelfPromoDialogPart part4 = (AdSelfPromoDialogPart)part3;
											if(part4.getPackageId().equals(pn)) {
												iconUrlHashKey = application.stringProvider.localize(ian,part4.getIcon());
												break search;
											}
										}
									}
								}
							}
						} else {
							iconUrlHashKey = application.stringProvider.localize(ian,part2.getIcon());
						}
						if(iconUrlHashKey!=null) {
							// Example: key ic gives resource/, then the package segment, then
							// ?resId=ic, which is passed to buildResourceUrl with the device info.
							iconUrl = "resource" + "/" + ColorConverter.toPathSegment(((FTDLikeMainActivity)adManager.activity).getPackageId()) + "?" + "resId" + "=" + iconUrlHashKey;
							iconUrl = RequestFactory.buildResourceUrl("", iconUrl,adManager.deviceInfo);
						}
						String title = application.stringProvider.localize(ian,part2.getTitleLoc()); 
						String descr = application.stringProvider.localize(ian,part2.getBodyLoc()); 
						int reward = part2.getReward();
						CoinRewardInfo info = new CoinRewardInfo();
						info.packageName = pn;
						info.rewardAmount = reward;
						info.title = title;
						info.description = descr;
						info.iconUrl = iconUrl;
						// CoinsAdapter reads actionUrl as the icon key and iconUrl as the remote
						// fallback, so both are set even though the key is not a URL.
						info.actionUrl = iconUrlHashKey;
						items.add(info);
					}
				}
			}
		}
		// The same list object backs this field and the adapter.
		this.items = items;
		listView.setAdapter(new CoinsAdapter(this,context,items));
	}	
}
