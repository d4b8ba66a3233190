/*
 * Holds a reassignable top-level EmbraceBridge, initially an EmbraceBridgeImpl.
 */
package app.net.http

var instance: EmbraceBridge = EmbraceBridgeImpl()
