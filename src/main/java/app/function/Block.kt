package app.function

/** A block of work that takes one value and has no result. */
typealias Block = (Any) -> Unit
