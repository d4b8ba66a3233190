/*
 * Makes app.util2.AdmonAdUtils reachable from the util package as AdUtils.
 */
package util

typealias AdUtils = app.util2.AdmonAdUtils
