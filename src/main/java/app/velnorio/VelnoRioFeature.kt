/*
 * Runs a phase state machine driven by crash history: once runtime values load, it requests the
 * user's crash totals from a backend, reads crash days over configured windows, and then moves the
 * phase up, drops it to zero, or restores a remembered phase. The state persists in
 * CoreSDK.instance.applicationData as currentPhase, previousPhase and phaseLogicToRun.
 * runPhaseLogic copies it into fields, changes it, reports it and writes it back. phaseLogicToRun
 * picks the window checked next: 1 the revert window, 2 the phase memory window, -1 neither. Each
 * phase change clears crash data locally and on the server through the nested CrashDataSync, which
 * runs one request at a time.
 */
package app.velnorio

import ads.RuntimeLoader
import app.util2.AdmonAdUtils
import app.util2.BackgroundRequests
import app.util2.ConfigCallback
import app.util2.Logger2
import admon.health.AdmonFeatureHealth
import core.CoreSDK
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * initialize is the entry point: loadRuntime must succeed before runPhaseLogic runs, and only
 * after both is the feature marked enabled.
 */
class VelnoRioFeature: RuntimeLoader {

    /**
     * Set only by updateEligibility; nothing here sets it back to false.
     */
    var isFeatureEnabled: Boolean = false
        private set
    /**
     * Working copy of the stored phase; updatePhase reloads it from applicationData and
     * runPhaseLogic writes it back.
     */
    var currentPhase: Int = 0
        private set
    private var previousPhase: Int = 0
    /**
     * Crash days and crash count over config.dauDayWindow, refreshed by updatePhase and exposed
     * through trackO.
     */
    private var totalCrashDaysDefault: Int = 0
    private var totalCrashes: Int = 0
    /**
     * -1 runs no window logic, 1 runs applyRevertWindow, 2 runs applyPhaseMemoryWindow; copied
     * from and back to applicationData.
     */
    private var phaseLogicToRun: Int = -1
    /**
     * Filled by config.loadRuntime; every phase threshold and window length is read from it, so it
     * must load before the phase logic runs.
     */
    private var config = VelnoRioConfig()
    private var crashDataSync = CrashDataSync()

    /**
     * Label sent by trackPhase; each branch that changes the phase overwrites it, so it stays
     * default_phase when no rule fired.
     */
    private var phaseChangeReason = "default_phase"
    val bannerRefreshRate: Int
        get() = config.bannerRefreshRate
    val phase1Strength: Int
        get() = config.phase1Strength
    /**
     * Crash count, then crash days; for example 4 crashes on 2 days gives 4@2.
     */
    val trackO: String
        get() = "$totalCrashes@${totalCrashDaysDefault}"

