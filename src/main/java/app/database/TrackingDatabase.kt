/*
 * Wraps a SqlDriver in the generated TrackingDb and exposes its three query groups as fields. Each
 * group is taken once in init from the same TrackingDb instance, so all three share one driver.
 */
package app.database

import app.tracking2.FilteredTrackingQueries
import app.tracking2.TrackingDataQueries
import app.tracking2.TrackingMetadataQueries
import app.cash.sqldelight.db.SqlDriver
import tracking.TrackingDb

class TrackingDatabase(driver: SqlDriver) {
    val trackingDataQueries: TrackingDataQueries
    val filteredTrackingQueries: FilteredTrackingQueries
    val trackingMetadataQueries: TrackingMetadataQueries

    init {
        val queries = TrackingDb(driver)
        trackingDataQueries = queries.trackingData()
        filteredTrackingQueries = queries.filteredTracking()
        trackingMetadataQueries = queries.trackingMetadata()
    }
}
