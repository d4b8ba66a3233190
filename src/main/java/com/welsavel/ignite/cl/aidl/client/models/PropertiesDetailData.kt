/*
 * Wraps one PropertyDetails value; equality and copy come from the data class.
 */
package com.welsavel.ignite.cl.aidl.client.models

data class PropertiesDetailData(val propertyDetails: PropertyDetails)
