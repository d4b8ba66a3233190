package app.network

import co.mellavo.crux_sdk_core.core.vitals.requestHandler.CppKeyHandler

/**
 * The version 3 key layout, which reads its keys from the same setting.
 */
class VersionThreeKeyHandler : CppKeyHandler()
