/*
 * Fills a banner container with either a built-in blank banner image or a self-promotion banner,
 * attaching ClickHandler modes 0 and 1 to open a link or record a self-promo tap. The
 * self-promotion image is looked up among the app's drawables first; otherwise it is fetched by
 * URL through the image loader, and the built URL is remembered in the ad manager's resource store
 * for reuse. The loader field supplies ad variant data, locale, package id and the request
 * reporter. listener must be set through setResourceResolver before loadBannerImage localizes a
 * name. View work sits inside catch-all blocks, so a failure leaves no banner instead of throwing.
 */
package ads.manager;

import com.jalvono.ftdunlim.R;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ad.manager.AdManager;
import ad.manager.ReadyCallback;
import app.ads.rendering.TypedHolder;
import app.ftdunlim.dispatch.DispatchTask;
import strings.StringSource;
import helpers.CustomFontHelper;
import imageloader.ImageLoaderConfig;
import imaging.ImageLoader;
import loading.ImageRequest;
import locale.LocaleProvider;
import urls.RequestFactory;
import ads.host.RewardedHost;
import codec.ColorConverter;
import servers.ServerSelector;

import com.jalvono.common.advar.data.AdSelfPromoBannerPart;
import com.jalvono.ftdunlim.AdConfig2;
import com.jalvono.ftdunlim.MarkerInterface;
import com.jalvono.ftdunlim.template.FTDLikeMainActivity;

public final class BannerController implements ReadyCallback, RewardedHost {
    /**
     * Acts as the AdManager for ad variant data, locale, stored resource URLs and request
     * reporting.
     */
    public AdIdLoader loader;
    // счётчик запросов ресурсов
    public static long nextResourceId;
    public ImageLoader imageLoader;
    public Activity activity;
    /**
     * Opens links and store pages for the click handlers.
     */
    public DispatchTask settings;
    public MarkerInterface appContext;
    public ViewGroup container;

    /**
     * Its value holds the AdPart currently picked for the banner; BannerTask writes and clears it.
     */
    public TypedHolder bannerState;
    public StringSource listener;

    /**
     * Does nothing without a container, or when the blank type is null or "none". "varrav" shows
     * one fixed image. "thank" picks the Russian image when the language code is "ru" and the
     * default one otherwise. Any other type adds nothing. Unlike the self-promo path, this one
     * does not clear the container first.
     */
    public void showBlankBanner() {
        AdManager adManager = this.loader;
        if (this.container != null) {
            try {
                String blankBannerType = adManager.getAdVarData().getBlankBannerType();
                String blankBannerUrl = adManager.getAdVarData().getBlankBannerUrl();
                if ((blankBannerType != null) && (!blankBannerType.equalsIgnoreCase("none"))) {
                    LocaleProvider localeProvider = adManager.adInfoHolder.localeProvider;
                    String langCode = localeProvider.getLanguage(true);
                    Integer imageResId = null;
                    if (blankBannerType.equalsIgnoreCase("varrav")) {
                        imageResId = R.drawable.blank_banner_varrav;
                    } else if (blankBannerType.equalsIgnoreCase("thank")) {
                        if ("ru".equalsIgnoreCase(langCode)) {
                            imageResId = R.drawable.blank_banner_thank_ru;
                        } else {
                            imageResId = R.drawable.blank_banner_thank;
                        }
                    }

                        if (imageResId != null) {
                            // -1 is MATCH_PARENT for both width and height.
                            LinearLayout.LayoutParams params =
                                    new LinearLayout.LayoutParams(-1, -1);
                            ImageView bannerImage = new ImageView(this.activity);
                            // Throws when bannerState is null, and the catch turns that into no
                            // banner.
                            this.bannerState.getClass();
                            bannerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            bannerImage.setImageResource(imageResId);
                            this.container.addView(bannerImage, params);
                            // The image is clickable only when a non-empty URL is configured.
                            if ((blankBannerUrl != null)) {
                                if (!blankBannerUrl.isEmpty()) {
                                    bannerImage.setOnClickListener(new ClickHandler(0, this, blankBannerUrl));
                                }
                            }
                        }
                    }
            } catch (Exception ignored) {
            }
        }
    }



    @Override
    public final void setResourceResolver(StringSource listener) {
        this.listener = listener;
    }

