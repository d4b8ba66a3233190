/*
 * Decides whether an app-open ad may appear when the app resumes, using AppOpenConfig and state
 * shared through the applicationData and mediationData of Admon.instance. initialize loads the
 * runtime string, sets session eligibility and settles the tracking sample; without that step
 * every later check fails. appPause and appResume log lifecycle events and count resumes.
 * canShowAppOpen runs the gates and reports the highest-priority blocking reason, while
 * handleAppOpenAdShown and onPuzzleClear restart and run down the frequency and puzzle gaps.
 */
package app.appopen

import ads.RuntimeLoader
import admon.Admon
import admon.health.AdmonFeatureHealth
import app.zalrabex.AdTrackingConfig
import app.util2.AdmonAdUtils
import app.util2.Logger2
import app.util2.UserEligibility
import kotlin.random.Random

class AppOpenFeature : RuntimeLoader {
    val config = AppOpenConfig()
    private var appOpenEligible = false
    private var frequencyCounter = 0
    private var canShow = false
    private var priorityKey = ""
    private var priorityValue = ""

    /**
     * An empty screen name falls back to "actual_minimize"; the result is true only when that name
     * is one of config.enabledScreens.
     */
    private val isAfterPauseScreenEnabled: Boolean
        get() {
            var screen =
                Admon.instance.mediation.mediationData.screenAfterAppPause
            if (screen.isEmpty()) {
                screen = "actual_minimize"
            }
            var result = false
            for (e in config.enabledScreens) {
                if (e == screen) {
                    result = true
                    break
                }
            }
            return result
        }

    fun appPause() {
        // Only a tracking flag of 1 logs events, so the unset -1 and the sampled-out 0 both stay
        // silent.
        if (Admon.instance.mediation.mediationData.appOpenTrackingFlag == 1) {
            var screen =
                Admon.instance.mediation.mediationData.screenAfterAppPause
            if (screen.isEmpty()) {
                screen = "actual_minimize"
            }
            Admon.instance.mediation.trackAd("app_open", "app_minimize", screen, "", "", "")
        }
    }

    fun appResume() {
        // Ineligible sessions return before counting, so neither the frequency counter nor the
        // soft-launch count moves.
        if (!appOpenEligible) {
            return
        }
        // The counter may go below zero; canShowAppOpen only blocks while it is above zero.
        frequencyCounter--
        Admon.instance.applicationData.incrementTotalSoftLaunchInADay()
        if (Admon.instance.mediation.mediationData.appOpenTrackingFlag == 1) {
            var screen =
                Admon.instance.mediation.mediationData.screenAfterAppPause
            if (screen.isEmpty()) {
                screen = "actual_minimize"
            }
            Admon.instance.mediation.trackAd(
                "app_open", "app_resume",
                screen,
                (AdmonAdUtils.currentTimestamp - Admon.instance.applicationData.appPauseTime).toString() + "",
                "",
                ""
            )
        }
    }

    /**
     * Clearing canShow means any call blocks the current canShowAppOpen. Keeps the reason with the
     * smallest entry in AD_APP_OPEN_TRACKING_PRIORITY: a new key wins when the stored key has no
     * entry or when its own entry is less than or equal. On a tie the later reason therefore wins,
     * and an unlisted key never replaces a listed one.
     */
    private fun updatePriority(key: String, value: String) {
        try {
            canShow = false
            val currentPriority = AdTrackingConfig.AD_APP_OPEN_TRACKING_PRIORITY[key]
            val maxPriority = AdTrackingConfig.AD_APP_OPEN_TRACKING_PRIORITY[priorityKey]
            if (maxPriority == null || currentPriority != null && currentPriority <= maxPriority) {
                priorityKey = key
                priorityValue = value
            }
        } catch (e: java.lang.Exception) {
            Logger2.e("Mediation: Max: Feature:", "AppOpen: exception while calculating tracking priority", e)
        }
    }

    /**
     * Returns early when a flag already exists and the stored fraction matches the config rate, so
     * one sampling result is kept until the rate changes.
     */
    private fun updateTrackingEligibility() {
        val trackingSamplingRateInConfig = config.trackingSamplingRate
        if (Admon.instance.mediation.mediationData.appOpenTrackingFlag != -1 && trackingSamplingRateInConfig == Admon.instance.mediation.mediationData.appOpenTrackingFraction) {
            // no need to update
            return
        }

        // new fraction
        Admon.instance.mediation.mediationData.appOpenTrackingFraction = trackingSamplingRateInConfig
        // Draws 0.00 to 1.00 in steps of 0.01. With a rate of 0.3, the values 0.00 through 0.30
        // pass, which is 31 of 101; a rate of 1.0 always passes and a rate of 0 never does.
        val number = IntRange(0, 100).random(Random.Default) / 100.0
        val updatedTrackingFlag = trackingSamplingRateInConfig > 0 && number <= trackingSamplingRateInConfig
        Logger2.d(
            "Mediation: Max: Feature:",
            "AppOpen: updateEligibilityForTracking: updated flag - $updatedTrackingFlag"
        )
        Admon.instance.mediation.mediationData.appOpenTrackingFlag = if (updatedTrackingFlag) 1 else 0
    }