    val trackS: String
        get() = "${CoreSDK.instance.applicationData.currentPhase}" +
                "@${if (CoreSDK.instance.applicationData.currentPhase == 1)
                    config.phase1Strength else ""}" +
                "@${CoreSDK.instance.applicationData.previousPhase}"
    /**
     * Only these gameId_clientId keys trigger a crash-data download in fetchCrashData.
     */
    val allowedGameClients: List<String> = listOf(
        "8_0",
        "9_0",
        "9_1",
        "11_0",
        "14_0",
        "15_0",
        "15_1",
        "17_0",
        "22_0",
        "31_0",
        "33_0"
    )
    /**
     * Returns true only when all four runtime strings are valid and config accepts the merged
     * string; if any string is invalid, the stored phase data is reset instead.
     */
    override fun loadRuntime(): Boolean {
        val varOne = CoreSDK.instance.admonConfig.getRuntime("admon_limited_ad_types_init_var1")
        val varTwo = CoreSDK.instance.admonConfig.getRuntime("admon_limited_ad_types_init_var2")
        val varOneCountry =
            CoreSDK.instance.admonConfig.getRuntime("admon_limited_ad_types_init_country_var1")
        val varTwoCountry =
            CoreSDK.instance.admonConfig.getRuntime("admon_limited_ad_types_init_country_var2")
        if (AdmonAdUtils.isValidString(varOne) && AdmonAdUtils.isValidString(varTwo) && AdmonAdUtils.isValidString(
                varOneCountry
            ) && AdmonAdUtils.isValidString(varTwoCountry)
        ) {
            val eligibleVar = CoreSDK.instance.admonConfig.getExperimentVariant("admon_limited_ad_types_init")
            var mergedVar = ""
            // Variant 1 or 2 picks its country##value pair; any other variant leaves mergedVar
            // empty, and config.loadRuntime decides the result.
            when (eligibleVar) {
                1 -> {
                    mergedVar = "$varOneCountry##$varOne"
                }

                2 -> {
                    mergedVar = "$varTwoCountry##$varTwo"
                }
            }
            val loadedRuntime = config.loadRuntime(mergedVar)
            AdmonFeatureHealth.checkRuntime(
                "VelnoRioInit",
                loadedRuntime,
                mergedVar,
                config.toString()
            )
            if (!loadedRuntime) {
                // Stored phase, then @, then @previousPhase only when the stored window is 2:
                // phase 0, window 2, previous 3 gives 0@@3; otherwise the result is something like
                // 2@.
                val value = CoreSDK.instance.applicationData.currentPhase.toString() + "@" +
                        (if (CoreSDK.instance.applicationData.phaseLogicToRun == 2)
                            "@${CoreSDK.instance.applicationData.previousPhase}" else "")
                CoreSDK.instance.mediation.track(
                    "ad_crashes_bounce",
                    "feature_eligibility",
                    "selective_de_init",
                    "",
                    "Mismatch in runtime values",
                    "",
                    value
                )
            }
            return loadedRuntime
        }
        // Clears only the stored values; the fields keep their defaults because runPhaseLogic does
        // not run.
        resetPhaseData()
        return false
    }

    override fun updateEligibility() {
        Logger2.d("Feature:", "VelnoRio: updateEligibility")
        this.isFeatureEnabled = true
        Logger2.d("Feature:", "VelnoRio: feature enabled")
    }

    /**
     * config must be loaded before runPhaseLogic reads its windows, and the feature is enabled
     * only after the phase is settled and saved.
     */
    override fun initialize() {
        Logger2.d("Feature:", "VelnoRio: initialize")
        if (!loadRuntime()) return
        runPhaseLogic()
        updateEligibility()
    }

    /**
     * Loads the stored state and crash totals, applies the window named by the stored
     * phaseLogicToRun, then may advance one phase by the default crash-day rule.
     */
    private fun updatePhase() {
        phaseLogicToRun = CoreSDK.instance.applicationData.phaseLogicToRun
        currentPhase = CoreSDK.instance.applicationData.currentPhase
        previousPhase = CoreSDK.instance.applicationData.previousPhase
        // crash days and crash count within the default DAU window
        totalCrashDaysDefault =
            CoreSDK.instance.featureController.historicalClient.getTotalCrashDaysForDauDays(
                config.dauDayWindow,
                "default_logic"
            )
        totalCrashes = CoreSDK.instance.featureController.historicalClient.getTotalCrashesForDauDays(
            config.dauDayWindow
        )
        // the window stored before this run decides the flow below
        val logicToRun = phaseLogicToRun
        // logicToRun keeps the window from before this run because applyRevertWindow may set
        // phaseLogicToRun to 2, and that must not trigger the early return below; a phase just
        // dropped to 0 can therefore still advance in the same run.
        when (logicToRun) {
            1 -> applyRevertWindow()
            2 -> {
                applyPhaseMemoryWindow()
                Logger2.d("Feature:", "VelnoRio: current phase $currentPhase")
                Logger2.d("Feature:", "VelnoRio: previous phase $previousPhase")
                Logger2.d("Feature:", "VelnoRio: current window $phaseLogicToRun")
            }
        }
        // While in the memory window, the default crash-day rule is skipped.
        if (logicToRun == 2) {
            Logger2.d("Feature:", "VelnoRio: current phase $currentPhase")
            Logger2.d("Feature:", "VelnoRio: previous phase $previousPhase")
            Logger2.d("Feature:", "VelnoRio: current window $phaseLogicToRun")
            return
        } else if (currentPhase == 4) {
            // phase 4: no further phase change
            Logger2.d("Feature:", "VelnoRio: current phase $currentPhase")
            Logger2.d("Feature:", "VelnoRio: previous phase $previousPhase")
            Logger2.d("Feature:", "VelnoRio: current window $phaseLogicToRun")
            return
        }
        Logger2.d("Feature:", "VelnoRio: total crash days for default window $totalCrashDaysDefault")
        // crashDayDiff is indexed by the current phase, and a missing entry yields -1, which
        // disables advancing; with crashDayDiff [2,3,5], phase 1 and 3 crash days, the phase moves
        // to 2 with previous 1 and window 1.
        val defaultWindowTotalCrashDays = if (config.crashDayDiff.size > currentPhase)
            config.crashDayDiff[currentPhase] else -1
        if (defaultWindowTotalCrashDays != -1 &&
            totalCrashDaysDefault >= defaultWindowTotalCrashDays
        ) {
            previousPhase = currentPhase
            currentPhase = previousPhase + 1
            phaseLogicToRun = 1
            phaseChangeReason = "phase_change"
            crashDataSync.deleteCrashDataFromServer()
        }
        Logger2.d("Feature:", "VelnoRio: current phase $currentPhase")
        Logger2.d("Feature:", "VelnoRio: previous phase $previousPhase")
        Logger2.d("Feature:", "VelnoRio: current window $phaseLogicToRun")
    }

    /**
     * The state is written back last, so until then applicationData and trackS still hold the
     * values from before this run.
     */
    private fun runPhaseLogic() {
        fetchCrashData()
        updatePhase()
        trackPhase()
        CoreSDK.instance.applicationData.phaseLogicToRun = phaseLogicToRun
        CoreSDK.instance.applicationData.currentPhase = currentPhase
        CoreSDK.instance.applicationData.previousPhase = previousPhase
    }

    /**
     * Runs in window 2, where previousPhase holds the phase that was dropped; the method either
     * keeps waiting, clears that memory, or restores the phase.
     */
    private fun applyPhaseMemoryWindow() {
        // memory window logic switched off: reset all phase data
        if (config.runPhaseMemoryWindowLogic == 0) {
            currentPhase = 0
            previousPhase = 0
            phaseLogicToRun = -1
            phaseChangeReason = "reset"
            return
        } else if (currentPhase != 0) {
            // The memory logic applies only while at phase 0; any other phase keeps the state
            // unchanged.
            return
        }
        phaseChangeReason = "default_reverted"
        // The window length is phaseMemoryWindow[previousPhase], so the list needs an entry for
        // every phase that can be remembered.
        val totalCrashDays =
            CoreSDK.instance.featureController.historicalClient.getTotalCrashDaysForDauDays(
                config.phaseMemoryWindow[previousPhase],
                "phase_logic"
            )
        Logger2.d("Feature:", "VelnoRio: total crash days for phase memory window $totalCrashDays")
        // Enough recorded entries to cover the window with no crash days ends the memory, for
        // example window 7 with 8 entries and 0 crash days; with 7 or fewer entries the state
        // stays in window 2.
        if (CoreSDK.instance.featureController.historicalClient.totalCrashesEntries > config.phaseMemoryWindow[previousPhase] &&
            totalCrashDays == 0) {
            previousPhase = 0
            phaseLogicToRun = -1
            phaseChangeReason = "reset"
        }
        // Any crash day in the window restores the remembered phase directly; for example previous
        // 2 becomes current 2 with window 1.
        if (totalCrashDays > 0) {
            currentPhase = previousPhase
            previousPhase = 0
            phaseLogicToRun = 1
            phaseChangeReason = "phase_reverted_change"
            crashDataSync.deleteCrashDataFromServer()
        }
    }

    /**
     * Runs in window 1: a phase drops to 0 only after a full clean window, meaning
     * revertWindow[currentPhase] entries with no crash days.
     */
    private fun applyRevertWindow() {
        if (currentPhase == 0) return
        val totalCrashDays =
            CoreSDK.instance.featureController.historicalClient.getTotalCrashDaysForDauDays(
                config.revertWindow[currentPhase],
                "revert_logic"
            )
        Logger2.d("Feature:", "VelnoRio: total crash days for phase revert window $totalCrashDays")
        // The phase stays when there was a crash day or the history is shorter than the window;
        // for example window 5 with 4 entries keeps it.
        if (totalCrashDays > 0 ||
            CoreSDK.instance.featureController.historicalClient.totalCrashesEntries < config.revertWindow[currentPhase]) {
            return
        }
        // With memory logic on, the dropped phase is remembered for window 2; otherwise all phase
        // data is reset.
        if (config.runPhaseMemoryWindowLogic == 1) {
            previousPhase = currentPhase
            phaseLogicToRun = 2
            phaseChangeReason = "reverted"
        } else {
            previousPhase = 0
            phaseLogicToRun = -1
            phaseChangeReason = "reset"
        }
        currentPhase = 0
        crashDataSync.deleteCrashDataFromServer()
    }

    private fun fetchCrashData() {
        val gameId = CoreSDK.instance.admonConfig.gameId()
        val clientId = CoreSDK.instance.applicationData.clientId
        Logger2.d("Feature:", "VelnoRio: getCrashDataFromServer ${gameId}_$clientId")
        // The key is gameId_clientId; for example game 9 and client 1 give 9_1, which is listed.
        if ("${gameId}_$clientId" in allowedGameClients) {
            crashDataSync.getCrashDataFromServer()
        }
    }

    /**
     * Writes defaults to applicationData only; the fields of this object are not touched.
     */
    private fun resetPhaseData() {
        CoreSDK.instance.applicationData.currentPhase = 0
        CoreSDK.instance.applicationData.previousPhase = 0
        CoreSDK.instance.applicationData.phaseLogicToRun = -1
    }

    /**
     * Reports the working fields before they are saved, in the same format as trackS, for example
     * 1@3@0.
     */
    private fun trackPhase() {
        val value = "$currentPhase" +
                "@${if (currentPhase == 1) config.phase1Strength else ""}" +
                "@$previousPhase"
        CoreSDK.instance.mediation.track(
            "ad_crashes_bounce",
            "flow_logic",
            "selective_de_init",
            phaseChangeReason,
            "",
            "",
            value
        )
    }

    /**
     * Serialises the get and delete calls through requestInFlight: a get that arrives while busy
     * is dropped, while a delete is remembered in pendingRetry and replayed from the next success
     * callback.
     */
    class CrashDataSync {

        // boolean value to check if an apiCall is under process already.
        private var requestInFlight: Boolean = false
        // to check any pending data trigger to be made
        private var pendingRetry: Boolean = false

        /**
         * Needs valid user hash params and a tracking id; a response naming firebaseCrashes and
         * get with a d object updates historicalClient with crash count crc and last crash time
         * lc.
         */
        fun getCrashDataFromServer() {
            val params = CoreSDK.instance.admonConfig.userHashParams()
            val gameId = CoreSDK.instance.admonConfig.gameId()
            val clientId = CoreSDK.instance.applicationData.clientId
            val trackingId = CoreSDK.instance.admonConfig.trackingId()
            Logger2.d("Feature:", "VelnoRio: getCrashDataFromServer $params $trackingId")
            if (!AdmonAdUtils.isValidString(params) || !AdmonAdUtils.isValidString(trackingId)
            ) {
                // If data is not present then don't call the api.
                return
            }

            // In case any api call is in-flight. don't hit the api yet.
            if (requestInFlight) {
                return
            }

            // testMode chooses between two endpoints, and the delete request makes the same
            // choice.
            val url = if (CoreSDK.instance.admonConfig.testMode())
                "https://staging.backend.example/admon/rest"
            else
                "https://prod.backend.example/admon/rest"

            // Query keys are g for game id, c for client id and tr for tracking id; params are
            // passed separately.
            val map: MutableMap<String, String> = mutableMapOf()
            map["g"] = gameId.toString()
            map["c"] = clientId.toString()
            map["tr"] = trackingId
            Logger2.d("Feature:", "VelnoRio: getCrashDataFromServer $url $map $params")

            // Set before sending so that calls arriving before a callback see the request as busy.
            requestInFlight = true
            BackgroundRequests.sendRequest(url,
                "firebaseCrashes",
                "get",
                map, params, object : ConfigCallback {
                    override fun onSuccess(data: String) {
                        Logger2.d(
                            "Feature:",
                            "VelnoRio: getCrashDataFromServer: downloaded data $data"
                        )
                        // Cleared before parsing so that the pending delete replayed below is not
                        // blocked by this request.
                        requestInFlight = false
                        if (AdmonAdUtils.isValidString(data)) {
                            try {
                                // Validate if parsed data is correct.
                                val dataObject = Json.parseToJsonElement(
                                    data
                                ).jsonObject
                                // jsonObject throws when d is not an object; that exception is
                                // caught below and only logged.
                                if (AdmonAdUtils.isValidJSONObject(dataObject) &&
                                    dataObject["c"]?.jsonPrimitive?.contentOrNull ==
                                    "firebaseCrashes" &&
                                    dataObject["a"]?.jsonPrimitive?.contentOrNull == "get" &&
                                    dataObject["d"]?.jsonObject != null
                                ) {
                                    Logger2.d(
                                        "Feature:",
                                        "VelnoRio: getCrashDataFromServer: config is successfully downloaded $dataObject"
                                    )
                                    val dataJO = dataObject["d"]?.jsonObject ?: buildJsonObject { }
                                    // A missing or non-numeric crc or lc falls back to 0.
                                    val totalCrashes =
                                        dataJO["crc"]?.jsonPrimitive?.intOrNull ?: 0
                                    val lastCrashTime =
                                        dataJO["lc"]?.jsonPrimitive?.longOrNull ?: 0L
                                    CoreSDK.instance.featureController.historicalClient.updateCrashesData(lastCrashTime, totalCrashes)
                                } else {
                                    Logger2.w(
                                        "Feature:",
                                        "VelnoRio: getCrashDataFromServer: " +
                                                "Downloaded config is invalid $dataObject"
                                    )
                                }
                            } catch (e: Exception) {
                                Logger2.w(
                                    "Feature:",
                                    "VelnoRio: getCrashDataFromServer: Error in Downloaded config"
                                )

                            }
                        }
                        // A delete requested while this get ran is sent now, even when the
                        // response was invalid.
                        if (pendingRetry) {
                            pendingRetry = false
                            deleteCrashDataFromServer()
                        }
                    }

                    // Failure only clears the busy flag; a pending delete waits for a later
                    // success callback.
                    override fun onFailure(reason: String?) {
                        requestInFlight = false
                        Logger2.w(
                            "Feature:",
                            "VelnoRio: Config failed to download. Reason - $reason"
                        )
                    }
                })
        }

        /**
         * The local crash history is reset first, so the reset happens even when params are
         * missing or the request is deferred.
         */
        fun deleteCrashDataFromServer() {
            Logger2.d("Feature:", "VelnoRio: deleteCrashDataFromServer")
            CoreSDK.instance.featureController.historicalClient.resetCrashesDataForUser()
            val params = CoreSDK.instance.admonConfig.userHashParams()
            val gameId = CoreSDK.instance.admonConfig.gameId()
            val clientId = CoreSDK.instance.applicationData.clientId
            val trackingId = CoreSDK.instance.admonConfig.trackingId()
            if (!AdmonAdUtils.isValidString(params) || !AdmonAdUtils.isValidString(trackingId)
            ) {
                // If data is not present then don't call the api.
                return
            }

            // In case any api call is in-flight. don't hit the api yet.
            if (requestInFlight) {
                // Deferred rather than dropped; the delete runs again from the success callback of
                // the current request.
                pendingRetry = true
                return
            }

            val url = if (CoreSDK.instance.admonConfig.testMode())
                "https://staging.backend.example/admon/rest"
            else
                "https://prod.backend.example/admon/rest"

            val map: MutableMap<String, String> = mutableMapOf()
            map["g"] = gameId.toString()
            map["c"] = clientId.toString()
            map["tr"] = trackingId
            Logger2.d(
                "Feature:",
                "VelnoRio: deleteCrashDataFromServer $url $map $params"
            )

            requestInFlight = true
            BackgroundRequests.sendRequest(url,
                "firebaseCrashes",
                "delete",
                map, params, object : ConfigCallback {
                    override fun onSuccess(data: String) {
                        Logger2.d(
                            "Feature:",
                            "VelnoRio: deleteCrashDataFromServer: downloaded data $data"
                        )
                        requestInFlight = false
                        if (AdmonAdUtils.isValidString(data)) {
                            try {
                                // Validate if parsed data is correct.
                                val dataObject = Json.parseToJsonElement(
                                    data
                                ).jsonObject
                                // The response is only validated and logged; nothing is stored
                                // from it.
                                if (AdmonAdUtils.isValidJSONObject(dataObject) &&
                                    dataObject["c"]?.jsonPrimitive?.contentOrNull ==
                                    "firebaseCrashes" &&
                                    dataObject["a"]?.jsonPrimitive?.contentOrNull == "delete" &&
                                    dataObject["d"]?.jsonObject != null
                                ) {
                                    Logger2.d(
                                        "Feature:",
                                        "VelnoRio: deleteCrashDataFromServer: config is successfully downloaded"
                                    )
                                } else {
                                    Logger2.w(
                                        "Feature:",
                                        "VelnoRio: deleteCrashDataFromServer: " +
                                                " Downloaded config is invalid"
                                    )
                                }
                            } catch (e: Exception) {
                                Logger2.w(
                                    "Feature:",
                                    "VelnoRio: deleteCrashDataFromServer: Error in Downloaded config"
                                )
                            }
                        }
                        // Replays a delete that was requested while this one ran.
                        if (pendingRetry) {
                            pendingRetry = false
                            deleteCrashDataFromServer()
                        }
                    }

                    override fun onFailure(reason: String?) {
                        requestInFlight = false
                        Logger2.w(
                            "Feature:",
                            "VelnoRio: Config failed to download. Reason - $reason"
                        )
                    }
                })
        }
    }
}
