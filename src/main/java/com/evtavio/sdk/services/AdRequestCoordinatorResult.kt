package com.evtavio.sdk.services

import com.evtavio.sdk.utility.DeveloperUtility

/**
 * Result bundle from [AdRequestCoordinator.Companion.create].
 *
 * @property coordinator Fully wired ad request coordinator.
 * @property developerUtility Developer utility used by the ad request builder.
 */
internal data class AdRequestCoordinatorResult(
    val coordinator: AdRequestCoordinator,
    val developerUtility: DeveloperUtility
)
