package app.firebase

/**
 * Firebase's consent settings: the consent template they are kept under.
 */
object FirebaseSettings {
    var templateId = ""
        private set

    fun setFirebaseTemplateId(templateId: String) {
        this.templateId = templateId
    }
}
