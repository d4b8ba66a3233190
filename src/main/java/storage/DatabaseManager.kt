package storage

/** The database's maintenance under an older name. */
internal typealias DatabaseManager = app.uid.HistoricalClient.DatabaseMaintenance
