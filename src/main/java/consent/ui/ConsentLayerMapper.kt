/*
 * Assembles the full consent layer model from settings, customization, labels and translations by
 * delegating to a first-layer and a second-layer mapper. Both sub-mappers are built once at
 * construction, and map and mapTV call them anew on each call. map yields the standard two-layer
 * model plus a Labels bundle, while mapTV yields the TV variant, which carries only the aria
 * labels.
 */
package consent.ui

import app.consent.labels.ConsentLabels
import app.consent.data.Customization
import app.consent.data.FullLayerModel
import app.consent.data.GeneralLabels
import app.consent.data.Labels
import app.consent.data.Service
import app.consent.data.TvLayer
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization

class ConsentLayerMapper constructor(
    private val settings: UsercentricsSettings,
    private val customization: Customization,
    private val labels: ConsentLabels,
    private val translations: LegalBasisLocalization,
    controllerId: String,
    categories: List<UsercentricsCategory>,
    services: List<Service>
) {
    private val generalMapper = FirstLayerMapper(settings, customization, labels)
    /**
     * controllerId, categories and services go only to this mapper and are not kept as fields of
     * this class.
     */
    private val secondLayerMapper = SecondLayerMapper(
        settings = settings,
        translations = translations,
        customization = customization,
        controllerId = controllerId,
        categories = categories,
        services = services,
        serviceLabels = labels.service
    )

    /**
     * The GeneralLabels part reuses accept, deny and more from the general labels but takes the
     * save text from settings; the fourth Labels argument is always null.
     */
    fun labels(): Labels =
        Labels(
            labels.general,
            labels.service,
            GeneralLabels(
                labels.general.acceptAll,
                labels.general.denyAll,
                labels.general.more,
                settings.labels.btnSave
            ),
            null,
            labels.ariaLabels
        )

    fun map(): FullLayerModel =
        FullLayerModel(
            customization = customization,
            first = generalMapper.map(),
            second = secondLayerMapper.map(),
            labels = labels()
        )

    /**
     * Unlike map, the TV model gets only labels.ariaLabels, not the Labels bundle.
     */
    fun mapTV(): TvLayer = TvLayer(
        customization = customization,
        first = generalMapper.mapTV(),
        second = secondLayerMapper.mapTV(),
        labels = labels.ariaLabels
    )
}
