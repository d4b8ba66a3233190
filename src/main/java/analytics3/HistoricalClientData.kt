package analytics3

/**
 * The history the Flutter game kept before the store existed, as it is migrated: the last 100
 * puzzle clears (type, time, 1 when an interstitial followed) and the clears of each day (day in
 * seconds to clear time and count).
 */
data class HistoricalClientData(
    val last100PuzzleType: List<String> = listOf(),
    val last100PuzzleClearTime: List<Long> = listOf(),
    val last100PuzzleClearInterstitialRelation: List<Number> = listOf(),
    val timeToPuzzleClearNCount: Map<Long, Pair<Number, Number>> = mapOf(),
)

/** The keys of the migrated rows: rewarded video, the game's own events (puzzles), all. */
const val AD_TYPE_VIDEO = 3L
const val AD_TYPE_PUZZLE = 0L
const val GAME_PLACEMENT_ALL = -1L
const val GAME_PLACEMENT_GAME_START = 0L
const val MEDIATION_SOURCE_ALL = -1L
