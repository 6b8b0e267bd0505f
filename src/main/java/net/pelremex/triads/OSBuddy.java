/*
 * Lists the services the game needs from its host platform: premium status, network proxy,
 * analytics, task runner and match storage, plus actions for the storefront, updater, password
 * reset and interstitials.
 */
package net.pelremex.triads;

import net.pelremex.gameframe.utils.BlockOrNotRunner;
import net.pelremex.triads.analytics.AnalyticsTracker;
import net.pelremex.triads.net.NetworkProxy;

public interface OSBuddy {


    boolean isPremiumVersion();
    NetworkProxy getNetworkProxy();
    AnalyticsTracker getAnalyticsTracker();
    BlockOrNotRunner getRunner();
    MatchStorageIO getMatchStorage();
    void openPremiumStorefront();
    void launchUpdater();
    void launchPasswordReset();
    void tryInterstitial();

}
