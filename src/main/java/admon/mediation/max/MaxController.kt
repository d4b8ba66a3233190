/*
 * Connects one ad mediation SDK platform to the app's MediationAdapter interface. Work is split
 * across four format controllers (banner, interstitial, rewarded video and app open), and their
 * name-to-unit maps are merged into one view. Startup runs in two steps: mediationInitialize sets
 * consent and starts the platform, then the platform's onInitialized callback registers the
 * configured ad unit IDs and initializes the controllers. Only after that does it set the
 * initialized flag that every show and availability method checks. SDK callbacks first send
 * tracking, then route to controllers by two numbers: the type an ad unit ID was loaded under, and
 * the interpreted type it was shown as. Interstitial, rewarded and app open slots draw on
 * revenue-ordered candidate lists that can mix formats, and the show methods stamp the chosen unit
 * with the type it is shown as.
 */
package admon.mediation.max

import ad.max.MaxBannerAdUnit
import ad.max.MaxBannerController
import ads.FeatureEligibilityProvider
import ads.MediationAdapter
import ads.AdTrackingState
import ads.adunit.AdLoadRecord
import ads.adunit.MaxRewardedVideos
import ads.interstitial.InterstitialRouter
import admon.mediation.AdmonMediation
import admon.mediation.MaxPlatform
import admon.mediation.MaxPlatformFactory
import app.util2.AdmonAdUtils
import app.util2.DeviceMemory
import app.util2.Logger2
import app.util2.TaskScheduler
import bidding.amazon.AmazonFeatureFlags
import features.MaxFeatureController
import mediation.max.appopen.AppOpenAdUnit
import mediation.max.appopen.AppOpenController

// Mediation ad types: 1 - interstitial, 2 - banner, 3 - rewarded video, 4 - app open
class MaxController : MediationAdapter {

    /**
     * Platform wrapper from the factory. Consent, the user identifier, startup with optional ad
     * unit IDs and the mediation debugger all go through it.
     */
    val maxPlatform: MaxPlatform = MaxPlatformFactory.getMaxPlatform()

    /**
     * Local feature flags that are read throughout this class. itCachingV3 drives interstitial
     * candidate mixing and reloads, surfacingAppOpen drives app open ordering and eligibility, and
     * ixteLin chooses the ad unit IDs passed at startup. It is separate from
     * AdmonMediation.getInstance().featureController, which is the one that receives the lifecycle
     * events.
     */
    private val featureController: MaxFeatureController = MaxFeatureController()

    /**
     * Each format controller is built with this adapter. They hold the ad units per placement
     * name, and this class reaches them through the name maps, getAdUnitForAdUnitId and
     * getNameForAdUnitId.
     */
    private val bannerController: MaxBannerController = MaxBannerController(this)

    private val interstitialController: InterstitialRouter = InterstitialRouter(this)

    private val rewardedVideoController: MaxRewardedVideos = MaxRewardedVideos(this)

    private val appOpenController: AppOpenController = AppOpenController(this)

    /**
     * Amazon eligibility flags. checkAndInitNetworks initializes them, and maxAdmon callers read
     * them through maxAmazon.
     */
    private val amazonController: AmazonFeatureFlags = AmazonFeatureFlags()

    /**
     * Set once platform.initialize has been called, so later calls to mediationInitialize return
     * at once. Because it is set after that call returns, an exception thrown from initialize
     * leaves it false.
     */
    private var mediationInitialized: Boolean = false

    /**
     * Set at the end of onInitialized, after ad units are registered and initialized. Until then
     * the show and availability methods return early: showBanner returns true and the others
     * return false.
     */
    private var initialized: Boolean = false

    /**
     * Remembers the last banner request from showBanner or hideBanner. showBannerIfRequested
     * replays a pending show after initialization and on resume, because showBanner called before
     * initialization only records the request.
     */
    private var bannerRequested: Boolean = false

    /**
     * Reloads cheap loaded interstitials and, when enabled, VIDEO_1 and VIDEO_2. Names are sorted
     * by stored revenue in ascending order, so the cheapest units are checked first. At most
     * reloadAdUnitCount units listed in reloadAdUnits are evaluated, and each evaluated unit is
     * tracked as ad_destroy with status success (reloaded) or fail (kept).
     */
    fun checkAndReload() {
        Logger2.d("Mediation: Max:", "MaxController: MaxMultipleInterstitials: checkAndReload")
        if (featureController.itCachingV3.isFeatureEnabled) {
            val reloadAdUnits = featureController.itCachingV3.reloadAdUnits
            var adUnitsToReload = featureController.itCachingV3.reloadAdUnitCount
            // A zero budget or an empty reload list skips the whole pass. A negative budget still
            // enters the loop, but it breaks after handling the first name.
            if (adUnitsToReload.toInt() != 0 && reloadAdUnits.isNotEmpty()) {
                val reloadCPMIt = featureController.itCachingV3.getReloadCpmThresholdForIt()
                val reloadCPMRv = featureController.itCachingV3.getReloadCpmThresholdForRv()
                val nameToAdUnitMap = getNameToAdUnitMap()
                val nameToAdUnitMapKeys = nameToAdUnitMap.keys.toMutableList()
                // Sorts in ascending order of raw revenue. Names with no ad unit count as 0.0, so
                // they come before any name with positive revenue. Each getAdUnitForName call
                // rebuilds the merged map.
                nameToAdUnitMapKeys.sortWith { one: String, two: String ->
                    val oneAd = getAdUnitForName(one)
                    val oneCPM = oneAd?.revenue ?: 0.0
                    val twoAd = getAdUnitForName(two)
                    val twoCPM = twoAd?.revenue ?: 0.0
                    oneCPM.compareTo(twoCPM)
                }
                for (name in nameToAdUnitMapKeys) {
                    if (reloadAdUnits.contains(name)) {
                        val adUnit = getAdUnitForName(name)
                        // Missing or unloaded units are skipped without using up the reload
                        // budget.
                        if (null == adUnit || false == adUnit.loaded) {
                            continue
                        }
                        if (true == name.contains("INTERSTITIAL", true)) {
                            Logger2.d("Mediation: Max:", "MaxController: MaxMultipleInterstitials: checkAndReload: name - " + name + " cpm - " + (adUnit.revenue * 1000) + " threshold - " + reloadCPMIt)
                            val cpm = adUnit.revenue * 1000
                            val status = if (cpm < reloadCPMIt) {
                                interstitialController.reload(adUnit.name)
                                "success"
                            } else {
                                "fail"
                            }
                            // The budget drops for every evaluated unit, whether or not it was
                            // reloaded. With a budget of 2, only the two cheapest eligible units
                            // are examined, even if neither of them is reloaded.
                            adUnitsToReload--
                            val metaData = "$cpm@$reloadCPMIt"
                            val adUnitData = adUnit.adUnitId + "@" + adUnit.name
                            AdmonMediation.getInstance().mediation.trackAd("multiple_interstitials", "ad_destroy", status, "", metaData, adUnitData)
                        } else if (("VIDEO_1" == name || "VIDEO_2" == name) && featureController.itCachingV3.isRewardedVideoInclusionEnabled) {
                            Logger2.d("Mediation: Max:", "MaxController: MaxMultipleInterstitials: checkAndReload: name - " + name + " cpm - " + (adUnit.revenue * 1000) + " threshold - " + reloadCPMRv)
                            val cpm = adUnit.revenue * 1000
                            val status = if (cpm < reloadCPMRv) {
                                rewardedVideoController.reload(adUnit.name)
                                "success"
                            } else {
                                "fail"
                            }
                            adUnitsToReload--
                            val metaData = "$cpm@$reloadCPMRv"
                            val adUnitData = adUnit.adUnitId + "@" + adUnit.name
                            AdmonMediation.getInstance().mediation.trackAd("multiple_interstitials", "ad_destroy", status, "", metaData, adUnitData)
                        }
                    }

                    // This check runs after every name, including names that are not in
                    // reloadAdUnits.
                    if (adUnitsToReload <= 0) {
                        break
                    }
                }
            }
        }
    }

    /**
     * When the ixteLin feature is off, every ad unit ID is accepted; otherwise the feature makes
     * the decision.
     */
    fun checkAndVerifyAdUnit(adUnitId: String): Boolean {
        if (featureController.ixteLin.isFeatureEnabled()) {
            return featureController.ixteLin.checkAndVerifyAdUnit(adUnitId)
        }
        return true
    }

