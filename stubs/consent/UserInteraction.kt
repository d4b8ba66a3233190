// Stand-in for the consent SDK (outside code no registry serves): how the user left a layer.
package consent

enum class UserInteraction { ACCEPT_ALL, DENY_ALL, NO_INTERACTION, GRANULAR }
