package loading;

/**
 * One image to show: a bundled drawable (sourceType 1, resId) or an image address (sourceType 4,
 * uri).
 */
public final class ImageRequest {
    public static final int SOURCE_RESOURCE = 1;
    public static final int SOURCE_URI = 4;

    public String uri;
    public int resId;
    public int sourceType;
}
