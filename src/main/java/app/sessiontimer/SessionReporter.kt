/*
 * Acts as a plain callback. Each invocation adds a new subscription to the settings ID observable
 * and reports a billing session for every ID it emits.
 */
package app.sessiontimer

import billing.BillingService
import settings.SettingsOrchestrator

public class SessionReporter(
    private val billingService: BillingService,
    private val settingsOrchestrator: SettingsOrchestrator,
) : () -> Unit {

    override fun invoke() {
        settingsOrchestrator.settingsIdObservable.subscribe { it: String ->
            billingService.reportSession(it)
        }
    }

}
