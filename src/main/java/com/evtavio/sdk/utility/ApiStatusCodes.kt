/*
 * Holds named HTTP status codes; each one is a var, so any caller can reassign it.
 */
package com.evtavio.sdk.utility

object ApiStatusCodes {
    var OK_CODE = 200
    var SUCCESS_CODE = 201
    var NO_AD_AVAILABLE = 204
    var INVALID_REQUEST_BODY = 400
    var INCORRECT_API = 401
    var AD_NOT_FOUND = 404
    var FREQUENCY_CAP_REACHED = 429
}
