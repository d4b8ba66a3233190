/*
 * Abstract base pairing a CountdownConfiguration with a ReportAdConfiguration; both fields are
 * reassignable vars.
 */
package com.evtavio.sdk.data.models

abstract class AdConfiguration (var countdownConfiguration: CountdownConfiguration,
                                var reportAdConfiguration: ReportAdConfiguration
)
