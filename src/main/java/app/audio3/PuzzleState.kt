/*
 * Mutable holder for one puzzle's identity, open time, clear time and threshold status.
 */
package app.audio3

class PuzzleState {
    var puzzleOpenTime: Long = 0
    var puzzleClearTime = 0
    var puzzleClearThresholdStatus = false
    var puzzle = -1
    var puzzleType = ""
}
