// Stand-in for the consent SDK (outside code no registry serves): where the user is.
package com.usercentrics.sdk.v2.location.data

data class UsercentricsLocation(val countryCode: String, val regionCode: String)
