<<<<<<< HEAD
// Stand-in for androidx.core's SharedPreferences.edit KTX extension.
=======
// Stand-in for androidx.core's SharedPreferences KTX extension.
>>>>>>> main
package androidx.core.content

import android.content.SharedPreferences

<<<<<<< HEAD
fun SharedPreferences.edit(commit: Boolean = false, action: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    action(editor)
    if (commit) {
        editor.commit()
    } else {
        editor.apply()
    }
=======
inline fun SharedPreferences.edit(commit: Boolean = false, action: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    action(editor)
    if (commit) editor.commit() else editor.apply()
>>>>>>> main
}
