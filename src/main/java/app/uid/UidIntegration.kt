package app.uid

import H6.k_2
import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import app.zalrabex.AdConfigs
import app.util2.Logger2
import com.applovin.sdk.AppLovinSdk
import com.inmobi.sdk.InMobiSdk
import com.mobilefuse.sdk.MobileFuseTargetingData
import org.json.JSONException
import org.json.JSONObject
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Base64

object UidIntegration {
    private var email: String = ""
    var token: String? = null
        private set
    private var config: Map<String, Any>? = null

    /***
     * Process #3. Generate the user's identity from the unique identifier
     * and the endpoint that can process it.
     */
    fun generateIdentity() {
        // Any exception here, including a null config when initialize has not run, is only logged
        // and sends no completion callback.
        try {
            val status = k_2.getInstance()
                .getCurrentIdentityStatus()
                .toString()

            /***
             * If user has opted out, exit
             */
            if (status == "OPT_OUT") {
                // Opted-out users finish the process without a new identity being generated.
                AdmonMediation.getInstance().featureController.uidIntegration.onProcessComplete()
                return
            }

            /***
             * Pass the hashed email and the configured keys to the UID processor
             */
            k_2.getInstance().generateIdentity(
                I6.b_2.b_3(email), config!!["subscriptionId"]!! as String,
                config!!["publicKey"]!! as String
            ) { result ->
                /***
                 * On success, apply the advertising token, otherwise report the failure
                 */
                when (result) {
                    is k_2.c_2.b_2 -> {
                        /***
                         * Notify that the identity has been generated
                         */
                        AdmonMediation.getInstance().featureController.uidIntegration.onGenerateIdentitySuccess(
                            status
                        )

                        /***
                         * Apply the advertising token, if one is present or call
                         * the failure callback
                         */
                        k_2.getInstance().getAdvertisingToken()?.run {
                            // A success without an advertising token is reported as a token
                            // failure. onProcessComplete still follows in both branches.
                            applyAdvertisingToken(this)
                        } ?: AdmonMediation.getInstance().featureController.uidIntegration.onAdvertisingTokenFailure()
                    }
                    is k_2.c_2.a_2 -> {
                        /***
                         * Notify that the identity cannot be retrieved
                         */
                        AdmonMediation.getInstance().featureController.uidIntegration.onGenerateIdentityFailure(
                            result.ex.toString()
                        )
                    }
                }

                /***
                 * Notify that the processing has finished
                 */
                AdmonMediation.getInstance().featureController.uidIntegration.onProcessComplete()
            }
        } catch (ex: Exception) {
            Logger2.e("Feature:", "UIDIntegration: Exception in generating identity", ex)
        }
    }

    /***
     * Process #2: Hashes the user's email. The hashed email is assigned
     * to the email field so that it is available further down the processing sequence
     */
    fun hashEmail() {
        // An empty email stays empty rather than being hashed.
        if (email.isEmpty()) return
        email = try {
            /***
             * Hash the email with SHA-256 and encode it as Base64
             */
            val digested = MessageDigest.getInstance("SHA-256")
                .digest(email.toByteArray(StandardCharsets.UTF_8))
            // A SHA-256 digest is 32 bytes, which encodes to 44 Base64 characters ending in one
            // '='.
            Base64.getEncoder().encodeToString(digested)
        } catch (ex: Exception) {
            // On failure email becomes empty, which makes updateAdvertisingToken skip identity
            // generation.
            Logger2.e("Feature:", "UIDIntegration: Could not assign UID token", ex)
            ""
        }
    }

    /***
     * Process #1: The email is trimmed and converted to lowercase. If it belongs
     * to gmail, the dots are removed and everything from the first '+' onwards
     * is dropped from the local part
     */
    fun normalizeEmail() {
        email = email.trim().lowercase()
        if (!email.endsWith("@gmail.com")) {
            return
        }

        email = email.substring(0, email.length - 10).replace(".", "")

        // Cuts from the first '+', so "johndoe+ads" becomes "johndoe" before the domain is
        // re-appended.
        val index = email.indexOf("+")
        if (index != -1) {
            email = email.substring(0, index)
        }
        email += "@gmail.com";
    }