    /**
     * The banner, interstitial and rewarded controllers always initialize. The app open controller
     * initializes only when app open ads are eligible in this session. onInitialized calls this
     * after updateAdUnits has registered the configured IDs.
     */
    fun checkAndInitAdUnits() {
        Logger2.d("Mediation: Max:", "MaxController: checkAndInitAdUnits")
        // banner
        bannerController.initialize()

        // interstitial
        interstitialController.initialize()

        // rv
        rewardedVideoController.initialize()

        // app open
        if (featureController.surfacingAppOpen.isAppOpenAdsEligibleInTheSession()) {
            appOpenController.initialize()
        }
    }

    /**
     * Any one of banner, interstitial or rewarded eligibility is enough to initialize Amazon. This
     * runs from onInitialized, before ad units are registered.
     */
    fun checkAndInitNetworks() {
        Logger2.d("Mediation: Max:", "MaxController: checkAndInitNetworks")

        // Amazon
        if (amazonController.isBannerEligible || amazonController.isInterstitialEligible || amazonController.isRewardedVideoEligible) {
            amazonController.initialize()
        }

    }

    /**
     * Initializes only the local feature controller. It does not start the platform;
     * mediationInitialize does that.
     */
    override fun featureInitialize() {
        Logger2.d("Mediation: Max:", "MaxController: featureInitialize")
        featureController.initialize()
    }

    /**
     * Builds the candidates for an app open slot. APP_OPEN is always included. The interstitial
     * controller's app open names (nulls dropped) and RV_BACKFILL are added when either the IT
     * compare switch or canShowITOrVIAsAppOpen is on. Only the compare switch reorders the list;
     * otherwise APP_OPEN stays first.
     */
    fun getAppOpenPlacementNames(): List<String> {
        val placementNames: MutableList<String> = mutableListOf("APP_OPEN")
        if (featureController.surfacingAppOpen.getAppOpenITCompareSwitch() || featureController.surfacingAppOpen.canShowITOrVIAsAppOpen()) {
            placementNames.addAll(interstitialController.getAppOpenPlacementNames().filterNotNull())
            placementNames.add("RV_BACKFILL")
        }

        if (featureController.surfacingAppOpen.getAppOpenITCompareSwitch()) {
            // Sorts in descending order of revenue, scaling only INTERSTITIAL and RV_BACKFILL by
            // the app open IT multiplier. For example, APP_OPEN at 0.004 against INTERSTITIAL at
            // 0.003 with multiplier 1.5 gives 0.0045 for INTERSTITIAL, so INTERSTITIAL comes
            // first. Names with no unit count as 0.0.
            placementNames.sortWith { one: String, two: String ->
                val oneAd = getAdUnitForName(one)
                var oneCPM = oneAd?.revenue ?: 0.0
                if (one == "INTERSTITIAL" || one == "RV_BACKFILL") {
                    oneCPM *= featureController.surfacingAppOpen.getAppOpenITMultiplier()
                }

                val twoAd = getAdUnitForName(two)
                var twoCPM = twoAd?.revenue ?: 0.0
                if (two == "INTERSTITIAL" || two == "RV_BACKFILL") {
                    twoCPM *= featureController.surfacingAppOpen.getAppOpenITMultiplier()
                }

                twoCPM.compareTo(oneCPM)
            }
        }

        // This loop only logs. Names with no ad unit are skipped here, but they stay in the
        // returned list.
        for (value in placementNames) {
            val adUnit = getAdUnitForName(value) ?: continue

            Logger2.d("Mediation: Max:", "MaxController: getAppOpenPlacementNames -> " + adUnit.name + " : " + adUnit.revenue)
        }

        return placementNames
    }

    /**
     * Returns the first non-null match, searching rewarded, then interstitial, banner and app
     * open. It returns null when no controller knows the ID, and every SDK callback below then
     * logs and returns early.
     */
    override fun getAdUnitForAdUnitId(adUnitId: String): AdTrackingState? {
        var adUnit = rewardedVideoController.getAdUnitForAdUnitId(adUnitId)
        if (adUnit == null) {
            adUnit = interstitialController.getAdUnitForAdUnitId(adUnitId)
        }
        if (adUnit == null) {
            adUnit = bannerController.getAdUnitForAdUnitId(adUnitId)
        }
        if (adUnit == null) {
            adUnit = appOpenController.getAdUnitForAdUnitId(adUnitId)
        }
        return adUnit
    }

    /**
     * Looks the name up in a freshly merged map, so each call sees the controllers' current units.
     */
    fun getAdUnitForName(placementName: String): AdTrackingState? {
        return getNameToAdUnitMap()[placementName]
    }

    override fun getFeatureControllerInstance(): FeatureEligibilityProvider {
        return featureController
    }

    fun getInterstitialAdTypeLoadedCount(): Int {
        return interstitialController.getLoadedAdUnitCount()
    }

    fun getInterstitialAdTypeMaxLoadedCpm(): Double {
        return interstitialController.getMaxLoadedCpmCount()
    }

    override fun getInterstitialAdTypeNames(): List<String> {
        return interstitialController.getInterstitialPlacementNames()
    }

    /**
     * Builds the interstitial slot candidates. Without itCachingV3 this is simply the interstitial
     * controller's own list in its own order. With itCachingV3, rewarded units may join: VIDEO_1
     * and VIDEO_2 are added outright, unless minFloorSwitchForRv is on and no interstitial is
     * loaded, in which case each one must pass the CPM floor. RV_BACKFILL joins when backfill
     * inclusion is on, and the whole list is then sorted.
     */
    override fun getInterstitialPlacementNames(): List<String> {
        val placementNames: MutableList<String> = interstitialController.getInterstitialPlacementNames().toMutableList()

        if (featureController.itCachingV3.isFeatureEnabled) {
            if (featureController.itCachingV3.isRewardedVideoInclusionEnabled) {
                // Example of the floor check: VIDEO_1 revenue 0.0015 gives CPM 1.5, and with
                // multiplier 0.8 that is 1.2, which passes a floor of 1.0. With no bucket data the
                // floor is 0.0, so even a missing unit (CPM 0.0) is added.
                if (featureController.itCachingV3.minFloorSwitchForRv && interstitialController.getLoadedAdUnitCount() == 0) {
                    val adLoadedBucketData = featureController.itCachingV3.getAdLoadedBucketData()
                    val cpmFloor = adLoadedBucketData?.cpmFloor?.toDouble() ?: 0.0

                    val rv1CPM = getAdUnitForName("VIDEO_1")?.revenue?.times(1000) ?: 0.0
                    if (rv1CPM * featureController.itCachingV3.rewardedVideoInclusionMultipliers >= cpmFloor) {
                        placementNames.add("VIDEO_1")
                    }

                    val rv2CPM = getAdUnitForName("VIDEO_2")?.revenue?.times(1000) ?: 0.0
                    if (rv2CPM * featureController.itCachingV3.rewardedVideoInclusionMultipliers >= cpmFloor) {
                        placementNames.add("VIDEO_2")
                    }
                } else {
                    placementNames.addAll(listOf("VIDEO_1", "VIDEO_2"))
                }
            }

            if (featureController.itCachingV3.isRewardedVideoBackfillInclusionEnabled) {
                placementNames.add("RV_BACKFILL")
            }

            // Sorts in descending order of raw revenue. VIDEO_1 and VIDEO_2 are scaled by the
            // inclusion multiplier so that rewarded units compete on weighted value; RV_BACKFILL
            // is not scaled, and missing units count as 0.0. The floor check above uses CPM and
            // this sort uses revenue, but both apply the same multiplier.
            placementNames.sortWith { one: String, two: String ->
                val oneAd = getAdUnitForName(one)
                var oneCPM = oneAd?.revenue ?: 0.0
                if (one == "VIDEO_1" || one == "VIDEO_2") {
                    oneCPM *= featureController.itCachingV3.rewardedVideoInclusionMultipliers
                }

                val twoAd = getAdUnitForName(two)
                var twoCPM = twoAd?.revenue ?: 0.0
                if (two == "VIDEO_1" || two == "VIDEO_2") {
                    twoCPM *= featureController.itCachingV3.rewardedVideoInclusionMultipliers
                }

                twoCPM.compareTo(oneCPM)
            }
        }

        for (value in placementNames) {
            val adUnit = getAdUnitForName(value) ?: continue

            Logger2.d("Mediation: Max:", "MaxController: getInterstitialPlacementNames -> " + adUnit.name + " : " + adUnit.revenue)
        }

        return placementNames
    }

    val maxAmazon: AmazonFeatureFlags
        get() = amazonController

    val maxFeatureControllerInstance: MaxFeatureController
        get() = featureController

    /**
     * Fixed names of the two rewarded units. The ad-type show and availability methods use these
     * names, so they never mix in other formats.
     */
    override fun getRewardedVideoAdTypeNames(): List<String> {
        return listOf("VIDEO_1", "VIDEO_2")
    }

