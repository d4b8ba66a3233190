/*
 * Makes app.util2.Logger2 reachable from the util package under its own name.
 */
package util

typealias Logger2 = app.util2.Logger2
