package R

/**
 *  Top level CruxConfigurations
 * **/
data class CruxConfiguration(
  var vitals: VitalsConfig? = null,
)
