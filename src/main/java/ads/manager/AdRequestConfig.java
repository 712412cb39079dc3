package ads.manager;

/**
 * Immutable request options bound to the adapter that created them.
 */
public final class AdRequestConfig {
   public final boolean allowCache;
   public final CasAdapter source;
   public final boolean allowRetry;

   public AdRequestConfig(CasAdapter source, boolean allowRetry, boolean allowCache) {
      this.source = source;
      this.allowRetry = allowRetry;
      this.allowCache = allowCache;
   }
}
