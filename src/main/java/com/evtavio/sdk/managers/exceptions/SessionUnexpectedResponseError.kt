package com.evtavio.sdk.managers.exceptions

 /// Thrown if the response is unexpected.
 class SessionUnexpectedResponseError(message: String): EvtavioSessionException(message)
