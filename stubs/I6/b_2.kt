// Stand-in for the UID2 client SDK's identity requests (an ad identity service): b_3 asks for an
// identity by hashed email.
package I6

class b_2 {
    class b_3(val hashedEmail: String)
}
