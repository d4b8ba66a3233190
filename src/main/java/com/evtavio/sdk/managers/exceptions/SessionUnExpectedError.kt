package com.evtavio.sdk.managers.exceptions

/// Thrown on an unexpected session error.
 class SessionUnExpectedError(message: String): EvtavioSessionException(message)
