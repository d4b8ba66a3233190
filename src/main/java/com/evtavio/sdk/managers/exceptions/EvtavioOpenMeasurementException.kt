package com.evtavio.sdk.managers.exceptions

 /// Thrown when an Open Measurement operation fails.
 class EvtavioOpenMeasurementException(message: String) : Exception(message)
