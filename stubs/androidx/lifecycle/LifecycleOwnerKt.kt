/* Stand-in for lifecycle-runtime-ktx's lifecycleScope (an AAR, not served as a jar). */
package androidx.lifecycle

import java.util.WeakHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

private val scopes = WeakHashMap<LifecycleOwner, CoroutineScope>()

/** A scope on the main thread, one per owner, that lives as long as the owner. */
val LifecycleOwner.lifecycleScope: CoroutineScope
    get() = synchronized(scopes) { scopes.getOrPut(this) { CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate) } }
