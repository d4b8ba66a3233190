package com.evtavio.sdk.managers.exceptions

/// Thrown when a required value is null.
class EvtavioNullPointerException(message: String) : Exception(message)
