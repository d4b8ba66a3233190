/*
 * Models an email, a phone number or a hash of either, each storing its string in data.
 */
package identity

sealed class IdentityInput(
    internal val data: String
) {
    data class Email(var email: String) : IdentityInput(email)
    data class EmailHash(var hash: String) : IdentityInput(hash)
    data class Phone(val phone: String) : IdentityInput(phone)
    data class PhoneHash(var hash: String) : IdentityInput(hash)
}
