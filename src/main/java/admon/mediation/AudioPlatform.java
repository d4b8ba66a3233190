package admon.mediation;

import org.jetbrains.annotations.NotNull;

/**
 * Two providers behind one interface, told apart by the oblatec and evtaVio prefixes. The factory
 * returns AdNetworkBridge.
 */
public interface AudioPlatform {
    boolean oblatecAdAvailable();

    boolean oblatecDestroyAd(boolean willSave);

    void oblatecForceCloseAd();

    void oblatecGrantConsent();

    void oblatecInitialize(@NotNull String clientId, int debugMode);

    void oblatecPauseAd();

    void oblatecResumeAd();

    void oblatecRevokeConsent();

    void oblatecShow();

    void oblatecUpdateVariant(int variant);

    void evtaVioForceCloseAd();

    void evtaVioInitialize(@NotNull String appId, boolean debug);

    void evtaVioPauseAd();

    void evtaVioResumeAd();

    boolean evtaVioShow(int variant);

    void evtaVioUpdateAvailability();
}
