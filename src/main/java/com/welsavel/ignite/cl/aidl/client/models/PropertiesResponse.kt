/*
 * Carries one property's details and type as a Response, passing the task id and partner metadata
 * to the base class; these default to an empty id and no metadata.
 */
package com.welsavel.ignite.cl.aidl.client.models

/**
 * Class object for handling properties response.
 */
class PropertiesResponse(
    val propertyDetails: PropertyDetails,
    val type: PropertyType,
    taskId: String = "",
    partnerMetaData: String? = null
) : Response(taskId, partnerMetaData) {

    /**
     * Only the type and the three detail fields appear; taskId and partnerMetaData are left out of
     * the string.
     */
    override fun toString(): String {
        return "PropertiesResponse(" +
                "PropertyType = $type, " +
                "PropertyName = ${propertyDetails.propertyName}, " +
                "PropertyValue = ${propertyDetails.propertyValue}, " +
                "RefreshTIme in epoch time= ${propertyDetails.expiration})"
    }
}
