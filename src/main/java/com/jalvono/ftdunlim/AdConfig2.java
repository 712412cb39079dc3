package com.jalvono.ftdunlim;

import java.util.ArrayList;

public final class AdConfig2 extends MilestoneConfig implements MarkerInterface {

  public static final String PACKAGE_NAME;
  /**
   * A single static list shared by every instance, filled once when the class loads.
   */
  public static final ArrayList providerOrder;

  public String adAppId;
  public String levelFilePrefix;
  public String bannerUnitId;
  public String interstitialUnitId;
  public String rewardUnitId;

  static {
    PACKAGE_NAME = "com.gia.iloveftd";
    providerOrder = new ArrayList();
    // Insertion order sets providerOrder, so the UNITY entry always comes before CAS.
    providerOrder.add(new androidx.core.util.Pair(ads.AdNetwork.UNITY, true));
    providerOrder.add(new androidx.core.util.Pair(ads.AdNetwork.CAS, true));
  }


}
