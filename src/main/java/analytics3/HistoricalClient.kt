package analytics3

import app.util2.AdmonAdUtils

class HistoricalClient {

    fun impressionUpsertJob(impressionData: ImpressionData2) {
        val midnightTimeStamp = AdmonAdUtils.getMidnightTimestamp(impressionData.timeStamp)
        val aggData = database.aggregatedImpressionDataQueries.getData(midnightTimeStamp,
                impressionData.adType, impressionData.gamePlacement,
                impressionData.mediationSource, impressionData.adUnitName
        ).executeAsOneOrNull()

        // The first impression of a day creates the row with a count of 1. Later ones add to it.
        if (aggData != null)
            database.aggregatedImpressionDataQueries.incrementData(
                    impressionData.revenue, 1, impressionData.clicks, midnightTimeStamp,
                    impressionData.adType, impressionData.gamePlacement, impressionData.mediationSource,
                    impressionData.adUnitName
            )
        else
            database.aggregatedImpressionDataQueries.insert(
                    impressionData.revenue, 1, impressionData.clicks, midnightTimeStamp,
                    impressionData.adType, impressionData.gamePlacement, impressionData.mediationSource,
                    impressionData.adUnitName
            )

    }

    fun gameDataUpsertJob(midNightTimeStamp: Long, puzzleClearData: PuzzleClearData) {
        val aggData = database.aggregatedGameDataQueries.getData(midNightTimeStamp).executeAsOneOrNull()

        if (aggData != null)
            database.aggregatedGameDataQueries.incrementData(1, puzzleClearData.puzzleClearTime, 0, midNightTimeStamp)
        else
            database.aggregatedGameDataQueries.insert(midNightTimeStamp, 1, puzzleClearData.puzzleClearTime, 0)
    }

    fun adUnitDataUpsertJob(adUnitName: String, count: Long, clicks: Long, impressions: Long) {
        // This is keyed to the current day, not to an event time.
        val midnightTimeStamp = AdmonAdUtils.getMidnightTimestamp()
        val aggData = database.aggregatedAdUnitDataQueries.getData(adUnitName, midnightTimeStamp).executeAsOneOrNull()

        if (aggData != null)
            database.aggregatedAdUnitDataQueries.incrementData(count, clicks, impressions, adUnitName, midnightTimeStamp)
        else
            database.aggregatedAdUnitDataQueries.insert(adUnitName, midnightTimeStamp, count, clicks, impressions)
    }

    fun lifetimeImpressionsJob(timeToCPMnImpsIT: MutableMap<Long, Pair<Double, Number>>, adType: Long) {

        for (i in timeToCPMnImpsIT.keys) {
            val cpm = timeToCPMnImpsIT[i]?.first
            // Going through toInt truncates fractional counts, so 2.7 becomes 2. Values outside
            // Int range wrap before widening to Long.
            val impsCount = timeToCPMnImpsIT[i]?.second?.toInt()?.toLong()

            if (cpm != null && impsCount != null) {

                val midnightTimeStamp = AdmonAdUtils.convertToMilliSeconds(i)
                // The day row is inserted without checking for an existing one, unlike the upsert
                // jobs. CPM is per thousand impressions, so a CPM of 4.0 stores 0.004.
                database.aggregatedImpressionDataQueries.insert(
                        cpm/1000, impsCount, 0, midnightTimeStamp,
                        adType, -1, 1, ""
                )
                // One lifetime row exists per adType with the fixed -1 and 1 values. It is
                // incremented when present and created on first use.
                val isChecked = database.aggregatedImpressionDataQueries.getLifetime(adType, -1, 1).executeAsOneOrNull()?.countOfImpressions

                if (isChecked!=null)
                    database.aggregatedImpressionDataQueries.updateLifetime(cpm/1000, impsCount, 0, adType, -1, 1)
                else
                    database.aggregatedImpressionDataQueries.insertLifetime(cpm/1000, impsCount, 0, adType, -1, 1)
            }
        }

    }

    fun puzzleClearTimeJob(historicalClientData: HistoricalClientData) {
        for (i in historicalClientData.timeToPuzzleClearNCount.keys) {

            val puzzleTime = historicalClientData.timeToPuzzleClearNCount[i.toLong()]?.first()?.toInt()?.toLong()
            val puzzleCount = historicalClientData.timeToPuzzleClearNCount[i.toLong()]?.second?.toInt()?.toLong()

            if (puzzleTime != null && puzzleCount != null) {
                // Map keys are converted to milliseconds before being used as the day key.
                val midNightTimeStamp = AdmonAdUtils.convertToMilliSeconds(i.toLong())
                database.aggregatedGameDataQueries.insert(midNightTimeStamp, puzzleCount, puzzleTime, 0)
            }
        }
    }

    private fun impressionUpdateJob(impressionData: ImpressionData2, clicks: Long, revenue: Double, impressionCount: Long) {
        val midnightTimeStamp = AdmonAdUtils.getMidnightTimestamp(impressionData.timeStamp)
        val aggData = database.aggregatedImpressionDataQueries.getData(midnightTimeStamp,
                impressionData.adType, impressionData.gamePlacement,
                impressionData.mediationSource, impressionData.adUnitName)
                .executeAsOneOrNull()
        if (aggData != null) {
            // The increment is keyed by the fetched row's fields, but the lifetime update uses
            // impressionData's. Nothing is written when no day row exists.
            database.aggregatedImpressionDataQueries.incrementData(
                    revenue, impressionCount, clicks, aggData.midNightTimeStamp,
                    aggData.adType, aggData.gamePlacement,
                    aggData.mediationSource, aggData.adUnitName
            )
            database.aggregatedImpressionDataQueries.updateLifetime(revenue, impressionCount, clicks, impressionData.adType, impressionData.gamePlacement, impressionData.mediationSource)
        }



    }

    private object CrashesCountSelector : (CrashesData) -> CharSequence {
        override fun invoke(crashData: CrashesData) = crashData.crashesCount.toString()
    }

    fun impressionLevelInsertJob(inputList: List<Number>, adType: Long) {
        val timeStamp = AdmonAdUtils.getCurrentTimestamp()
        for (i in inputList.indices) {
            // Rows are stamped current time minus index, so each value gets a distinct timestamp
            // and index 0 is newest. Values are divided by 1000, e.g. 2.5 becomes 0.0025.
            database.impressionLevelDataQueries.insert(adType, -1, 1, inputList[i].toDouble()/1000, timeStamp - i)
        }
    }

}
