package com.evtavio.sdk.managers.exceptions

 /// Thrown if the request times out.
 class SessionTimeoutError(message: String): EvtavioSessionException(message)
