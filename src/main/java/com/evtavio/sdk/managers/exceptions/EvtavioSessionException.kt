package com.evtavio.sdk.managers.exceptions

/// Base class for errors raised by the session.
sealed class EvtavioSessionException(message: String): Exception(message)