    @Override
    public final void onReady(AdManager adManager) {
    }

    /**
     * Показ баннера самопромо
     * @param part: баннер самопромо
     */
    public void showSelfPromoBanner(AdSelfPromoBannerPart part) {
        // The image load starts before the old views are removed, and the container is cleared
        // only after loadBannerImage returns normally.
        if (this.container != null) {
            try {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
                ImageView bannerImage = new ImageView(this.activity);
                this.bannerState.getClass();
                bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                this.loadBannerImage(part, bannerImage);
                this.container.removeAllViews();
                this.container.addView(bannerImage, params);
                bannerImage.setOnClickListener(new ClickHandler(1, this, part));
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Метод выбора нужной картинки
     * @param part: баннер самопромо
     * @param imageView: bannerImage
     */
    public void loadBannerImage(AdSelfPromoBannerPart part, ImageView imageView) {
        ImageLoader loader = this.imageLoader;
        AdManager manager = this.loader;
        String resource_id;

        // With PC banners enabled, the PC portrait name is preferred and the plain portrait name
        // is the fallback; otherwise the order is reversed. The chosen name is localized, and when
        // neither name is present nothing is loaded.
        if (manager.getAdVarData().usePcBanners()) {
            if (part.getPortPc() != null) {
                resource_id = this.listener.localize(part.getPortPc());
            } else if (part.getPort() != null) {
                resource_id = this.listener.localize(part.getPort());
            } else {
                resource_id = null;
            }
        } else if (part.getPort() != null) {
            resource_id = this.listener.localize(part.getPort());
        } else if (part.getPortPc() != null) {
            resource_id = this.listener.localize(part.getPortPc());
        } else {
            resource_id = null;
        }
        if (resource_id != null) {
            // ищем картинку среди локальных ресурсов
            int resourceId = CustomFontHelper.findResourceId(
                    this.activity.getApplicationContext(),
                    "drawable",
                    /* resource_name */ resource_id,
                    /* packageId */ ((FTDLikeMainActivity) manager.activity).getPackageId(),
                    true
            );

            // A result of 0 is treated as no bundled drawable, so the image comes from the
            // network.
            if (resourceId == 0) {
                // Returns the URL built for this name by an earlier call, or null.
                String absolute_file_name = manager.getStoredResource(resource_id);
                // Breaking out of this block skips building a new URL. That happens only when the
                // stored file exists in the disk cache; any error, including an unconfigured
                // loader, falls through to rebuild it.
                cached: {
                    // файл уже в кэше загрузчика - ссылку не формируем
                    if (absolute_file_name != null) {
                        try {
                            ImageLoaderConfig config = loader.mainLoader.config;
                            if (config == null) {
                                throw new IllegalStateException("ImageLoader must be init with configuration before using");
                            }
                            if (config.diskCache.getFile(absolute_file_name).isFile()) {
                                break cached;
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    // The path "resource/<encoded package id>?resId=<name>" is made absolute by
                    // buildResourceUrl with the device's server selector, then stored under the
                    // name so later calls reuse it.
                    String resource_info = "resource/" + ColorConverter.encode(((FTDLikeMainActivity) manager.activity).getPackageId());
                    resource_info += "?resId=" + resource_id;
                    ((AdConfig2) this.appContext).getClass();
                    ServerSelector deviceInfo = manager.deviceInfo;
                    manager.reportRequest(nextResourceId++);
                    absolute_file_name = RequestFactory.buildResourceUrl("", resource_info, deviceInfo);
                    manager.storeResource(resource_id, absolute_file_name);
                }

                try {
                    ImageRequest request = new ImageRequest();
                    request.uri = absolute_file_name;
                    request.sourceType = ImageRequest.SOURCE_URI;
                    // The holder carries the ImageView as the load's target. Load errors on this
                    // network path are swallowed, while the bundled-resource path below has no
                    // catch.
                    TypedHolder aux = new TypedHolder(18, false);
                    aux.target = imageView;
                    loader.load(request, aux);
                } catch (Exception ignored) {
                }
            } else {
                ImageRequest request = new ImageRequest();
                request.resId = resourceId;
                request.sourceType = ImageRequest.SOURCE_RESOURCE;
                TypedHolder aux = new TypedHolder(18, false);
                aux.target = imageView;
                loader.load(request, aux);
            }
        }
    }
}
