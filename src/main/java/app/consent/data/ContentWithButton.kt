/*
 * Pairs a content string with an optional storage-information button, as a ContentBlock.
 */
package app.consent.data

class ContentWithButton(
    val content: String,
    val button: PredefinedUIStorageInformationButtonInfo?
) : ContentBlock()
