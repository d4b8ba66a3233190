// Stand-in for the consent SDK (outside code no registry serves): its consent layers, as a plain
// dialog over the activity. The first layer offers accept and deny; the second also lists the
// services to choose one by one and save.
package app.state

import android.app.Activity
import android.app.AlertDialog
import consent.UserInteraction
import consent.UserResponse

class LayerPresenter(private val activity: Activity) {
    fun showFirstLayer(callback: (UserResponse?) -> Unit) = show(false, callback)

    fun showSecondLayer(callback: (UserResponse?) -> Unit) = show(true, callback)

    private fun show(secondLayer: Boolean, callback: (UserResponse?) -> Unit) {
        val sdk = ConsentSdkCore.getInstance()
        val consents = sdk.consents
        val chosen = BooleanArray(consents.size) { consents[it].status }
        var answered = false
        fun answer(response: UserResponse) {
            if (answered) return
            answered = true
            callback(response)
        }
        val builder = AlertDialog.Builder(activity)
            .setTitle("Privacy settings")
            .setPositiveButton("Accept all") { _, _ -> answer(sdk.saveDecisions(UserInteraction.ACCEPT_ALL) { true }) }
            .setNegativeButton("Deny all") { _, _ -> answer(sdk.saveDecisions(UserInteraction.DENY_ALL) { false }) }
            .setOnDismissListener {
                answer(UserResponse(sdk.getControllerId(), UserInteraction.NO_INTERACTION, sdk.consents))
            }
        if (secondLayer) {
            builder.setMultiChoiceItems(consents.map { it.dataProcessor }.toTypedArray(), chosen) { _, which, on ->
                chosen[which] = on
            }.setNeutralButton("Save") { _, _ ->
                answer(sdk.saveDecisions(UserInteraction.GRANULAR) { service ->
                    chosen[consents.indexOfFirst { it.templateId == service.templateId }]
                })
            }
        } else {
            builder.setMessage("We and our partners use your data for ads and analytics. Accept or deny it; change it at any time in the privacy settings.")
        }
        builder.show()
    }
}
