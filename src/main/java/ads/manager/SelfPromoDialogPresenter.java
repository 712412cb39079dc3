/*
 * Shows a self-promotion dialog built from an ad part that the ad manager picks. requestPart picks
 * a part, stores the OK and cancel callbacks, and, when the part is a self-promo dialog, posts
 * SelfPromoShowTask to the UI thread. showDialog builds an AlertDialog whose buttons and cancel
 * path run those callbacks through PromoConfirmListener, PromoDismissListener and
 * DialogCancelListener. The icon comes from a bundled drawable or, when none matches, from the
 * presenter's own image loader, which checks the disk cache and otherwise builds and stores a
 * resource request URL. setResourceResolver must be called before showDialog, because every text
 * is localized through the resolver.
 */
package ads.manager;

import imaging.ImageLoader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import ad.manager.AdManager;
import ad.manager.ReadyCallback;

import ads.PromoPlacement;

import urls.RequestFactory;

import strings.StringSource;

import servers.ServerSelector;

import com.jalvono.common.advar.data.AdPart;
import com.jalvono.common.advar.data.AdSelfPromoDialogPart;
import com.jalvono.ftdunlim.AdConfig2;
import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.MarkerInterface;
import com.jalvono.ftdunlim.R;
import com.jalvono.ftdunlim.template.FTDLikeMainActivity;

import app.ftdunlim.dispatch.DispatchTask;

import codec.ColorConverter;

import imageloader.BitmapLoadCallback;
import imageloader.Builder;
import imageloader.ImageLoaderConfig;

import ads.host.RewardedHost;

import helpers.CustomFontHelper;

public final class SelfPromoDialogPresenter implements ReadyCallback, RewardedHost {
    /**
     * Static, so every presenter in the process shares it; each uncached icon request takes the
     * current value and then increments it.
     */
    public static long requestCounter;
    public final PromoPlacement adConfig;
    public Activity activity;
    public final AdManager adContext;
    public final DispatchTask userStore;
    public Runnable okCallback;
    public final PromoImageLoader imageLoader;
    /**
     * Display options for icon loads: cached in memory, decoded as RGB_565, and copied from the
     * configured builder.
     */
    public final BitmapLoadCallback imageOptions;
    public StringSource resourceResolver;
    public final MarkerInterface appHost;

    public SelfPromoDialogPresenter(PromoPlacement promoPlacement, Activity activity, AdManager adManager, MarkerInterface markerInterface, DispatchTask dispatchTask) {
        this.adConfig = promoPlacement;
        this.activity = activity;
        this.adContext = adManager;
        this.appHost = markerInterface;
        this.userStore = dispatchTask;
        BitmapLoadCallback optionsBuilder = new BitmapLoadCallback();
        optionsBuilder.cacheInMemory = true;
        optionsBuilder.setPreferredConfig(Bitmap.Config.RGB_565);
        this.imageOptions = new BitmapLoadCallback(optionsBuilder);
        // Icons are capped at 72 by 72 through the loader config; init must run before any load,
        // and showDialog throws IllegalStateException internally if the config is null.
        Builder builder = new Builder(activity.getApplicationContext());
        builder.maxWidth = 72;
        builder.maxHeight = 72;
        ImageLoaderConfig loaderConfig = builder.build();
        this.imageLoader = new PromoImageLoader();
        imageLoader.init(loaderConfig);
    }

    /**
     * Set together with okCallback in requestPart, and read by both the negative button and the
     * cancel listener.
     */
    public Runnable cancelCallback;

    @Override
    public final void onReady(AdManager context) {
    }

    @Override
    public final void setResourceResolver(StringSource resolver) {
        this.resourceResolver = resolver;
    }

