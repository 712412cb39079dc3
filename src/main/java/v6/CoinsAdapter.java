/*
 * Feeds CoinRewardInfo rows to a list, filling each row's title, description and icon. The icon
 * key is the item's actionUrl: a drawable of that name in the app package is loaded by resource
 * id. Otherwise a URI is loaded through the fragment's ImageLoader. That URI is the AdManager's
 * stored value when the disk cache already holds that file; else it is the item's iconUrl, which
 * is then stored under the key.
 */
package v6;

import imaging.ImageLoader;

import loading.ImageRequest;

import imageloader.ImageLoaderConfig;

import ads.manager.PromoImageLoader;

import app.ads.rendering.TypedHolder;

import helpers.CustomFontHelper;

import com.jalvono.common.coins.CoinRewardInfo;
import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.R;

import ad.manager.AdManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CoinsAdapter extends BaseAdapter {

	public final CoinsOffersFragment fragment;
	public final Context context;
	public final ArrayList items;
	
	
	public CoinsAdapter(CoinsOffersFragment fragment, Context context, ArrayList items) {
		super();
		this.fragment = fragment;
		this.items = items;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused when offered, so each field is rewritten below.
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(this.context).inflate(R.layout.coins_offer_item, null);
		}
		
		TextView title = (TextView) view.findViewById(R.id.coins_offer_title_tv);
		TextView shortDescription = (TextView) view.findViewById(R.id.coins_offer_short_description_tv);
		ImageView icon = (ImageView) view.findViewById(R.id.coins_offer_icon_iv);
		
		CoinRewardInfo info = (CoinRewardInfo) this.items.get(position);
		title.setText(info.title);
		shortDescription.setText(info.description);
		String iconUrl = info.actionUrl;
		
		
        GameApplication application = (GameApplication) this.fragment.getData().gameState;
		AdManager config = this.fragment.getData().adManager;
		
    	if(iconUrl!=null) {
		    // A result of 0 sends the icon down the URI path.
		    int iconResId = CustomFontHelper.getResourceId(this.context.getApplicationContext(), "drawable",
						iconUrl, application.idSource.getPackageId(), true);
		    if(iconResId == 0) {
		    	String urlHash = config.getStoredResource(iconUrl);
		    	cached: {
		    		if (urlHash != null) {
		    			ImageLoader imageLoader = this.fragment.imageLoader;
		    			// Any failure here, including a loader without configuration, falls
		    			// through to the item's iconUrl.
		    			try {
		    				ImageLoaderConfig loaderConfig = (ImageLoaderConfig) ((PromoImageLoader) imageLoader.mainLoader).config;
		    				if (loaderConfig == null) {
		    					throw new IllegalStateException("ImageLoader must be init with configuration before using");
		    				}
		    				if (loaderConfig.diskCache.getFile(urlHash).isFile()) {
		    					// The stored value stays as the URI when its file is already on
		    					// disk.
		    					break cached;
		    				}
		    			} catch (Exception e) {
		    			}
		    		}
		    		// not cached on disk yet: use the remote icon and remember it
		    		urlHash = info.iconUrl;
		    		config.storeResource(iconUrl, urlHash);
		    	}
		    	// Load failures are ignored, leaving the row without a new icon.
		    	try {
					ImageRequest request = new ImageRequest();
					request.uri = urlHash;
					request.sourceType = ImageRequest.SOURCE_URI;
					TypedHolder holder = new TypedHolder(18,false);
					holder.target = icon;
					this.fragment.imageLoader.load(request, holder);
				} catch (Exception e) {
				}
		    } else {
		    	ImageRequest request = new ImageRequest();
				request.resId = iconResId;
				request.sourceType = ImageRequest.SOURCE_RESOURCE;
				TypedHolder holder = new TypedHolder(18,false);
				holder.target = icon;
				this.fragment.imageLoader.load(request, holder);
		    }
    	} else {
    		// Clears any icon left on a recycled row.
    		icon.setImageDrawable(null);
    	}
		
		return view;
	}
	
}
