/*
 * Takes a request's result: the body on success, else an error text, possibly null.
 */
package app.util2

interface ConfigCallback {
    fun onSuccess(data: String)

    fun onFailure(error: String?)
}
