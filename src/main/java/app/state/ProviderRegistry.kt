/*
 * Global mutable provider, initialized with a new UpdateSession from defaultSDKProvider.
 */
package app.state

internal var usercentricsProvider: UsercentricsProvider = defaultSDKProvider()

internal fun defaultSDKProvider() = UpdateSession()
