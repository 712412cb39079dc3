/*
 * Subclass of ImageLoader that each presenter creates and initialises with its own config.
 */
package ads.manager;

import imaging.ImageLoader;

public final class PromoImageLoader extends ImageLoader {
}
