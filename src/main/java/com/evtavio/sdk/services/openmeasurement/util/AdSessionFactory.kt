/*
 * Builds an Open Measurement ad session for a native audio ad. It sets up a configuration for an
 * audible audio impression, turns each verification node into a script resource, loads the JS SDK
 * from assets and creates a native session context. When content is loaded and a view is given, it
 * marks each overlay control as a friendly obstruction and registers the ad view, delaying that
 * registration until layout if the view has no size yet.
 */
package com.evtavio.sdk.services.openmeasurement.util

import android.content.Context
import android.view.View

import com.evtavio.sdk.data.models.VerificationNode
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.iab.omid.library.audiomob.adsession.AdSession
import com.iab.omid.library.audiomob.adsession.AdSessionConfiguration
import com.iab.omid.library.audiomob.adsession.AdSessionContext
import com.iab.omid.library.audiomob.adsession.CreativeType
import com.iab.omid.library.audiomob.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.audiomob.adsession.ImpressionType
import com.iab.omid.library.audiomob.adsession.Owner
import com.iab.omid.library.audiomob.adsession.Partner
import com.iab.omid.library.audiomob.adsession.VerificationScriptResource

import java.net.URL

internal object AdSessionFactory {
    fun getNativeAdSession(context: Context, customReferenceData: String?, verificationNodes: MutableList<VerificationNode>, version: String?, view: View?, skipButton: View?, countdownText: View?, adProgressBar: View?, reportButton: View?, infoIcon: View?, contentLoaded: Boolean, amDebug: IAMDebug, muteIcon: View?, unmuteIcon: View?): AdSession {
        val creativeType = CreativeType.AUDIO
        val impressionType = ImpressionType.AUDIBLE
        val owner = Owner.NATIVE
        val external = false

        // The same native owner is passed for both owner arguments.
        val config: AdSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(creativeType, impressionType, owner, owner, external)

        val partner: Partner = Partner.createPartner("Examplecorp", version)
        val verificationScriptResources: MutableList<VerificationScriptResource> = mutableListOf();

        // A node whose resource cannot become a URL throws; it is logged and skipped, so the
        // session still gets the other nodes.
        for (verificationNode in verificationNodes) {
            try {
                val resources = getVerificationScriptResources(verificationNode.resource, verificationNode.parameters, verificationNode.vendor)
                verificationScriptResources.addAll(resources)
            } catch(e: Exception) {
                amDebug.log("Unable to instantiate session context: Failed to create verification resource for vendor. error: ${e.message}");
            }
        }

        // An IOException from loading the asset is not caught here and propagates out of this
        // method.
        val jsSdk: String = JsSdkFactory.getJsSdk(context, amDebug)
        // From here on, this local named context shadows the Context parameter.
        val context: AdSessionContext = AdSessionContext.createNativeAdSessionContext(partner, jsSdk, verificationScriptResources, null, customReferenceData)

        val adSession: AdSession = AdSession.createAdSession(config, context)

        // Without loaded content or a view, no obstructions are added and no ad view is registered
        // on the session.
        if (contentLoaded && view != null) {
            addFriendlyObstruction(adSession, skipButton, "Banner skip button");
            addFriendlyObstruction(adSession, countdownText, "Banner countdown text");
            addFriendlyObstruction(adSession, adProgressBar, "Banner progress bar");
            addFriendlyObstruction(adSession, reportButton, "Banner report button");
            addFriendlyObstruction(adSession, infoIcon, "Banner report info icon");
            addFriendlyObstruction(adSession, muteIcon, "Mute button");
            addFriendlyObstruction(adSession, unmuteIcon, "Unmute button");

            registerAdView(view, adSession, amDebug);
        }

        return adSession
    }

    fun getURL(_url: String?): URL {
        // A null or malformed string makes the URL constructor throw, which the loop in
        // getNativeAdSession catches.
        return URL(_url)
    }

    private fun getVerificationScriptResources(resourcesStr: String?, params: String?, vendorKeyString: String?):  MutableList<VerificationScriptResource> {
        // A non-empty params string produces a resource that carries the vendor key and
        // parameters; null or empty produces one with the URL only.
        val vsr: VerificationScriptResource = if (params != null && !params.isEmpty()) {
            VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKeyString, getURL(resourcesStr), params)
        } else {
            VerificationScriptResource.createVerificationScriptResourceWithoutParameters(getURL(resourcesStr))
        }

        return mutableListOf(vsr)
    }

    private fun addFriendlyObstruction(adSession: AdSession, view: View?, description: String) {
        // Views that are absent are skipped, so callers can pass every control without checking it
        // first.
        if (view == null) {
            return
        }

        adSession.addFriendlyObstruction(view, FriendlyObstructionPurpose.OTHER, description)
    }

    private fun registerAdView(nameContainer: View?, adSession: AdSession, amDebug: IAMDebug) {
        if (nameContainer == null) {
            amDebug.log("Open Measurement can't find the activity's root view.");
            return;
        }

        try {
            // A view with both dimensions non-zero is registered at once.
            if (nameContainer.width != 0 && nameContainer.height != 0) {
                adSession.registerAdView(nameContainer);
                return;
            }

            // Not laid out yet: register once the view has a size
            nameContainer.post {
                // The posted check runs after the message queue reaches it; if the view still has
                // no size then, it is never registered.
                if (nameContainer.width > 0 && nameContainer.height > 0) {
                    adSession.registerAdView(nameContainer);
                }
            }
        } catch (e: Exception) {
            amDebug.log("Failed to register view with OM SDK: ${e.message}");
        }
    }
}
