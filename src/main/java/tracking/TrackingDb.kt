package tracking

import app.cash.sqldelight.db.SqlDriver
import app.tracking2.FilteredTrackingQueries
import app.tracking2.TrackingDataQueries
import app.tracking2.TrackingMetadataQueries

/**
 * The tracking database (crux_tracking.db): its three tables' queries over one driver. The schema
 * is TrackingDb::class.schema (tracking.impl).
 */
class TrackingDb(private val driver: SqlDriver) {
    fun trackingData() = TrackingDataQueries(driver)

    fun filteredTracking() = FilteredTrackingQueries(driver)

    fun trackingMetadata() = TrackingMetadataQueries(driver)
}