    /**
     * Builds the rewarded slot candidates. VIDEO_1, VIDEO_2 and RV_BACKFILL are always present, in
     * that order. When the global RV caching feature is on, the interstitial controller's rewarded
     * names (nulls dropped) are appended and the list is sorted by raw revenue, highest first,
     * with no multipliers.
     */
    override fun getRewardedVideoPlacementNames(): List<String> {
        val placementNames = mutableListOf("VIDEO_1", "VIDEO_2", "RV_BACKFILL")
        if (AdmonMediation.getInstance().featureController.getRvCaching().isFeatureEnabled()) {
            placementNames.addAll(interstitialController.getRewardedVideoPlacementNames().filterNotNull())
            if (placementNames.size > 1) {
                placementNames.sortWith { one: String, two: String -> compareValues(getAdUnitForName(two)?.revenue ?: 0.0, getAdUnitForName(one)?.revenue ?: 0.0) }
            }
        }

        for (value in placementNames) {
            val adUnit = getAdUnitForName(value) ?: continue

            Logger2.d("Mediation: Max:", "MaxController: getRewardedVideoPlacementNames -> " + adUnit.name + " : " + adUnit.revenue)
        }

        return placementNames
    }

    /**
     * Tracks the requested consent, applies it on the platform, then tracks what the platform
     * reports back. This records both the request and the resulting SDK state.
     */
    override fun grantConsent() {
        Logger2.d("Mediation: Max:", "MaxController: grantConsent")
        AdmonMediation.getInstance().mediation.trackConsent("max_mediation", "true", "", "", "", "")
        maxPlatform.grantConsent()
        AdmonMediation.getInstance().mediation.trackConsentSdk("max_mediation", maxPlatform.hasUserConsent().toString(), "", "", "", "")
    }

    /**
     * Clears the pending request even before initialization, so a later showBannerIfRequested will
     * not show the banner. Returns false until initialized.
     */
    override fun hideBanner(): Boolean {
        bannerRequested = false
        if (!initialized) {
            return false
        }

        Logger2.d("Mediation: Max:", "MaxController: hideBanner")
        return bannerController.hide()
    }

    /**
     * Maps an interpreted ad type to the name passed to the revenue listener. An unknown type is
     * logged and gives an empty string.
     */
    private fun getAdTypeName(adType: Int): String {
        when (adType) {
            4 -> {
                return "APP_OPEN"
            }
            2 -> {
                return "BANNER"
            }
            1 -> {
                return "INTERSTITIAL"
            }
            3 -> {
                return "REWARDED"
            }
            else -> {
                Logger2.e("Mediation: Max:", "MaxController: mediation ad name not found for mediation ad type")
            }
        }

        return ""
    }

    /// Suffix appended to the network field of the ILRD tracking
    fun getTrackingSuffix(adUnit: AdTrackingState): String {
        // The suffix depends only on the loaded (mediation) type, the shown (interpreted) type and
        // the RV_BACKFILL name. For example, an RV_BACKFILL unit loaded as interstitial and shown
        // as rewarded gets no suffix, while the same unit shown as interstitial gets .inter. Any
        // rewarded-loaded unit shown as interstitial also gets .inter.
        val mediationAdType = adUnit.mediationAdType
        val interpretedAdType = adUnit.interpretedAdType
        if (mediationAdType == 1 && interpretedAdType == 4) {
            // If ad loaded in interstitial mediation ad type but shown as app open
            return ".app_open"
        } else if (mediationAdType == 1 && interpretedAdType == 3 && adUnit.name != "RV_BACKFILL") {
            // If ad loaded in interstitial mediation ad type (not RV backfill) but shown as rewarded video
            return ".w2e"
        } else if (mediationAdType == 1 && interpretedAdType == 1 && adUnit.name == "RV_BACKFILL") {
            // If RV backfill ad loaded in interstitial mediation ad type is shown as interstitial
            return ".inter"
        } else if (mediationAdType == 3 && interpretedAdType == 1) {
            // If ad loaded in rewarded video mediation ad type but shown as interstitial
            return ".inter"
        }

        // Nothing to append otherwise
        return ""
    }

    /**
     * Checks only the interstitial controller's own placements, in its order, and returns true at
     * the first available one. It never considers rewarded units.
     */
    override fun isInterstitialAdTypeAvailable(): Boolean {
        if (!initialized) {
            return false
        }

        Logger2.d("Mediation: Max:", "MaxController: isInterstitialAdTypeAvailable")
        for (adUnitName in getInterstitialAdTypeNames()) {
            if (interstitialController.isAvailable(adUnitName)) {
                return true
            }
        }
        return false
    }

    /**
     * Walks the mixed, sorted interstitial candidates and asks the controller that matches each
     * unit's loaded type. Names with no unit are skipped, and app open or banner units are logged
     * as not eligible. showInterstitialPlacement walks the same list.
     */
    override fun isInterstitialPlacementAvailable(): Boolean {
        if (!initialized) {
            return false
        }

        Logger2.d("Mediation: Max:", "MaxController: isInterstitialPlacementAvailable")
        for (adUnitName in getInterstitialPlacementNames()) {
            val adUnit = getAdUnitForName(adUnitName) ?: continue
            val mediationAdType = adUnit.mediationAdType
            if (mediationAdType == 1) {
                if (interstitialController.isAvailable(adUnitName)) {
                    return true
                }
            } else if (mediationAdType == 3) {
                if (rewardedVideoController.isAvailable(adUnitName)) {
                    return true
                }
            } else {
                Logger2.e("Mediation: Max:", "isInterstitialPlacementAvailable placement not eligible")
            }
        }
        return false
    }

    /**
     * Covers only full-screen formats; banners are not counted.
     */
    override fun isPlacementPlaying(): Boolean {
        return interstitialController.isPlacementPlaying || rewardedVideoController.isPlacementPlaying || appOpenController.isPlacementPlaying
    }

    override fun isRewardedVideoAdTypeAvailable(): Boolean {
        if (!initialized) {
            return false
        }

        Logger2.d("Mediation: Max:", "MaxController: isRewardedVideoAdTypeAvailable")
        for (adUnitName in getRewardedVideoAdTypeNames()) {
            if (rewardedVideoController.isAvailable(adUnitName)) {
                return true
            }
        }
        return false
    }

    /**
     * Same walk as isInterstitialPlacementAvailable, but over the rewarded candidate list.
     */
    override fun isRewardedVideoPlacementAvailable(): Boolean {
        if (!initialized) {
            return false
        }

        Logger2.d("Mediation: Max:", "MaxController: isRewardedVideoPlacementAvailable")
        for (adUnitName in getRewardedVideoPlacementNames()) {
            val adUnit = getAdUnitForName(adUnitName) ?: continue
            val mediationAdType = adUnit.mediationAdType
            if (mediationAdType == 1) {
                if (interstitialController.isAvailable(adUnitName)) {
                    return true
                }
            } else if (mediationAdType == 3) {
                if (rewardedVideoController.isAvailable(adUnitName)) {
                    return true
                }
            } else {
                Logger2.e("Mediation: Max:", "isRewardedVideoPlacementAvailable placement not eligible")
            }
        }
        return false
    }

    /**
     * Finds which controller holds the ID by asking each one for a placement name, in the order
     * banner, interstitial, rewarded, app open, and returns that controller's type number. It
     * returns -1 when none holds the ID, and the callers' when blocks then dispatch nothing. This
     * is the loaded type used for routing, which can differ from the unit's interpretedAdType.
     */
    fun getMediationAdType(adUnitId: String): Int {
        var adName = bannerController.getNameForAdUnitId(adUnitId)
        if (AdmonAdUtils.isValidString(adName)) {
            return 2
        }

        adName = interstitialController.getNameForAdUnitId(adUnitId)
        if (AdmonAdUtils.isValidString(adName)) {
            return 1
        }

        adName = rewardedVideoController.getNameForAdUnitId(adUnitId)
        if (AdmonAdUtils.isValidString(adName)) {
            return 3
        }

        adName = appOpenController.getNameForAdUnitId(adUnitId)
        if (AdmonAdUtils.isValidString(adName)) {
            return 4
        }

        Logger2.e("Mediation: Max:", "MaxController: adUnitId not found to be any mediation ad type")
        return -1
    }

