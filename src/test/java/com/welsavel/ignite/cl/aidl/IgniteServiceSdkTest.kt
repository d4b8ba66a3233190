/*
 * Connects IgniteServiceSdk to the service that IgniteHost registers with a one-package catalogue.
 * It then lets 31 minutes of main-looper time pass before asking for the inventory. The log must
 * hold a single success listing the catalogue's package, with no disconnect and no error. Every
 * callback appends to log, and the final idle lets queued replies arrive before the check.
 */
package com.welsavel.ignite.cl.aidl

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.host.IgniteHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IgniteServiceSdkTest {
    @Test
    fun reAuthorisesOnceWhenTheSessionHasExpired() {
        val log = ArrayList<String>()
        // The catalogue given here is what getInventory later reports as its packages.
        IgniteHost.register(RuntimeEnvironment.getApplication(), "com.a.game")
        val service = IgniteServiceSdk.init(Robolectric.buildActivity(Activity::class.java).get(), "client", false)
        service.connect(object : IConnectionCallback {
            override fun onConnected() {}
            override fun onDisconnected(message: String?) { log += "disconnected $message" }
        })
        // idleFor moves the main looper's clock forward and runs every delayed task due within the
        // 31 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31))
        service.getInventory(object : IResponseCallback<AppsPackagesResponse, Error, Progress> {
            override fun onSuccess(response: AppsPackagesResponse) { log += "success ${response.packages}" }
            override fun onError(error: Error) { log += "error ${error.code}" }
            override fun onProgress(progress: Progress) {}
            override fun onScheduled(taskInfo: TaskInfo) {}
            override fun onStart(taskInfo: TaskInfo) {}
        }, Bundle(), Bundle())
        // Runs the tasks queued by getInventory so its callback has fired before the log is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("success [com.a.game]"), log)
    }
}
