/*
 * Gives any EvtavioError the current epoch time in milliseconds as a decimal string.
 */
package com.evtavio.sdk.services.exceptionhandler

fun EvtavioError.getTimestamp(): String = System.currentTimeMillis().toString()