    /**
     * Merges every controller's name-to-unit map into a new map. Because of the putAll order, on a
     * duplicate name app open wins over rewarded, rewarded over interstitial, and interstitial
     * over banner. Writing to the returned map does not change the controllers' maps;
     * updateNameToAdUnitMap does that.
     */
    private fun getNameToAdUnitMap(): HashMap<String, AdTrackingState?> {
        val adUnitMap: MutableMap<String, AdTrackingState?> = mutableMapOf()
        adUnitMap.putAll(bannerController.getNameToAdUnitMap())
        adUnitMap.putAll(interstitialController.nameToAdUnitMap)
        adUnitMap.putAll(rewardedVideoController.nameToAdUnitMap)
        adUnitMap.putAll(appOpenController.getNameToAdUnitMap())
        return HashMap(adUnitMap)
    }

    /**
     * Runs at most once per instance. Consent and the user identifier are set before the platform
     * starts, and init_start is tracked with the day's session number. With ixteLin on, only the
     * session's ad unit IDs are passed to the platform; otherwise it gets null. The platform's
     * onInitialized callback finishes setup.
     */
    override fun mediationInitialize(hasConsent: Boolean) {
        if (mediationInitialized) {
            return
        }

        Logger2.d("Mediation: Max:", "MaxController: mediationInitialize: hasConsent - $hasConsent")
        updateConsent(hasConsent)
        updateUserIdentifier("")

        AdmonMediation.getInstance().mediation.trackAd("", "init_start", "", "success", "", "" + AdmonMediation.getInstance().applicationData.sessionNumOfTheDay)

        if (featureController.ixteLin.isFeatureEnabled()) {
            val adUnitIds = featureController.ixteLin.getSessionAdUnitIds()
            Logger2.d("Mediation: Max:", "MaxController: mediationInitialize: IxteLin - $adUnitIds")
            maxPlatform.initialize(adUnitIds)
        } else {
            maxPlatform.initialize(null)
        }

        this.mediationInitialized = true

        // Sent after the flag is set, whether or not ixteLin is enabled.
        featureController.ixteLin.sendTracking()
    }

    /**
     * Replays a banner show that was recorded while the banner could not be shown.
     */
    private fun showBannerIfRequested() {
        if (bannerRequested) {
            showBanner()
        }
    }

    /**
     * Builds the multiple_interstitials view_cpm event. metaData starts as loaded@placementCount@,
     * and the shown unit is counted as loaded when it is an interstitial whose loaded flag is
     * already false. For example, 2 loaded units plus such a unit, out of 4 placements, gives
     * 3@4@. With itCachingV3 on, the two inclusion flags are appended, and cpmData joins the
     * interstitial per-unit data with VI-, RV1- and RV2- CPMs to six decimals (0.0 for missing
     * units).
     */
    private fun trackMultipleInterstitialsCpm(adUnit: AdTrackingState, maxAd: MaxAdInfo) {
        val loadedAd = interstitialController.getLoadedAdUnitCount()
        var loadedAds = if (!adUnit.loaded && adUnit.mediationAdType == 1) loadedAd + 1 else loadedAd
        var metaData = "" + loadedAds + "@" + interstitialController.getInterstitialPlacementNames().size + "@"
        val cpm = "" + maxAd.revenue
        var adUnitData = adUnit.adUnitId + "@" + adUnit.name
        val rvBackfillCpm = AdmonAdUtils.formatStringDouble(1000 * (getAdUnitForName("RV_BACKFILL")?.revenue ?: 0.0), "%.6f")
        val rvCpm1 = AdmonAdUtils.formatStringDouble(1000 * (getAdUnitForName("VIDEO_1")?.revenue ?: 0.0), "%.6f")
        val rvCpm2 = AdmonAdUtils.formatStringDouble(1000 * (getAdUnitForName("VIDEO_2")?.revenue ?: 0.0), "%.6f")
        var cpmData = ""
        if (featureController.itCachingV3.isFeatureEnabled) {
            metaData += "" + featureController.itCachingV3.isRewardedVideoBackfillInclusionEnabled + "@" + featureController.itCachingV3.isRewardedVideoInclusionEnabled
            cpmData = interstitialController.getCPMDataForAllAdUnits() + "@" + "VI-" + rvBackfillCpm + "@" + "RV1-" + rvCpm1 + "@" + "RV2-" + rvCpm2
        }
        AdmonMediation.getInstance().mediation.trackAd("multiple_interstitials", "view_cpm", metaData, cpmData, cpm, adUnitData)
    }

    /**
     * Tracks the click with adUnitData in the form
     * id@placement@waterfall@requestCount@gameViewRequestCount, where the waterfall is empty when
     * null. Each full-screen case sends the Logic call to the controller of the shown type and the
     * Properties call to the controller of the loaded type. For example, an interstitial shown as
     * app open gets appOpenController.onAdClickedLogic and
     * interstitialController.onAdClickedProperties. Banners go straight to the banner controller,
     * and -1 routes nowhere, though the global onAdClicked still runs.
     */
    fun onAdClicked(maxAd: MaxAdInfo) {
        var adUnit = getAdUnitForAdUnitId(maxAd.adUnitId)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxController: adUnit not present  in onAdDisplayFailed. AdUnitId - ${maxAd.adUnitId}")
            return
        }

        Logger2.d("Mediation: Max:", "MaxController: Ad clicked - ${adUnit.name}")

