/*
 * Button label with an optional URL and device storage list, both defaulting to null.
 */
package app.consent.data

data class PredefinedUIStorageInformationButtonInfo(
    val label: String,
    val url: String? = null,
    val deviceStorage: List<StorageDevice>? = null
)
