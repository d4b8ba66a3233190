/*
 * Wraps one nullable metadata string as a value with structural equality.
 */
package com.welsavel.ignite.cl.aidl.client.models

data class ApplicationMetaData(val applicationMetadata: String?)
