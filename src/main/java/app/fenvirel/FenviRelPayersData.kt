package app.fenvirel

/**
 * The payer predictions and their tracking draw kept in the mediation data: -1 until known.
 */
class FenviRelPayersData {
    var dsModelFirstPayerPrediction = -1.0
    var dsModelCurrentPayerPrediction = -1.0
    var fenviRelPayersTrackingFlag = -1
    var fenviRelPayersTrackingFraction = 0.0
}
