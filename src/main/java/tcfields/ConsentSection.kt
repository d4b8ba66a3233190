package tcfields

/**
 * The segments of a TC string.
 */
enum class ConsentSection { CORE, VENDORS_DISCLOSED, VENDORS_ALLOWED, PUBLISHER_TC }
