/*
 * Holds one experiment assignment, parses it from a colon-separated record ended by "^", and
 * serializes it back in the same field order. serialize writes refId where parse reads requestId,
 * so a round trip sets requestId to that refId. getValueByKey exposes the fields by short keys.
 */
package tracking

class TrackingEntry(
    val experimentId: String = "",
    val groupId: String = "",
    val segment: String = "",
    val region: String = "",
    val platform: String = "",
    val appVersion: String = "",
    val sdkVersion: String = "",
    private val country: String = "0",
    val opportunityId: String = "",
    val lastUpdate: Long = 0,
    var trackingData: String = "",
    val requestId: String = "",
    var trafficVersion: String = ""
    ) {

    /**
     * Called as TrackingEntry.ExperimentRecordParser.parse; the abstract class only hosts the
     * companion.
     */
    abstract class ExperimentRecordParser {
        companion object {
            fun parse(record: String?): TrackingEntry? {
                if (record == null) return null
                // Only the text before the first "^" is read.
                val cookies = record.split("^")
                if (cookies.isEmpty()) return null

                val fields = cookies[0].split(":")
                // Fewer than 12 fields yields null, while a non-numeric field 9 throws
                // NumberFormatException from toLong.
                if (fields.size < 12) return null

                val experimentId = fields[1]
                val groupId = fields[2]
                val segment = fields[3]
                val region = fields[4]
                val platform = fields[5]
                val appVersion = fields[6]
                val sdkVersion = fields[7]
                val trackingData = fields[8]
                val lastUpdate = fields[9].toLong()
                val opportunityId = fields[10]
                val country = fields[11]
                // Field 0 is the position serialize uses for refId.
                val requestId = fields[0]
                //Extract traffic redistribution version if exist
                val trafficRedistributionVersion = if (fields.size >= 13) fields[12] else ""

                return TrackingEntry(
                    experimentId,
                    groupId,
                    segment,
                    region,
                    platform,
                    appVersion,
                    sdkVersion,
                    country,
                    opportunityId,
                    lastUpdate,
                    trackingData,
                    requestId,
                    trafficRedistributionVersion
                )
            }
        }
    }

    /**
     * The "co" key is the only way to read the private country; unknown keys return "".
     */
    fun getValueByKey(key: String): String {
        return when (key) {
            "k" -> experimentId
            "p" -> groupId
            "c" -> segment
            "o" -> region
            "f" -> platform
            "g" -> appVersion
            "s" -> sdkVersion
            "b" -> trackingData
            "oppId" -> opportunityId
            "rid" -> requestId
            "co" -> country
            "tfv" -> trafficVersion
            else -> ""
        }
    }

    fun serialize(refId: String): String {
        // A value containing ":" or "^" shifts or truncates fields on parse. An empty
        // trafficVersion still writes a 13th field, which parses back as "".
        return "$refId:$experimentId:$groupId:$segment:$region:$platform:$appVersion:$sdkVersion:$trackingData:$lastUpdate:$opportunityId:$country:$trafficVersion^"
    }
}
