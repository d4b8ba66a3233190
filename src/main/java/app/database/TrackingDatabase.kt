package app.database

import app.tracking2.FilteredTrackingQueries
import app.tracking2.TrackingDataQueries
import app.tracking2.TrackingMetadataQueries
import driver.SqlDriver
import tracking.TrackingDb

class TrackingDatabase(driver: SqlDriver) {
    val trackingData: TrackingDataQueries
    val filteredTracking: FilteredTrackingQueries
    val trackingMetadata: TrackingMetadataQueries

    init {
        val queries = TrackingDb(driver)
        trackingData = queries.trackingData()
        filteredTracking = queries.filteredTracking()
        trackingMetadata = queries.trackingMetadata()
    }
}