    public final void showDialog(AdSelfPromoDialogPart adPart) {
        String packageId = adPart.getPackageId();
        // Without a package id, no dialog is shown and no callback runs.
        if (packageId == null) return;

        String storeId = adPart.getStoreId();
        int rewardAmount = adPart.getReward();
        AdManager adManager = this.adContext;
        if (rewardAmount > 0) {
            ((GameApplication) ((GameController) ((FTDLikeMainActivity) adManager.activity).game).gameState).activeGameConfig.getClass();
        }

        String resolvedIcon = this.resourceResolver.localize(adPart.getIcon());
        Context appContext = this.activity.getApplicationContext();
        String packageName = ((FTDLikeMainActivity) adManager.activity).getPackageId();
        // A result of 0 selects the branch that shows the dialog first and loads its icon
        // afterwards.
        int resourceId = CustomFontHelper.getResourceId(appContext, "drawable", resolvedIcon, packageName, true);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        Dialog dialog;

        if (resourceId == 0) {
            // No bundled drawable: show the dialog, then load its icon through the image loader
            String nameLoc = this.resourceResolver.localize(adPart.getNameLoc());
            String title = this.resourceResolver.localize(adPart.getTitleNR());
            String body = this.resourceResolver.localize(adPart.getBodyNR());

            // show() returns the dialog already on screen, so the icon is added later by the load
            // callback.
            dialog = builder.setTitle(title).setMessage(body)
                    .setNegativeButton(this.activity.getString(R.string.cancel_diag_btn), new PromoDismissListener(this, 0))
                    .setPositiveButton(this.activity.getString(R.string.ok_diag_btn), new PromoConfirmListener(this, packageId, nameLoc, title, storeId, 0))
                    .show();

            String iconName = this.resourceResolver.localize(adPart.getIcon());
            // With no localized icon name, the dialog stays without an icon.
            if (iconName != null) {
                String imageUrl = this.adContext.getStoredResource(iconName);
                ImageLoader loader = this.imageLoader;
                boolean fileExists = false;
                // A stored URL counts only if the loader has a config and the disk cache holds a
                // regular file for it; any exception leaves fileExists false and forces a new
                // request.
                if (imageUrl != null) {
                    try {
                        ImageLoaderConfig config = (ImageLoaderConfig) loader.config;
                        if (config == null) throw new IllegalStateException("ImageLoader must be init with configuration before using");
                        File cachedFile = config.diskCache.getFile(imageUrl);
                        if (cachedFile.isFile()) {
                            fileExists = true;
                        }
                    } catch (Exception e) {
                    }
                }
                if (!fileExists) {
                    // Not cached: build a new resource request and remember it for this icon
                    String localPackage = ((FTDLikeMainActivity) this.adContext.activity).getPackageId();
                    String encodedPackage = ColorConverter.packageSegment(localPackage);
                    // For example, a package segment xyz and an icon name promo give
                    // resource/xyz?resId=promo.
                    String rawUrl = "resource/" + encodedPackage + "?resId=" + iconName;
                    ((AdConfig2) this.appHost).getClass();
                    ServerSelector deviceData = this.adContext.deviceDataManager;
                    AdManager adManager2 = this.adContext;
                    long counter = requestCounter;
                    requestCounter = counter + 1;
                    // The counter is reported before the request is built, so the first request
                    // reports 0 and leaves requestCounter at 1.
                    adManager2.reportRequest(counter);
                    imageUrl = RequestFactory.createRequest("", rawUrl, deviceData);
                    // The new URL is stored under the icon name, so a later showDialog finds it
                    // through getStoredResource.
                    this.adContext.storeResource(iconName, imageUrl);
                }
                try {
                    // renderConfig carries the presenter, dialog and builder to the load callback.
                    // DialogCancelListener mode 1 reads the presenter back from it.
                    PromoIconListener renderConfig = new PromoIconListener(this, dialog, builder);
                    // Load errors are swallowed, and the dialog stays open without an icon.
                    loader.loadImage(imageUrl, this.imageOptions, renderConfig);
                } catch (Exception e) {
                }
            }
        } else {
            // Use local image
            String nameLoc = this.resourceResolver.localize(adPart.getNameLoc());
            String title = this.resourceResolver.localize(adPart.getTitleNR());
            String body = this.resourceResolver.localize(adPart.getBodyNR());

            dialog = builder.setIcon(resourceId).setTitle(title).setMessage(body)
                    .setNegativeButton(this.activity.getString(R.string.cancel_diag_btn), new PromoDismissListener(this, 1))
                    .setPositiveButton(this.activity.getString(R.string.ok_diag_btn), new PromoConfirmListener(this, packageId, nameLoc, title, storeId, 1))
                    .show();
        }

        // Touching outside the dialog does not cancel it, but the back key still can, and that
        // runs the cancel callback through DialogCancelListener mode 0.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogCancelListener(this, 0));
    }

    public final AdPart requestPart(Runnable runnable, Runnable runnable2) {
        PromoPlacement promoPlacement = this.adConfig;
        AdManager adManager = this.adContext;
        AdPart part = adManager.pickAdPart(promoPlacement, null, 2, false, 1.0f, 1.0f, null, null);
        // The callbacks are stored on every call, even when this part is not shown, so a later
        // dialog uses the latest pair.
        this.okCallback = runnable;
        this.cancelCallback = runnable2;
        // Only a part whose type ordinal is 1 and that is an AdSelfPromoDialogPart is shown; the
        // part is returned in either case.
        if (part.getAdType().ordinal() == 1 && (part instanceof AdSelfPromoDialogPart)) {
            this.activity.runOnUiThread(new SelfPromoShowTask((AdSelfPromoDialogPart) part, this));
        }
        return part;
    }
}
