package app.function

typealias Block = (String?) -> Unit

typealias Action<V> = () -> V

typealias ResponseCallback = (String, Map<String, Any>) -> Unit
