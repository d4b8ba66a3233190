package json

/** The JSON key of a model property; the reflection readers find it on the backing field. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonField(val value: String)
