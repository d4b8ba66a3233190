/*
 * Upserts a puzzle clear into the historic data store, widening its time to Long.
 */
package analytics3

suspend fun puzzleClearJob(
    puzzleClearTime: Int,
    puzzleClearType: String,
    historicClient: HistoricClient
) {
    historicClient.getHistoricDataStore()!!
        .upsertPuzzleClearData(PuzzleClearData(puzzleClearType, puzzleClearTime.toLong(), false))
}
