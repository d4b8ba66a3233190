/*
 * How the user answered a consent layer; Compliance sends its name.
 */
package compliance

enum class UserInteractionType { ACCEPT_ALL, DENY_ALL, NO_INTERACTION, GRANULAR }
