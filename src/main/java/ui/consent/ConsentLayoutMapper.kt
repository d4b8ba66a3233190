/*
 * Builds the full consent screen model. It joins one label set with a first layer and a second
 * layer, each made by its own mapper from the same constructor inputs. Both mappers get the same
 * settings, customization and ccpaEnabled flag, so the two layers are built from one
 * configuration.
 */
package ui.consent

import app.consent.data.Customization
import app.consent.data.FullLayerModel
import app.consent.data.GeneralLabels
import app.consent.data.Labels
import app.consent.data.Service
import app.labels.ConsentLabels
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization

class ConsentLayoutMapper(
    private val settings: UsercentricsSettings,
    private val customization: Customization,
    private val labels: ConsentLabels,
    private val controllerId: String,
    private val categories: List<UsercentricsCategory>,
    private val services: List<Service>,
    private val ccpaEnabled: Boolean,
    private val translations: LegalBasisLocalization
) {
    /**
     * The action labels come from two sources. Accept-all and deny-all come from the general
     * labels, while the more-info and save texts come from settings.ccpa, which must be non-null
     * or the !! throws.
     */
    fun labels() = Labels(
        general = labels.general,
        service = labels.service,
        actions = GeneralLabels(
            acceptAll = labels.general.acceptAll,
            denyAll = labels.general.denyAll,
            moreInfo = settings.ccpa!!.btnMoreInfo,
            save = settings.ccpa!!.btnSave,
        ),
        null,
        ariaLabels = labels.ariaLabels
    )

    /**
     * Each call creates new FirstLayerMapper and SecondLayerMapper instances, and labels() runs
     * here as well. So map() needs settings.ccpa to be non-null, just as labels() does.
     */
    fun map() = FullLayerModel(
        theme = customization, labels = labels(), layer = FirstLayerMapper(
            settings = settings, customization = customization, ccpaEnabled = ccpaEnabled
        ).map(), model = SecondLayerMapper(
            settings = settings,
            customization = customization,
            controllerId = controllerId,
            categories = categories,
            services = services,
            ccpaEnabled = ccpaEnabled,
            translations = translations
        ).map()
    )
}
