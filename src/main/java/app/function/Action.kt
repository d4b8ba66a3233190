package app.function

/** A block of work with no arguments and no result. */
typealias Action = () -> Unit