    /***
     * Process #0: Prepare the email by executing each stage in sequence
     */
    fun prepareEmail() {
        // Normalizing must come before hashing. hashEmail overwrites email, so a second call would
        // process the hash instead of the address.
        normalizeEmail()
        Logger2.d("Feature:", "UIDIntegration: Normalized user email is $email")
        hashEmail()
        Logger2.d("Feature:", "UIDIntegration: Final encoded email is $email")
    }

    /***
     * Call this method to register the uid2 token
     */
    fun applyAdvertisingToken(advertisingToken: String) {
        // The token is stored before the try, so it stays set even if reapplying the identity
        // throws.
        token = advertisingToken
        try {
            val identity = k_2.getInstance().getCurrentIdentity()
            if (identity != null) {
                k_2.getInstance().setIdentity(identity)
            }
            AdmonMediation.getInstance().featureController.uidIntegration.onAdvertisingTokenSuccess()
        } catch (ex: Exception) {
            Logger2.e("Feature:", "UIDIntegration: Could not assign UID token", ex)
        }
    }


    /***
     * This method must be called first.
     * This configures all of the UID related stuff and notifies once the
     * UID processor has been initialized.
     */
    @Throws(H6.b_2::class)
    fun initialize() {
        /***
         * Read the user's email
         */
        this.email = AdmonMediation.getInstance().admonConfig.userEmail()

        /***
         * Pick the staging or the production config
         */
        this.config = if (AdmonMediation.getInstance().admonConfig.testMode()) {
            // Test mode selects the staging config. The url, subscriptionId and publicKey all come
            // from this map.
            AdConfigs.AD_UID_STAGING_CONFIG
        } else {
            AdConfigs.AD_UID_PROD_CONFIG
        }

        /***
         * Initialize the UID processor with the configured url
         */
        k_2.init(
            ActivityHolder.getInstance().activity!!,
            config?.get("url") as String? ?: ""
        )
        // Initialization is reported through this callback, not when initialize returns.
        k_2.getInstance().setOnInitialized({
            AdmonMediation.getInstance().featureController.uidIntegration.onInitialized()
        })
    }

    /**
     * Sets the uid2 token in Applovin user settings
     */
    fun setTokenAppLovin() {
        // Sends the current token, which is null until applyAdvertisingToken has run.
        AppLovinSdk.getInstance(ActivityHolder.getInstance().activity!!)
            .settings
            .setExtraParameter(
                "uid2_token",
                token
            )
    }

    /**
     * Sets the uid2 token in InMobi
     */
    @Throws(JSONException::class)
    fun setTokenInMobi() {
        val unifiedId = JSONObject()
        // InMobi and MobileFuse both receive the token under the "uidapi.com" key.
        unifiedId.put("uidapi.com", token)
        InMobiSdk.setPublisherProvidedUnifiedId(unifiedId)
    }

    /**
     * Sets the uid2 token in MobileFuse
     */
    fun setTokenMobileFuse() {
        MobileFuseTargetingData.setExtendedUserId(
            "uidapi.com",
            token
        )
    }

    /***
     * Generates and assigns the advertising token to the UID processor.
     * From here, there are 3 possibilities:
     * 1. The advertising token has already been generated. Closure is notified.
     * 2. The email is empty. Closure is notified.
     * 3. The identity is generated from the email.
     */
    fun updateAdvertisingToken() {
        /***
         * Fetch the advertising token first, if it has already been generated
         * and return
         */
        k_2.getInstance().getAdvertisingToken()?.run {
            // An empty stored token falls through to generating a new identity.
            if (this.isNotEmpty()) {
                applyAdvertisingToken(this)
                // Ends the process here, so the email is neither prepared nor hashed.
                return AdmonMediation.getInstance().featureController.uidIntegration.onProcessComplete()
            }
        }

        /***
         * Prepare the email.
         */
        prepareEmail()

        /***
         * If the email is empty, skip everything
         */
        if (email.isEmpty()) {
            // Empty after preparation means no email was configured or hashing failed.
            AdmonMediation.getInstance().featureController.uidIntegration.onProcessComplete()
            return
        }

        /***
         * Call the token generator
         */
        generateIdentity()
    }
}
