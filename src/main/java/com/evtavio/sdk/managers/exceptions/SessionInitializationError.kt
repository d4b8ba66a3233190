package com.evtavio.sdk.managers.exceptions

/// Thrown if there is an issue with session initialisation.
class SessionInitializationError(message: String): EvtavioSessionException(message)
