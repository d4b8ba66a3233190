/*
 * The class is sealed with two object states, so a when over ResultState can match it
 * exhaustively.
 */
package state

sealed class ResultState {
    object Idle : ResultState()

    object Active : ResultState()
}
