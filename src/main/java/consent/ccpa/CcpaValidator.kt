package consent.ccpa

internal object CcpaValidator {
    /**
     * Exactly four characters: a literal 1, then three of n, N, y, Y or -.
     */
    private val regex = Regex("^[1][nNyY-][nNyY-][nNyY-]\$")

    /**
     The pattern you need is:

     ^       - Begins the string

     [1]     - First character is a 1.

     [nNyY-] - Second, third, and fourth characters can be one of the given group.

     \$       - End of the string

     So, all together it looks like: ^[1][nNyY-][nNyY-][nNyY-]\$
     */

    fun isValidString(ccpaString: String) = regex.matches(ccpaString)
}
