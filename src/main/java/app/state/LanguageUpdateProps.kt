/*
 * Holds an UpdateLanguage function as a single immutable property.
 */
package app.state

import app.function.UpdateLanguage

internal class LanguageUpdateProps(val updateLanguage: UpdateLanguage)
