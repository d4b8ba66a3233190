/*
 * Bundles UsercentricsSettings, a list of UsercentricsService entries and a separately stored
 * service count in one immutable value.
 */
package app.consent.model

import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings

data class NewSettingsData(
    val data: UsercentricsSettings,
    val services: List<UsercentricsService>,
    val servicesCount: Int
)
