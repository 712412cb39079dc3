/*
 * Runs one banner change for a BannerController, chosen by mode: 0 clears the shown banner, and
 * any other value picks a banner part and displays it. The picked part is kept in the controller's
 * bannerState value, which is how the clear path knows a banner is present.
 */
package ads.manager;

import ads.PromoPlacement;

import app.ads.rendering.TypedHolder;

import com.jalvono.common.advar.data.AdPart;
import com.jalvono.common.advar.data.AdSelfPromoBannerPart;

public final class BannerTask implements Runnable {
    // 0 - убрать баннер, иначе - показать баннер
    public final int mode;
    public final BannerController host;

    public BannerTask(BannerController controller, int mode) {
        this.mode = mode;
        this.host = controller;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
            {
                BannerController host = this.host;
                TypedHolder bannerState = host.bannerState;
                AdPart bannerAdPart = (AdPart) bannerState.value;
                // Clearing happens only when a part with a non-null ad type is recorded and a
                // container exists; otherwise nothing changes.
                if ((bannerAdPart) != null && (host.container != null) && (bannerAdPart.getAdType() != null)) {   // баннер есть

                    // очищаем контейнер
                    try {
                        host.container.removeAllViews();
                    } catch (Exception ex) {}

                    try {
                        ((AdPart) bannerState.value).getAdType().ordinal();
                        // Resetting the value makes a repeated clear a no-op.
                        bannerState.value = null;
                    } catch (Throwable ignored) {}
                }
                break;
            }
            default:
            {
                final BannerController controller = this.host;
                TypedHolder bannerData = controller.bannerState;
                if (controller.container != null) {
                    try {
                        AdIdLoader loader = controller.loader;
                        // Asks for a part for the default game banner placement. The value is
                        // stored before it is used, so a null part throws at getAdType and the
                        // catch leaves the container untouched with the state null.
                        AdPart bannerAdPart =
                                loader.pickAdPart(PromoPlacement.GAME_DEFAULT_BANNER, null, 1, true, 1.0F, 1.0F, null, null);
                        bannerData.value = bannerAdPart;
                        // Ordinal 0 shows the blank banner and 1 the self-promotion banner. Other
                        // types only read id and type and display nothing.
                        switch (bannerAdPart.getAdType().ordinal()) {
                            case 0:
                                controller.showBlankBanner();
                                break;
                            case 1:
                                controller.showSelfPromoBanner((AdSelfPromoBannerPart) bannerAdPart);
                                break;
                            default:
                                if (controller.container != null) {
                                    ((AdPart) bannerData.value).getId();
                                    ((AdPart) bannerData.value).getAdType().ordinal();
                                }
                        }
                    }
                    catch (Exception ignored) {}
                }
                break;
            }
        }
    }
}
