/*
 * Turns a failed online initialization error into one whose message adds a fixed prefix to a
 * user-facing explanation, chosen by the wrapped error's message.
 */
package app.errors

/** Thrown when an error occurs initializing the instance. */
class InitializationError(initializeOnlineError: SdkException) : SdkException(
    message = "ConsentKit initialization failed: " + createErrorMessage(initializeOnlineError)
) {

    companion object {
        /**
         * Compares the wrapped message exactly against four known texts: the two fetch failures
         * map to a network explanation and the two not-found messages map to a configuration
         * explanation. Any other wording, even a small change, gets the generic text.
         */
        fun createErrorMessage(initializeOnlineError: SdkException) = when (initializeOnlineError.message) {
            "Unable to find available languages, please make sure your settingsID and version are correct." -> "Unable to initialise due to wrong configuration, please make sure your settingsID/ruleSetID is correct."
            "Something went wrong while fetching the Rule Set." -> "Unable to initialise due to poor or no network connection."
            "Something went wrong while fetching the available languages." -> "Unable to initialise due to poor or no network connection."
            "Unable to find the Rule Set, please make sure your ruleSetID is correct." -> "Unable to initialise due to wrong configuration, please make sure your settingsID/ruleSetID is correct."
            else -> "Something went wrong during the initialisation."
        }
    }
}
