package com.welsavel.ignite.cl.aidl

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.common.RequestConfig
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.host.IgniteHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class IgniteServiceSdkTest {
    private val log = ArrayList<String>()
    private var taskId: String? = null

    private inner class Recorder<R : com.welsavel.ignite.cl.aidl.client.models.Response, E : Error, P : Progress> : IResponseCallback<R, E, P> {
        override fun onSuccess(response: R) { log += "success ${(response as? InstallationResponse)?.application?.packageName ?: (response as? AppsPackagesResponse)?.packages}" }
        override fun onError(error: E) { log += "error ${error.code}" }
        override fun onProgress(progress: P) { log += "progress ${progress.getAction()} ${progress.getValue()}" }
        override fun onScheduled(taskInfo: TaskInfo) {
            taskId = taskInfo.taskId
            log += "scheduled ${taskInfo.application?.packageName}"
        }
        override fun onStart(taskInfo: TaskInfo) { log += "start" }
    }

    @Test
    fun connectsThenInstallsAndListsInventory() {
        IgniteHost.register(RuntimeEnvironment.getApplication(), "com.a.game,com.b.game")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val service = IgniteServiceSdk.init(activity, "client", true)
        service.connect(object : IConnectionCallback {
            override fun onConnected() { log += "connected" }
            override fun onDisconnected(message: String?) { log += "disconnected $message" }
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, IgniteServiceSdk.getIsAutoUpdateEnabled())
        service.getInventory(Recorder<AppsPackagesResponse, Error, Progress>(), Bundle(), Bundle())
        service.install("com.a.game", Recorder<InstallationResponse, InstallationError, InstallationProgress>(), RequestConfig())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(listOf("connected", "success [com.a.game, com.b.game]", "scheduled com.a.game", "start",
            "progress 0 50.0", "progress 0 100.0", "progress 1 100.0", "success com.a.game"), log)
    }

    @Test
    fun reAuthorisesOnceWhenTheSessionHasExpiredThenCancelReachesTheService() {
        IgniteHost.register(RuntimeEnvironment.getApplication(), "com.a.game")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val service = IgniteServiceSdk.init(activity, "client", false)
        service.connect(object : IConnectionCallback {
            override fun onConnected() {}
            override fun onDisconnected(message: String?) { log += "disconnected $message" }
        })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31))
        service.install("com.a.game", Recorder<InstallationResponse, InstallationError, InstallationProgress>(), RequestConfig())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("scheduled com.a.game"), log)
        service.cancelTask(taskId!!, Bundle())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(listOf("scheduled com.a.game", "error 5"), log)
    }
}
