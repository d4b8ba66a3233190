/*
 * Parses a VAST inline ad into the data the player uses. One pull-parser pass collects media
 * files, the video click-through and error URLs. Icons and companions are each assembled from the
 * child tags read since their opening tag and emitted at their closing tag. Writing to a parcel
 * stores only the XML, so createFromParcel rebuilds every field by parsing again.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable
import android.util.Xml
import org.xmlpull.v1.XmlPullParser

class MediaFile(val url: String, val type: String?, val bitrate: Int)

class MediaFiles(val files: List<MediaFile>)

class VastIcon(
    val imageUrl: String?, val imageType: String?, val width: Int?, val height: Int?,
    val xPosition: String?, val yPosition: String?, val clickUrl: String?, val trackingUrl: String?,
)

/**
 * End cards and icons share one shape, and the parser fills both from the same tags.
 */
typealias EndCard = VastIcon

/**
 * A VAST inline ad, read from its XML: the media files, the video's click-through, the privacy
 * icons, the end cards (companions) and the error trackers. It travels in intents as its XML.
 */
class VastData(private val xml: String) : Parcelable {
    /**
     * Stays null when the XML has no MediaFile tag.
     */
    var mediaFiles: MediaFiles? = null
    /**
     * Each ClickThrough overwrites it, so the last one in the document wins.
     */
    var videoClickUrl: String? = null
    val icons = mutableListOf<VastIcon>()
    val endCards = mutableListOf<EndCard>()
    val errorUrls = mutableListOf<String>()

    init {
        val parser = Xml.newPullParser()
        parser.setInput(xml.reader())
        val files = mutableListOf<MediaFile>()
        // Attributes of the last Icon or Companion opened. They are read again at its closing tag
        // for size and position.
        var attrs = emptyMap<String, String>()
        var image: Pair<String, String?>? = null
        var click: String? = null
        var tracking: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                val name = parser.name
                // For example, <Icon width="20" height="20" xPosition="left"> yields width 20,
                // height 20 and xPosition left at the closing tag. A non-numeric width becomes
                // null there.
                if (name == "Icon" || name == "Companion") attrs = (0 until parser.attributeCount).associate { parser.getAttributeName(it) to parser.getAttributeValue(it) }
                // Every start tag reads type, falling back to creativeType, though only MediaFile
                // and StaticResource use the result.
                val type = parser.getAttributeValue(null, "type") ?: parser.getAttributeValue(null, "creativeType")
                // A missing or non-numeric bitrate counts as 0.
                val bitrate = parser.getAttributeValue(null, "bitrate")?.toIntOrNull() ?: 0
                // nextText returns the element's text and leaves the parser on its end tag, so the
                // loop's next call moves past it.
                when (name) {
                    "MediaFile" -> files.add(MediaFile(parser.nextText().trim(), type, bitrate))
                    "ClickThrough" -> videoClickUrl = parser.nextText().trim()
                    "Error" -> errorUrls.add(parser.nextText().trim())
                    "StaticResource" -> image = parser.nextText().trim() to type
                    "IconClickThrough", "CompanionClickThrough" -> click = parser.nextText().trim()
                    "IconClickTracking", "CompanionClickTracking" -> tracking = parser.nextText().trim()
                }
            } else if (parser.eventType == XmlPullParser.END_TAG && (parser.name == "Icon" || parser.name == "Companion")) {
                val icon = VastIcon(
                    image?.first, image?.second, attrs["width"]?.toIntOrNull(), attrs["height"]?.toIntOrNull(),
                    attrs["xPosition"], attrs["yPosition"], click, tracking,
                )
                if (parser.name == "Icon") icons.add(icon) else endCards.add(icon)
                // Reset so that an icon or companion without its own image, click or tracking
                // doesn't inherit the previous one's. attrs needs no reset, as the next opening
                // Icon or Companion replaces it.
                image = null; click = null; tracking = null
            }
        }
        if (files.isNotEmpty()) mediaFiles = MediaFiles(files)
    }

    /**
     * Only the XML goes into the parcel, and the parsed fields are rebuilt from it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(xml)

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<VastData> {
        /**
         * readString may return null, and orEmpty turns that into an empty string before parsing.
         */
        override fun createFromParcel(parcel: Parcel) = VastData(parcel.readString().orEmpty())
        override fun newArray(size: Int) = arrayOfNulls<VastData>(size)
    }
}
