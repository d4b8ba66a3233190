/*
 * Listeners run on each clickthrough, each given a string that may be null.
 */
package com.evtavio.sdk.interfaces.managers

interface IClickthroughManager {
    var onClickthroughPerformed: MutableList<(String?) -> Unit>
}