        val adUnitData: String = adUnit.adUnitId + "@" + maxAd.placement + "@" + (maxAd.waterfallName ?: "") + "@" + adUnit.requestCount + "@" + adUnit.gameViewRequestCount
        AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "click", "", maxAd.networkName, adUnitData)

        val interpretedAdType = adUnit.interpretedAdType // actual ad type that was shown
        val mediationAdType = getMediationAdType(maxAd.adUnitId) // what ad type was actually loaded
        when (mediationAdType) {
            4 -> {
                when (interpretedAdType) {
                    1 -> interstitialController.onAdClickedLogic(maxAd)
                    3 -> rewardedVideoController.onAdClickedLogic(maxAd)
                    else -> {
                        appOpenController.onAdClickedLogic(maxAd)
                    }
                }
                appOpenController.onAdClickedProperties(maxAd)
            }
            1 -> {
                // If loaded as interstitial but shown as app open
                when (interpretedAdType) {
                    4 -> appOpenController.onAdClickedLogic(maxAd)
                    3 -> rewardedVideoController.onAdClickedLogic(maxAd)
                    else -> {
                        // If loaded as interstitial and shown as interstitial
                        interstitialController.onAdClickedLogic(maxAd)
                    }
                }
                interstitialController.onAdClickedProperties(maxAd)
            }
            3 -> {
                // If loaded as rewarded video but shown as app open
                when (interpretedAdType) {
                    4 -> appOpenController.onAdClickedLogic(maxAd)
                    1 -> interstitialController.onAdClickedLogic(maxAd)
                    else -> {
                        // If loaded as rewarded video and as rewarded video
                        rewardedVideoController.onAdClickedLogic(maxAd)
                    }
                }
                rewardedVideoController.onAdClickedProperties(maxAd)
            }
            2 -> {
                bannerController.onAdClicked(maxAd)
            }
        }

        AdmonMediation.getInstance().featureController.onAdClicked(adUnit, 1)
    }

    /**
     * Expansion and collapse matter only for banners; other types are logged and otherwise
     * ignored. onAdExpanded follows the same rule.
     */
    fun onAdCollapsed(maxAd: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxController: Ad collapsed - ${maxAd.placement}")
        when (getMediationAdType(maxAd.adUnitId)) {
            2 -> {
                bannerController.onAdCollapsed(maxAd)
            }
        }
    }

    /**
     * Uses the same routing split as onAdClicked. The tracked delays are time since load, since
     * view and since game view request, joined with @. The error is trimmed before tracking, and
     * banners receive it untrimmed.
     */
    fun onAdDisplayFailed(maxAd: MaxAdInfo, maxError: String) {
        var adUnit = getAdUnitForAdUnitId(maxAd.adUnitId)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxController: adUnit not present  in onAdDisplayFailed. AdUnitId - ${maxAd.adUnitId}")
            return
        }

        Logger2.d("Mediation: Max:", "MaxController: Ad view failed - ${adUnit.name}")

        val delayData: String = "${adUnit.getAdTimeSinceLoad()}@${adUnit.getAdTimeSinceView()}@${adUnit.getAdTimeSinceGameViewRequest()}"
        val additionalData: String = "${maxAd.networkName}@${AdmonAdUtils.trimError(maxError)}"
        val adUnitData: String = adUnit.adUnitId + "@" + maxAd.placement + "@" + (maxAd.waterfallName ?: "") + "@" + adUnit.requestCount + "@" + adUnit.gameViewRequestCount
        AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "view_fail", delayData, additionalData, adUnitData)

        val interpretedAdType = adUnit.interpretedAdType // actual ad type that was shown
        val mediationAdType = getMediationAdType(maxAd.adUnitId) // what ad type was actually loaded
        when (mediationAdType) {
            4 -> {
                when (interpretedAdType) {
                    1 -> interstitialController.onAdDisplayFailedLogic(maxAd, maxError)
                    3 -> rewardedVideoController.onAdDisplayFailedLogic(maxAd, maxError)
                    else -> {
                        appOpenController.onAdDisplayFailedLogic(maxAd, maxError)
                    }
                }
                appOpenController.onAdDisplayFailedProperties(maxAd)
            }
            1 -> {
                // If loaded as interstitial but shown as app open
                when (interpretedAdType) {
                    4 -> appOpenController.onAdDisplayFailedLogic(maxAd, maxError)
                    3 -> rewardedVideoController.onAdDisplayFailedLogic(maxAd, maxError)
                    else -> {
                        // If loaded as interstitial and shown as interstitial
                        interstitialController.onAdDisplayFailedLogic(maxAd, maxError)
                    }
                }
                interstitialController.onAdDisplayFailedProperties(maxAd)
            }
            3 -> {
                // If loaded as rewarded video but shown as app open
                when (interpretedAdType) {
                    4 -> appOpenController.onAdDisplayFailedLogic(maxAd, maxError)
                    1 -> interstitialController.onAdDisplayFailedLogic(maxAd, maxError)

                    else -> {
                        // If loaded as rewarded video and as rewarded video
                        rewardedVideoController.onAdDisplayFailedLogic(maxAd, maxError)
                    }
                }
                rewardedVideoController.onAdDisplayFailedProperties(maxAd)
            }
            2 -> {
                bannerController.onAdDisplayFailed(maxAd, maxError)
            }
        }
    }

    /**
     * Uses the same routing split as onAdClicked, and additionalData is network@CPM. Sound start
     * tracking fires only for ads loaded as interstitial or rewarded, labelled with the shown
     * type, so ads loaded as app open report no sound. The global feature controller is notified
     * last, after the controllers.
     */
    fun onAdDisplayed(maxAd: MaxAdInfo) {
        val adUnit = getAdUnitForAdUnitId(maxAd.adUnitId)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxController: adUnit not present  in onAdDisplayed. AdUnitId - ${maxAd.adUnitId}")
            return
        }

        Logger2.d("Mediation: Max:", "MaxController: Ad view - " + adUnit.name)

        val delayData: String = "${adUnit.getAdTimeSinceLoad()}@${adUnit.getAdTimeSinceView()}@${adUnit.getAdTimeSinceGameViewRequest()}"
        val additionalData: String = maxAd.networkName + "@" + maxAd.revenue * 1000
        val adUnitData: String = adUnit.adUnitId + "@" + maxAd.placement + "@" + (maxAd.waterfallName ?: "") + "@" + adUnit.requestCount + "@" + adUnit.gameViewRequestCount
        AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "view", delayData, additionalData, adUnitData)

        val mediationAdType = getMediationAdType(maxAd.adUnitId) // what ad type was actually loaded
        val interpretedAdType = adUnit.interpretedAdType
        when (mediationAdType) {
            4 -> {
                when (interpretedAdType) {
                    1 -> interstitialController.onAdDisplayedLogic(maxAd)
                    3 -> rewardedVideoController.onAdDisplayedLogic(maxAd)
                    else -> {
                        appOpenController.onAdDisplayedLogic(maxAd)
                    }
                }
                appOpenController.onAdDisplayedProperties(maxAd)
            }
            1 -> {
                // If loaded as interstitial but shown as app open
                when (interpretedAdType) {
                    4 -> appOpenController.onAdDisplayedLogic(maxAd)
                    3 -> rewardedVideoController.onAdDisplayedLogic(maxAd)
                    else -> {
                        // If loaded as interstitial and shown as interstitial
                        interstitialController.onAdDisplayedLogic(maxAd)
                    }
                }
                interstitialController.onAdDisplayedProperties(maxAd)
            }
            3 -> {
                // If loaded as rewarded video but shown as app open
                when (interpretedAdType) {
                    4 -> appOpenController.onAdDisplayedLogic(maxAd)
                    1 -> interstitialController.onAdDisplayedLogic(maxAd)
                    else -> {
                        // If loaded as rewarded video and as rewarded video
                        rewardedVideoController.onAdDisplayedLogic(maxAd)
                    }
                }
                rewardedVideoController.onAdDisplayedProperties(maxAd)
            }
        }

        if (mediationAdType == 1 || mediationAdType == 3) {
            val adType = AdmonAdUtils.getTrackAdType(adUnit.interpretedAdType)
            AdmonMediation.getInstance().featureController.soundTracking.sendTracking(adType, "start")
        }

        AdmonMediation.getInstance().featureController.onAdDisplayed(adUnit)
    }

    fun onAdExpanded(maxAd: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxController: Ad expanded - ${maxAd.placement}")
        when (getMediationAdType(maxAd.adUnitId)) {
            2 -> {
                bannerController.onAdExpanded(maxAd)
            }
        }
    }

    /**
     * Tracks the close and sound end (loaded types 1 and 3 only) before routing, so sound end
     * comes before controller handling. When an app open or interstitial load is shown as
     * rewarded, the reward is granted here, before the hidden logic. Rewarded-loaded units get
     * their reward through onUserRewarded instead.
     */
    fun onAdHidden(maxAd: MaxAdInfo) {
        val adUnit = getAdUnitForAdUnitId(maxAd.adUnitId)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxController: adUnit not present  in onAdHidden. AdUnitId - ${maxAd.adUnitId}")
            return
        }

        Logger2.d("Mediation: Max:", "MaxController: Ad hidden - " + adUnit.name)

        val adUnitData: String = adUnit.adUnitId + "@" + maxAd.placement + "@" + (maxAd.waterfallName ?: "") + "@" + adUnit.requestCount + "@" + adUnit.gameViewRequestCount
        AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "close", "", maxAd.networkName, adUnitData)

        val mediationAdType = getMediationAdType(maxAd.adUnitId)
        if (mediationAdType == 1 || mediationAdType == 3) {
            val adType = AdmonAdUtils.getTrackAdType(adUnit.interpretedAdType)
            AdmonMediation.getInstance().featureController.soundTracking.sendTracking(adType, "end")
        }

        val interpretedAdType = adUnit.interpretedAdType
        when (mediationAdType) {
            4 -> {
                when (interpretedAdType) {
                    1 -> interstitialController.onAdHiddenLogic(maxAd)
                    3 -> {
                        // Shown as rewarded video: the reward is granted when the ad is hidden
                        rewardedVideoController.onUserRewardedLogic(maxAd)
                        rewardedVideoController.onAdHiddenLogic(maxAd)
                    }
                    else -> {
                        appOpenController.onAdHiddenLogic(maxAd)
                    }
                }
                appOpenController.onAdHiddenProperties(maxAd)
            }
            1 -> {
                // If loaded as interstitial but shown as app open
                when (interpretedAdType) {
                    4 -> appOpenController.onAdHiddenLogic(maxAd)
                    3 -> {
                        // Shown as rewarded video: the reward is granted when the ad is hidden
                        rewardedVideoController.onUserRewardedLogic(maxAd)
                        rewardedVideoController.onAdHiddenLogic(maxAd)
                    }
                    else -> {
                        // If loaded as interstitial and shown as interstitial
                        interstitialController.onAdHiddenLogic(maxAd)
                    }
                }
                interstitialController.onAdHiddenProperties(maxAd)
            }
            3 -> {
                // If loaded as rewarded video but shown as app open
                when (interpretedAdType) {
                    4 -> appOpenController.onAdHiddenLogic(maxAd)
                    1 -> interstitialController.onAdHiddenLogic(maxAd)
                    else -> {
                        // If loaded as rewarded video and as rewarded video
                        rewardedVideoController.onAdHiddenLogic(maxAd)
                    }
                }
                rewardedVideoController.onAdHiddenProperties(maxAd)
            }
        }

        AdmonMediation.getInstance().featureController.onAdHidden()
    }

    fun onAdLoadFailed(adUnitId: String, maxError: String, waterfallName: String?) {
        val adUnit = getAdUnitForAdUnitId(adUnitId)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxController: adUnit not present  in onAdLoadFailed. AdUnitId - $adUnitId")
            return
        }

        Logger2.d("Mediation: Max:", "MaxController: Ad load failed - ${adUnit.name} Error - $maxError")

        val delayData: String = "${adUnit.getAdTimeSinceRequest()}@${adUnit.getAdTimeSinceLoad()}"
        val additionalData: String = AdmonAdUtils.trimError(maxError)
        val adUnitData: String = "${adUnit.adUnitId}@@${waterfallName ?: ""}@${adUnit.requestCount}"
        AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "load_fail", delayData, additionalData, adUnitData)

        when (getMediationAdType(adUnitId)) {
            4 -> {
                appOpenController.onAdLoadFailed(adUnitId, maxError, waterfallName)
            }
            1 -> {
                interstitialController.onAdLoadFailed(adUnitId, maxError, waterfallName)
            }
            3 -> {
                rewardedVideoController.onAdLoadFailed(adUnitId, maxError, waterfallName)
            }
            2 -> {
                bannerController.onAdLoadFailed(adUnitId, maxError)
            }
        }

        AdmonMediation.getInstance().featureController.onAdLoadFailed(adUnit.name)
    }

    /**
     * The tracked CPM is revenue times 1000 formatted with %.6f; for example, 0.0025 becomes
     * 2.500000. The format controller is notified before the global feature controller.
     */
    fun onAdLoaded(maxAd: MaxAdInfo) {
        val adUnit = getAdUnitForAdUnitId(maxAd.adUnitId)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxController: adUnit not present in onAdLoaded. AdUnitId - ${maxAd.adUnitId}")
            return
        }

        Logger2.d("Mediation: Max:", "MaxController: Ad loaded - ${adUnit.name}")

        val delayData: String = "${adUnit.getAdTimeSinceRequest()}@${adUnit.getAdTimeSinceLoad()}"
        val additionalData: String = maxAd.networkName + "@" + AdmonAdUtils.formatStringDouble(maxAd.revenue * 1000, "%.6f")
        val adUnitData: String = "${adUnit.adUnitId}@${maxAd.networkPlacement}@${maxAd.waterfallName ?: ""}@${adUnit.requestCount}"
        AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "load", delayData, additionalData, adUnitData)

        when (getMediationAdType(maxAd.adUnitId)) {
            4 -> {
                appOpenController.onAdLoaded(maxAd)
            }
            1 -> {
                interstitialController.onAdLoaded(maxAd)
            }
            3 -> {
                rewardedVideoController.onAdLoaded(maxAd)
            }
            2 -> {
                bannerController.onAdLoaded(maxAd)
            }
        }

        AdmonMediation.getInstance().featureController.onAdLoaded(adUnit.name)
    }

    fun onAdRequestStarted(adUnitId: String) {
        val adUnit = getAdUnitForAdUnitId(adUnitId)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxController: adUnit not present  in onAdRequestStarted. AdUnitId - $adUnitId")
            return
        }

        Logger2.d("Mediation: Max:", "MaxController: Ad request started - ${adUnit.name}")

        val adUnitData: String = "${adUnit.adUnitId}@@@${adUnit.requestCount}"
        AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "request_start", "success", "", adUnitData)

        AdmonMediation.getInstance().featureController.onAdRequest(adUnit.name)
    }

    /**
     * Handles impression-level revenue. The network field is network.screen plus the tracking
     * suffix; for example, network NetA on screen menu for a rewarded load shown as interstitial
     * gives NetA.menu.inter. The cpm sent is the encrypted CPM when it is non-empty, otherwise raw
     * revenue as text.
     */
    fun onAdRevenuePaid(maxAd: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxController: ILRD: Ad Revenue Paid - ${maxAd.placement}")

        val adUnit = getAdUnitForAdUnitId(maxAd.adUnitId)
        if (null == adUnit) {
            Logger2.e("Mediation: Max:", "AdUnit is null in onAdRevenuePaid")
            return
        }

        val mediationAdType = getMediationAdType(maxAd.adUnitId)
        val adName = getAdTypeName(adUnit.interpretedAdType)
        val adType = AdmonAdUtils.getTrackAdType(adUnit.interpretedAdType)
        val encryptedCpm = maxAd.encryptedCpm ?: ""
        val sddNetwork = "${maxAd.networkName}.${AdmonMediation.getInstance().applicationData.screen}" + getTrackingSuffix(adUnit)
        val cpm = if (encryptedCpm.isEmpty()) "${maxAd.revenue}" else encryptedCpm
        AdmonMediation.getInstance().mediation.trackILRD(maxAd.networkPlacement, maxAd.placement, maxAd.adUnitId, sddNetwork, maxAd.adReviewCreativeId ?: "", cpm)

        // Full-screen loads add the cache summary, and impressions shown as interstitial add the
        // multiple-interstitials event when itCachingV3 is on. Both feature controllers then get
        // the revenue, with the local one receiving it as CPM.
        if (mediationAdType == 1 || mediationAdType == 3 || mediationAdType == 4) {
            trackViewCpmSummary(adUnit, maxAd)
        }

        if (featureController.itCachingV3.isFeatureEnabled && adUnit.interpretedAdType == 1) {
            trackMultipleInterstitialsCpm(adUnit, maxAd)
        }

        AdmonMediation.getInstance().featureController.onImpressionReceived(adUnit, maxAd.revenue, 1)
        featureController.onImpressionReceived(mediationAdType, maxAd.revenue * 1000)

        // For banners, a deferred check tracks no_ad if the banner's time since load has reached
        // 30 by the time it runs. A failure to schedule is only logged.
        if (adUnit.mediationAdType == 2) {
            TaskScheduler.scheduleTask({
                if (bannerController.getAdTimeSinceLoad(adUnit) >= 30) {
                    AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "no_ad", "${adUnit.getAdTimeSinceLoad()}", "", "")
                }
            }, 30000, {
                Logger2.e("Mediation: Max:", "Could not schedule no ad tracking", it)
            })
        }

        if (mediationAdType == 2) {
            bannerController.onAdRevenuePaid(maxAd)
        }

        // Stores the last viewed ad type and time before the external listener is called with the
        // shown type's name.
        AdmonMediation.getInstance().applicationData.lastAdViewName = adType
        AdmonMediation.getInstance().applicationData.setLastAdViewTime()

        AdmonMediation.getInstance().mediationListeners?.onAdRevenuePaid(AdmonAdUtils.createAdmonAd(maxAd, adName))
    }

    override fun onAppPause() {
        featureController.appPause()
        bannerController.appPause()
    }

    /**
     * The feature controller resumes first, then a pending banner is replayed before the banner
     * controller resumes. App open is tried only when gameStatusToShowAppOpen is true and both
     * session eligibility and canShowAppOpen pass. The screen saved after pause is cleared last.
     */
    override fun onAppResume() {
        featureController.appResume()
        showBannerIfRequested()
        bannerController.appResume()
        if (AdmonMediation.getInstance().admonConfig.gameStatusToShowAppOpen && featureController.surfacingAppOpen.isAppOpenAdsEligibleInTheSession() && featureController.surfacingAppOpen.canShowAppOpen()) {
            showAppOpen()
        }
        AdmonMediation.getInstance().mediation.mediationData.screenAfterAppPause = ""
    }

    /**
     * Tracks the creative ID from maxAd (empty when null), together with the network, network
     * placement and revenue.
     */
    fun onCreativeIdGenerated(creativeId: String, maxAd: MaxAdInfo) {
        val adUnit = getAdUnitForAdUnitId(maxAd.adUnitId)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxController: adUnit not present  in onCreativeIdGenerated. AdUnitId - ${maxAd.adUnitId}")
            return
        }

        Logger2.d("Mediation: Max:", "MaxController: onCreativeIdGenerated $creativeId")
        AdmonMediation.getInstance().mediation.trackCreativeWithAdUnit(adUnit, maxAd.adReviewCreativeId ?: "", maxAd.networkName, maxAd.networkPlacement, "", "" + maxAd.revenue)
    }

    /**
     * Platform callback that completes startup. The order matters: networks first, then
     * updateAdUnits registers the configured IDs, then the controllers initialize against them,
     * and only then is initialized set. showBannerIfRequested goes through showBanner, which would
     * only record the request again while initialized is false.
     */
    fun onInitialized() {
        Logger2.d("Mediation: Max:", "MaxController: Ad SDK initialization finished")
        val runtimeDownloadTime = AdmonMediation.getInstance().mediation.mediationData.runtimeDownloadTime
        // The first field is whether a download time above zero was recorded, followed by that
        // time; for example, 1200 gives true@1200.
        AdmonMediation.getInstance().mediation.trackAd("", "init_callback", "${runtimeDownloadTime > 0}@$runtimeDownloadTime", "success", "", "" + AdmonMediation.getInstance().applicationData.sessionNumOfTheDay)

        AdmonMediation.getInstance().mediation.trackAd("", "consent", "${maxPlatform.hasUserConsent().toString()}@${true}", "${!maxPlatform.isDoNotSell}@${true}", "", "")

        checkAndInitNetworks()

        updateAdUnits()

        checkAndInitAdUnits()

        initialized = true

        // Retry showing banner
        showBannerIfRequested()
    }

    fun onPuzzleClear() {
        featureController.onPuzzleClear()
    }

    /**
     * Only rewarded-loaded units are rewarded here; other loads shown as rewarded are rewarded in
     * onAdHidden. The global onUserRewarded runs for any type.
     */
    fun onUserRewarded(maxAd: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxController: User rewarded - ${maxAd.placement}")
        when (getMediationAdType(maxAd.adUnitId)) {
            3 -> {
                rewardedVideoController.onUserRewardedLogic(maxAd)
                rewardedVideoController.onUserRewardedProperties(maxAd)
            }
        }

        AdmonMediation.getInstance().featureController.onUserRewarded()
    }

    private fun trackViewCpmSummary(adUnit: AdTrackingState, maxAd: MaxAdInfo) {
        val cacheName = StringBuilder()
        val cacheNetwork = StringBuilder()
        val cacheCpm = StringBuilder()

        val itPlacements = interstitialController.getInterstitialPlacementNames()
        for (placement in itPlacements) {
            val it = getAdUnitForName(placement)
            if (it == null || !it.loaded) {
                continue
            }
            cacheName.append(placement)
            cacheName.append("#")

            cacheNetwork.append(it.loadedNetwork)
            cacheNetwork.append("#")

            cacheCpm.append(it.revenue * 1000)
            cacheCpm.append("#")
        }
        // Trims the trailing # from all three builders together, checking only cacheName; this
        // holds because every entry appends to all three. An empty section ends in @, so nothing
        // is trimmed for it.
        if (cacheName.isNotEmpty() && cacheName[cacheName.length - 1] == '#') {
            cacheName.deleteCharAt(cacheName.length - 1)
            cacheNetwork.deleteCharAt(cacheNetwork.length - 1)
            cacheCpm.deleteCharAt(cacheCpm.length - 1)
        }

        cacheName.append("@")
        cacheNetwork.append("@")
        cacheCpm.append("@")

        val rvPlacements = listOf("VIDEO_1", "VIDEO_2")
        for (placement in rvPlacements) {
            val rv = getAdUnitForName(placement)
            if (rv == null || !rv.loaded) {
                continue
            }
            cacheName.append(placement)
            cacheName.append("#")

            cacheNetwork.append(rv.loadedNetwork)
            cacheNetwork.append("#")

            cacheCpm.append(rv.revenue * 1000)
            cacheCpm.append("#")
        }
        if (cacheName.isNotEmpty() && cacheName[cacheName.length - 1] == '#') {
            cacheName.deleteCharAt(cacheName.length - 1)
            cacheNetwork.deleteCharAt(cacheNetwork.length - 1)
            cacheCpm.deleteCharAt(cacheCpm.length - 1)
        }

        cacheName.append("@")
        cacheNetwork.append("@")
        cacheCpm.append("@")


        val rvBackFill = getAdUnitForName("RV_BACKFILL")
        if (rvBackFill != null && rvBackFill.loaded) {
            cacheName.append("RV_BACKFILL")
            cacheName.append("#")

            cacheNetwork.append(rvBackFill.loadedNetwork)
            cacheNetwork.append("#")

            cacheCpm.append(rvBackFill.revenue * 1000)
            cacheCpm.append("#")
        }
        if (cacheName.isNotEmpty() && cacheName[cacheName.length - 1] == '#') {
            cacheName.deleteCharAt(cacheName.length - 1)
            cacheNetwork.deleteCharAt(cacheNetwork.length - 1)
            cacheCpm.deleteCharAt(cacheCpm.length - 1)
        }

        cacheName.append("@")
        cacheNetwork.append("@")
        cacheCpm.append("@")

        val adOn = getAdUnitForName("APP_OPEN")
        if (adOn != null && adOn.loaded) {
            cacheName.append("APP_OPEN")
            cacheName.append("#")

            cacheNetwork.append(adOn.loadedNetwork)
            cacheNetwork.append("#")

            cacheCpm.append(adOn.revenue * 1000)
            cacheCpm.append("#")
        }
        if (cacheName.isNotEmpty() && cacheName[cacheName.length - 1] == '#') {
            cacheName.deleteCharAt(cacheName.length - 1)
            cacheNetwork.deleteCharAt(cacheNetwork.length - 1)
            cacheCpm.deleteCharAt(cacheCpm.length - 1)
        }

        val data = adUnit.adUnitId + "@" + maxAd.placement + "@" + (maxAd.waterfallName
                ?: "") + "@" + adUnit.retryCount + "@" + adUnit.gameViewRequestCount
        // The event type follows the shown type, and the last field joins ID, placement,
        // waterfall, retry count and game view request count.
        AdmonMediation.getInstance().mediation.trackAd(AdmonAdUtils.getTrackAdType(adUnit.interpretedAdType), "view_cpm", cacheName.toString(), cacheNetwork.toString(), cacheCpm.toString(), data)
    }

    /**
     * Tries the candidates from getAppOpenPlacementNames in order. An unavailable app open unit is
     * skipped; an available one is shown and the loop stops even if the show fails. An available
     * interstitial-loaded unit is stamped as app open (4) before the show and reset if the show
     * fails, so its callbacks route to app open logic. Other types are logged and skipped.
     */
    fun showAppOpen(): Boolean {
        if (!initialized) {
            return false
        }

        Logger2.d("Mediation: Max:", "MaxController: showAppOpen")
        var isAdShown = false
        for (adUnitName in getAppOpenPlacementNames()) {
            val adUnit = getAdUnitForName(adUnitName) ?: continue

            when (adUnit.mediationAdType) {
                4 -> {
                    if (!appOpenController.isAvailable(adUnitName)) {
                        Logger2.d("Mediation: Max:", "showAppOpen placement not eligible")
                        continue
                    }
                    isAdShown = appOpenController.show(adUnitName)
                    break
                }
                1 -> {
                    if (interstitialController.isAvailable(adUnitName)) {
                        interstitialController.setInterpretedAdType(adUnitName, 4)
                        isAdShown = interstitialController.show(adUnitName)
                        if (!isAdShown) {
                            interstitialController.resetInterpretedAdType()
                        }
                        break
                    }
                }
                else -> {
                    Logger2.e("Mediation: Max:", "showAppOpen placement not eligible")
                }
            }
        }

        // On failure, not_available is tracked with the screen and online state, and the mediation
        // controller's onAdDisplayFailed receives an ad created for APP_OPEN.
        if (!isAdShown) {
            AdmonMediation.getInstance().mediation.trackAd("app_open", "not_available", AdmonMediation.getInstance().applicationData.screen, (DeviceMemory.isOnline()).toString() + "", "", "")
            AdmonMediation.getInstance().mediation.mediationController!!.onAdDisplayFailed(AdmonAdUtils.createAdmonAd("APP_OPEN"), "App Open not available")
        }
        return isAdShown
    }

    /**
     * Registers the configured IDs by placement name and skips empty ones. VIDEO_1 and VIDEO_2
     * share the video ID. With the reduced rewarded video feature on, VIDEO_2 and RV_BACKFILL are
     * not registered. RV_BACKFILL goes to the interstitial controller, so its units are handled as
     * interstitial loads.
     */
    private fun updateAdUnits() {
        Logger2.d("Mediation: Max:", "MaxController: updateAdUnits")
        val admonConfig = AdmonMediation.getInstance().mediation.mediationConfig

        val bannerAdUnitId = admonConfig.bannerAdUnit
        if (bannerAdUnitId.isNotEmpty()) {
            bannerController.updateAdUnit("BANNER", bannerAdUnitId)
        }

        val interstitialAdUnitId = admonConfig.interstitialAdUnit
        if (interstitialAdUnitId.isNotEmpty()) {
            interstitialController.updateAdUnit("INTERSTITIAL", interstitialAdUnitId)
        }

        val rvBackfillAdUnitId = admonConfig.rvBackfillAdUnit
        if (rvBackfillAdUnitId.isNotEmpty() && !AdmonMediation.getInstance().featureController.getReducedRewardedVideo().isFeatureEnabled) {
            interstitialController.updateAdUnit("RV_BACKFILL", rvBackfillAdUnitId)
        }

        val videoAdUnitId = admonConfig.videoAdUnit
        if (videoAdUnitId.isNotEmpty()) {
            rewardedVideoController.updateAdUnit("VIDEO_1", videoAdUnitId)
            if (!AdmonMediation.getInstance().featureController.getReducedRewardedVideo().isFeatureEnabled) {
                rewardedVideoController.updateAdUnit("VIDEO_2", videoAdUnitId)
            }
        }

        val appOpenAdUnitId = admonConfig.appOpenAdUnit
        if (appOpenAdUnitId.isNotEmpty()) {
            appOpenController.updateAdUnit("APP_OPEN", appOpenAdUnitId)
        }
    }

    override fun revokeConsent() {
        Logger2.d("Mediation: Max:", "MaxController: revokeConsent")
        AdmonMediation.getInstance().mediation.trackConsent("max_mediation", "false", "", "", "", "")
        maxPlatform.revokeConsent()
        AdmonMediation.getInstance().mediation.trackConsentSdk("max_mediation", maxPlatform.hasUserConsent().toString(), "", "", "", "")
    }

    /**
     * Called only from mediationInitialize, before the platform starts.
     */
    private fun updateConsent(hasConsent: Boolean) {
        Logger2.d("Mediation: Max:", "MaxController: updateConsent: hasConsent - $hasConsent")
        if (hasConsent) {
            grantConsent()
        } else {
            revokeConsent()
        }
    }

    /**
     * Records the request first. Before initialization it returns true without showing, and
     * onInitialized later replays the request.
     */
    override fun showBanner(): Boolean {
        bannerRequested = true
        if (!initialized) {
            return true
        }

        Logger2.d("Mediation: Max:", "MaxController: showBanner")
        return bannerController.show()
    }

    /**
     * Shows the first available interstitial-controller placement as an interstitial (1),
     * resetting the stamp if the show fails. The loop stops at the first available unit even when
     * its show fails. Any failure is reported through onAdDisplayFailed with an INTERSTITIAL ad.
     */
    override fun showInterstitialAdType(): Boolean {
        if (!initialized) {
            return false
        }

        Logger2.d("Mediation: Max:", "MaxController: isInterstitialAdTypeAvailable")
        var isAdShown = false
        for (adUnitName in getInterstitialAdTypeNames()) {
            if (interstitialController.isAvailable(adUnitName)) {
                interstitialController.setInterpretedAdType(adUnitName, 1)
                isAdShown = interstitialController.show(adUnitName)
                if (!isAdShown) {
                    interstitialController.resetInterpretedAdType()
                }
                break
            }
        }

        if (!isAdShown) {
            AdmonMediation.getInstance().mediation.mediationController!!.onAdDisplayFailed(AdmonAdUtils.createAdmonAd("INTERSTITIAL"), "Interstitial not available")
        }
        return isAdShown
    }

    /**
     * Uses the same candidate order as isInterstitialPlacementAvailable. A rewarded-loaded unit is
     * stamped as interstitial (1) on the rewarded controller, so its later callbacks route to
     * interstitial logic and getTrackingSuffix gives .inter.
     */
    override fun showInterstitialPlacement(): Boolean {
        if (!initialized) {
            return false
        }

        Logger2.d("Mediation: Max:", "MaxController: showInterstitialPlacement")
        var isAdShown = false
        for (adUnitName in getInterstitialPlacementNames()) {
            val adUnit = getAdUnitForName(adUnitName) ?: continue
            val mediationAdType = adUnit.mediationAdType
            if (mediationAdType == 1) {
                if (interstitialController.isAvailable(adUnitName)) {
                    interstitialController.setInterpretedAdType(adUnitName, 1)
                    isAdShown = interstitialController.show(adUnitName)
                    if (!isAdShown) {
                        interstitialController.resetInterpretedAdType()
                    }
                    break
                }
            } else if (mediationAdType == 3) {
                if (rewardedVideoController.isAvailable(adUnitName)) {
                    rewardedVideoController.setInterpretedAdType(adUnitName, 1)
                    isAdShown = rewardedVideoController.show(adUnitName)
                    if (!isAdShown) {
                        rewardedVideoController.resetInterpretedAdType()
                    }
                    break
                }
            } else {
                Logger2.e("Mediation: Max:", "showInterstitialPlacement placement not eligible")
            }
        }

        if (!isAdShown) {
            AdmonMediation.getInstance().mediation.mediationController!!.onAdDisplayFailed(AdmonAdUtils.createAdmonAd("INTERSTITIAL"), "Interstitial not available")
        }
        return isAdShown
    }

    override fun showMediationDebugger() {
        maxPlatform.showMediationDebugger()
    }

    /**
     * Considers only VIDEO_1 and VIDEO_2, stamps the chosen unit as rewarded (3), and stops at the
     * first available unit.
     */
    override fun showRewardedVideoAdType(): Boolean {
        if (!initialized) {
            return false
        }

        Logger2.d("Mediation: Max:", "MaxController: showRewardedVideoAdType")
        var isAdShown = false
        for (adUnitName in getRewardedVideoAdTypeNames()) {
            if (rewardedVideoController.isAvailable(adUnitName)) {
                rewardedVideoController.setInterpretedAdType(adUnitName, 3)
                isAdShown = rewardedVideoController.show(adUnitName)
                if (!isAdShown) {
                    rewardedVideoController.resetInterpretedAdType()
                }
                break
            }
        }

        if (!isAdShown) {
            AdmonMediation.getInstance().mediation.mediationController!!.onAdDisplayFailed(AdmonAdUtils.createAdmonAd("REWARDED"), "Rewarded Video not available")
        }
        return isAdShown
    }

    /**
     * Mirrors showInterstitialPlacement for the rewarded list. Every chosen unit is stamped 3, so
     * an interstitial-loaded unit shown here is rewarded in onAdHidden.
     */
    override fun showRewardedVideoPlacement(): Boolean {
        if (!initialized) {
            return false
        }

        Logger2.d("Mediation: Max:", "MaxController: showRewardedVideo")
        var isAdShown = false
        for (adUnitName in getRewardedVideoPlacementNames()) {
            val adUnit = getAdUnitForName(adUnitName) ?: continue
            val mediationAdType = adUnit.mediationAdType
            if (mediationAdType == 1) {
                if (interstitialController.isAvailable(adUnitName)) {
                    interstitialController.setInterpretedAdType(adUnitName, 3)
                    isAdShown = interstitialController.show(adUnitName)
                    if (!isAdShown) {
                        interstitialController.resetInterpretedAdType()
                    }
                    break
                }
            } else if (mediationAdType == 3) {
                if (rewardedVideoController.isAvailable(adUnitName)) {
                    rewardedVideoController.setInterpretedAdType(adUnitName, 3)
                    isAdShown = rewardedVideoController.show(adUnitName)
                    if (!isAdShown) {
                        rewardedVideoController.resetInterpretedAdType()
                    }
                    break
                }
            } else {
                Logger2.e("Mediation: Max:", "showRewardedVideo placement not eligible")
            }
        }

        if (!isAdShown) {
            AdmonMediation.getInstance().mediation.mediationController!!.onAdDisplayFailed(AdmonAdUtils.createAdmonAd("REWARDED"), "Rewarded Video not available")
        }
        return isAdShown
    }

    /**
     * Writes a unit into the map of the controller chosen by its mediationAdType, casting it to
     * that controller's unit class. A cast failure is caught and logged, and a type outside 1 to 4
     * does nothing.
     */
    fun updateNameToAdUnitMap(adUnit: AdTrackingState) {
        try {
            when (adUnit.mediationAdType) {
                1 -> interstitialController.updateNameToAdUnitMap(adUnit.name, adUnit as ads.interstitial.MaxAdUnit)
                3 -> rewardedVideoController.updateNameToAdUnitMap(adUnit.name, adUnit as AdLoadRecord)
                4 -> appOpenController.updateNameToAdUnitMap(adUnit.name, adUnit as AppOpenAdUnit)
                2 -> bannerController.updateNameToAdUnitMap(adUnit.name, adUnit as MaxBannerAdUnit)
            }
        } catch (exception: Exception) {
            Logger2.e("Mediation: Max:", "Could not update AdUnit map from MaxController")
        }
    }

    /**
     * Runs on TaskScheduler. When isValidString rejects userId, the configured syncId() is sent
     * instead. Errors are only logged.
     */
    override fun updateUserIdentifier(userId: String) {
        Logger2.d("Mediation: Max:", "MaxController: updateUserIdentifier - $userId")
        TaskScheduler.executeTask({
            val syncId = if (AdmonAdUtils.isValidString(userId)) userId else AdmonMediation.getInstance().admonConfig.syncId()
            maxPlatform.updateUserIdentifier(syncId)
        }, {
            Logger2.e("Mediation: Max:", "MaxController: Could not set user sync id - $userId", it)
        })
    }
}
