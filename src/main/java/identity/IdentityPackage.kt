/*
 * Bundles a validity flag, optional error message, optional identity and status.
 */
package identity

data class IdentityPackage(
    val valid: Boolean,
    val errorMessage: String?,
    val identity: Identity?,
    val status: IdentityStatus
)
