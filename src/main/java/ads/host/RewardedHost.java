package ads.host;

import strings.StringSource;

/**
 * An ad object that shows texts or resources named by the ad config: it is given the resolver that
 * turns a localized map or a resource key into the string to show.
 */
public interface RewardedHost {
    void setResourceResolver(StringSource resolver);
}
