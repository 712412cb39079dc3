package app.ads.rendering;

/**
 * Holds one target for the code that made it; kind tells the users what the target is (18: the
 * ImageView an image request is shown in, 5: an image downloader, 13: the adapter told when the
 * ad consent flow closes, 10: the ad part of the banner shown, in value).
 */
public final class TypedHolder {
    public final int kind;
    public Object target;
    public Object value;

    public TypedHolder(int kind, boolean flag) {
        this.kind = kind;
    }

    public TypedHolder(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