    /**
     * Resets canShow and the stored reason, then runs hard gates that fail without tracking. The
     * soft gates that follow all run, so the tracked fail reason is the highest-priority one among
     * them.
     */
    fun canShowAppOpen(): Boolean {
        canShow = true
        priorityKey = ""
        priorityValue = ""
        val currentlyInAd =
            Admon.instance.applicationData.interstitialView || Admon.instance.applicationData.rewardedVideoView ||
                Admon.instance.applicationData.appOpenView
        if (!appOpenEligible || !isAfterPauseScreenEnabled || currentlyInAd) {
            return false
        }

        // payer flag check
        if (!UserEligibility.isUserPayerFlagEligible(config.payerFlag)) {
            // Clearing eligibility here blocks app-open for the rest of the session, since only
            // updateEligibility sets it back to true.
            appOpenEligible = false
            return false
        }

        if (Admon.instance.mediation.mediationData.appOpenPuzzleGap > 0) {
            updatePriority(
                "puzzle_gap",
                Admon.instance.mediation.mediationData.appOpenPuzzleGap.toString() + ""
            )
        }
        val itLastAdCohortTime: Int = config.timeLastAds[0]
        val rewardedLastAdCohortTime: Int = config.timeLastAds[1]
        val currentTime = AdmonAdUtils.currentTimestamp

        // interstitial ad cooldown
        val lastRewardedVideoCloseTime =
            Admon.instance.applicationData.lastRewardedVideoCloseTime
        val itCoolDown =
            currentTime - Admon.instance.applicationData.lastInterstitialCloseTime
        var maxCoolDownTime: Long = 0
        // The remaining cooldown is the window minus the elapsed time; a window of 120 and an
        // interstitial closed 100 ago gives 20.
        if (itCoolDown <= itLastAdCohortTime) {
            val coolDownTime = itLastAdCohortTime - itCoolDown
            if (coolDownTime > 0) {
                updatePriority("it_ad_cooldown", coolDownTime.toString() + "")
                maxCoolDownTime = coolDownTime
            }
        }

        // rewarded video ad cooldown
        val rewardedCoolDown = currentTime - lastRewardedVideoCloseTime
        if (rewardedCoolDown <= rewardedLastAdCohortTime) {
            val coolDownTime = rewardedLastAdCohortTime - rewardedCoolDown
            // Only a longer remaining wait than the one already recorded replaces it; a rewarded
            // window of 60 and a close 10 ago gives 50, which beats 20.
            if (coolDownTime > maxCoolDownTime) {
                updatePriority("w2e_ad_cooldown", coolDownTime.toString() + "")
                maxCoolDownTime = coolDownTime
            }
        }

        // cooldown since the app was paused
        val lastActiveTime: Long = Admon.instance.applicationData.appPauseTime
        val appLaunchCoolDown = config.launchCoolDownTime
        val appOpenCoolDown = currentTime - lastActiveTime
        if (appOpenCoolDown <= appLaunchCoolDown) {
            val coolDownTime = appLaunchCoolDown - appOpenCoolDown
            // The launch wait is reported only when it is longer than both ad cooldowns; canShow
            // is already false whenever any ad cooldown applied.
            if (coolDownTime > maxCoolDownTime) {
                updatePriority("launch_cooldown_time", coolDownTime.toString() + "")
            }
        }

        // minimum sessions in the day, soft launches included
        val totalSessions =
            Admon.instance.applicationData.sessionNumOfTheDay + Admon.instance.applicationData.totalSoftLaunchInADay
        val minSessionDay = config.minSessionDay
        // Blocks while the total is at or below the minimum; with minSessionDay 2, a total of 2
        // blocks and a total of 3 passes.
        if (totalSessions <= minSessionDay) {
            updatePriority("min_session", totalSessions.toString() + "")
        }

        // resumes left until the frequency gap is over
        if (frequencyCounter > 0) {
            updatePriority("frequency_gap", frequencyCounter.toString() + "")
        }
        // The fail event carries the reason and value kept by updatePriority.
        if (!canShow) {
            Admon.instance.mediation.trackAd(
                "app_open", "app_open_trigger",
                Admon.instance.applicationData.screen + "@app_open", "fail", priorityKey, priorityValue
            )
            return false
        }
        Admon.instance.mediation.trackAd(
            "app_open", "app_open_trigger",
            Admon.instance.applicationData.screen + "@app_open", "success", "", ""
        )
        return true
    }

