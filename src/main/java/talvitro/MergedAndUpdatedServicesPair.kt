/*
 * Carries two Service lists, talviTro and updatedServices, as one value.
 */
package talvitro

import app.consent.data.Service

data class MergedAndUpdatedServicesPair(val talviTro: List<Service>, val updatedServices: List<Service>)
