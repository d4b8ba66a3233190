package com.evtavio.sdk.managers.exceptions

 /// Thrown if there is an issue relating to parsing JSON.
 class SessionJSONDecodeError(message: String): EvtavioSessionException(message)
