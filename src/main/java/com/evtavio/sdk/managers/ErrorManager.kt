/*
 * Matches an ad error code against five ApiStatusCodes constants covering missing ads, frequency
 * caps and bad requests. A code outside them matches no branch.
 */
package com.evtavio.sdk.managers

import com.evtavio.sdk.utility.ApiStatusCodes

internal class ErrorManager() {

    fun handleAdErrors(errorCode: Int) {
        when (errorCode) {
            ApiStatusCodes.NO_AD_AVAILABLE -> {

            }
            ApiStatusCodes.FREQUENCY_CAP_REACHED -> {

            }
            ApiStatusCodes.INCORRECT_API -> {

            }
            ApiStatusCodes.INVALID_REQUEST_BODY -> {

            }
            ApiStatusCodes.AD_NOT_FOUND -> {

            }

        }
    }
}