    fun canShowITOrVIAsAppOpen(): Boolean {
        return config.appOpenBackfillSwitch == 1
    }

    fun getAppOpenITCompareSwitch(): Boolean {
        return config.itCompareSwitch == 1
    }

    fun getAppOpenITMultiplier(): Double {
        return config.itCompareMultiplier
    }

    /**
     * Restarts both gaps after a show: the resume counter starts at frequencyGap + 1, and the
     * shared puzzle gap is set to puzzleGap for onPuzzleClear to run down.
     */
    fun handleAppOpenAdShown() {
        frequencyCounter = config.frequencyGap + 1
        Admon.instance.mediation.mediationData.appOpenPuzzleGap = config.puzzleGap
    }

    /**
     * A failed runtime load returns before updateEligibility, leaving appOpenEligible false. The
     * soft-launch count resets on the first session of the day, and tracking is sampled only for
     * eligible sessions.
     */
    override fun initialize() {
        if (!loadRuntime()) {
            return
        }
        updateEligibility()
        if (appOpenEligible) {
            if (Admon.instance.applicationData.firstSessionOfTheDay) {
                Admon.instance.applicationData.totalSoftLaunchInADay = 0
            }
            updateTrackingEligibility() // tracking
        }
    }

    fun isAppOpenAdsEligibleInTheSession(): Boolean {
        return appOpenEligible
    }

    /**
     * Experiment variant 1 parses the first runtime key and variant 2 the second; any other
     * variant or an invalid string gives false, with an empty string reported. The health check
     * also receives config.toString(), which shows defaults or a partial load when parsing failed.
     */
    override fun loadRuntime(): Boolean {
        return try {
            var r = Admon.instance.admonConfig.getRuntime("admon_appopen_var1")
            val r1 = Admon.instance.admonConfig.getRuntime("admon_appopen_var2")
            val variant = Admon.instance.admonConfig.getExperimentVariant("admon_appopen")
            val loaded: Boolean
            if (variant == 1 && AdmonAdUtils.isValidString(r)) {
                loaded = config.loadRuntime(r)
            } else if (variant == 2 && AdmonAdUtils.isValidString(r1)) {
                loaded = config.loadRuntime(r1)
                r = r1
            } else {
                r = ""
                loaded = false
            }
            AdmonFeatureHealth.checkRuntime(
                "AppOpen",
                loaded,
                r,
                config.toString()
            )
            loaded
        } catch (e: java.lang.Exception) {
            Logger2.e("Mediation: Max: Feature:", "AppOpen: Could not get runtime or experiment for app open ads", e)
            false
        }
    }

    fun onPuzzleClear() {
        Admon.instance.mediation.mediationData.decAppOpenPuzzleGap()
    }

    /**
     * Runs every check without stopping, so reasons and values build up with @ separators, for
     * example "launch_switch@payer_flag@" with "0@1@". This method only ever sets appOpenEligible
     * to true; a failing check returns and leaves the earlier value in place.
     */
    override fun updateEligibility() {
        Logger2.d("Mediation: Max: Feature:", "AppOpen: updateEligibility")
        var reason = ""
        var value = ""
        var eligible = true
        if (config.launchSwitch != 1) {
            reason += "launch_switch@"
            value += config.launchSwitch.toString() + "@"
            eligible = false
        }
        if (!UserEligibility.isUserCalendarDayEligible(config.minCohort)) {
            reason += "calendar_day@"
            value += Admon.instance.applicationData.calendarDay.toString() + "@"
            eligible = false
        }
        if (!UserEligibility.isUserPayerFlagEligible(config.payerFlag)) {
            reason += "payer_flag@"
            value += Admon.instance.applicationData.payerStatus.toString() + "@"
            eligible = false
        }
        if (!UserEligibility.isUserPuzzleNumEligible(
                config.minPuzzle
            )
        ) {
            reason += "puzzle_num@"
            value += Admon.instance.applicationData.puzzle.toString() + "@"
            eligible = false
        }

        // health check
        AdmonFeatureHealth.checkEligibility("AppOpen", eligible, reason, value)
        if (!eligible) {
            return
        }
        Logger2.d("Mediation: Max: Feature:", "AppOpen: feature enabled")
        appOpenEligible = true
    }
}
