// Stand-in for the consent SDK (outside code no registry serves): its log levels, least first.
package app.consent.model

enum class LogLevel { NONE, ERROR, WARNING, DEBUG }
