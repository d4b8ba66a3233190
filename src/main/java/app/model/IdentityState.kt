/*
 * Defines the closed set of identity states, so `when` over them can be exhaustive.
 */
package app.model

import identity.Identity

sealed interface IdentityState {
    /**
     * Three states carry an Identity; the other five are singletons with no data.
     */
    data class Established(val identity: Identity): IdentityState

    data class Expired(val identity: Identity): IdentityState

    data object Invalid: IdentityState

    data object Loading: IdentityState

    data object NoIdentity: IdentityState

    data object OptOut: IdentityState

    data object RefreshExpired: IdentityState

    data class Refreshed(val identity: Identity): IdentityState
}
