package app.ralbenor

/**
 * The rewarded popup's counters kept in the mediation data.
 */
class RalbeNorData {
    var popupShownPuzzleGap = 0
    var numW2eDoneFromPopupForDay = 0
}
