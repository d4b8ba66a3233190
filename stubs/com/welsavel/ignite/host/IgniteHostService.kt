// Stand-in for the Ignite install service, which is another app on a device (a host this machine
// lacks). It answers the client's binder calls in the format the client reads: authorisation
// (sessions that expire), version, installs (scheduled, started, download and install progress,
// then success, or an error) from a catalogue of packages, inventory, cancel, and the auto-update
// setting, whose update job it runs and reports with the ACTION_APP_UPDATE_* broadcasts. The
// catalogue is the system property "ignite.catalogue" (package names, comma-separated). A test or
// the start registers it for binding (see README, "ignite").
package com.welsavel.ignite.host

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import ignite.AuthCallback
import ignite.ClientConfig
import ignite.ResultCallback
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class IgniteHostService : Service() {
    private val handler = Handler(Looper.getMainLooper())
    private val sessions = HashMap<String, Long>()
    private val tasks = HashMap<String, Task>()
    private var autoUpdate = false
    private var taskCount = 0

    private class Task(val json: JSONObject, val callback: ResultCallback?, val phases: List<Runnable>)

    private val catalogue: List<String>
        get() = System.getProperty("ignite.catalogue", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }

    val binder = object : ClientConfig.Stub() {
        override fun version() = envelope(JSONObject().put("versionName", VERSION).put("versionCode", 1), null)

        override fun authorize(clientId: String?, secret: String, metadata: Bundle, callback: AuthCallback?) {
            if (clientId.isNullOrEmpty() || secret.isEmpty()) {
                callback?.parseError(error(26, "Client is not authorised", null))
                return
            }
            val token = UUID.randomUUID().toString()
            sessions[token] = SystemClock.elapsedRealtime()
            callback?.parseSession(envelope(JSONObject().put("token", token).put("autoUpdateEnabled", autoUpdate), null))
        }

        override fun reportError(code: Int, message: String?) {}
        override fun sendBundle(bundle: Bundle?, header: Bundle?, resultCallback: ResultCallback?) = unknown(resultCallback)
        override fun dispatchBundle(bundle: Bundle?, header: Bundle?, resultCallback: ResultCallback?) = unknown(resultCallback)
        override fun sendBundleFor(toAppName: String?, bundle: Bundle?, header: Bundle?, resultCallback: ResultCallback?) = unknown(resultCallback)
        override fun dispatchBundleFor(toAppName: String?, bundle: Bundle?, header: Bundle?, resultCallback: ResultCallback?) = unknown(resultCallback)
        override fun dispatchRequest(api: String?, bundle: Bundle?, resultCallback: ResultCallback?) = sendRequest(api, bundle, resultCallback)
        override fun sendAction(api: String?, actionName: String?, bundle: Bundle?, resultCallback: ResultCallback?) = unknown(resultCallback)
        override fun dispatchAction(api: String?, actionType: String, bundle: Bundle?, resultCallback: ResultCallback?) = unknown(resultCallback)

        override fun sendRequest(api: String?, bundle: Bundle?, resultCallback: ResultCallback?) {
            val issued = sessions[bundle?.getString("token")]
            if (issued == null || SystemClock.elapsedRealtime() - issued > SESSION_MS) {
                resultCallback?.onFailure(error(14, "Session expired", null))
                return
            }
            val data = bundle?.getString("data")
            val action = bundle?.getBundle("action") ?: Bundle()
            when (api) {
                "install" -> install(JSONObject(data).getJSONObject("data"), resultCallback)
                "getInventory" -> resultCallback?.onResult(envelope(JSONObject().put("packages",
                    JSONArray(catalogue.map { JSONObject().put("packageName", it) })), newTaskId()))
                "cancelTask" -> cancel(data, resultCallback)
                "setAutoUpdateEnabled" -> setAutoUpdate(action.getBoolean("enabled"), resultCallback)
                else -> unknown(resultCallback)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    /** Finds the application by package name or by its id (its place in the catalogue, from 1). */
    private fun install(application: JSONObject, callback: ResultCallback?) {
        val taskId = newTaskId()
        val packageName = if (application.isNull("packageName")) {
            catalogue.getOrNull(application.optInt("applicationId", 0) - 1)
        } else application.getString("packageName")
        if (packageName == null || packageName !in catalogue) {
            callback?.onFailure(error(24, "Application not found", taskId, JSONArray().put(application)))
            return
        }
        application.put("packageName", packageName)
        val taskInfo = JSONObject().put("taskId", taskId).put("application", application).toString()
        val phases = ArrayList<Runnable>()
        phases += Runnable { callback?.onStarted(taskInfo) }
        for ((action, value) in listOf(0 to 50.0, 0 to 100.0, 1 to 100.0)) {
            phases += Runnable {
                val progress = JSONObject().put("value", value).put("action", action)
                callback?.onProgress(envelope(JSONObject().put("progress", progress).put("application", application), taskId))
            }
        }
        phases += Runnable {
            tasks.remove(taskId)
            callback?.onResult(envelope(application, taskId))
        }
        tasks[taskId] = Task(application, callback, phases)
        callback?.onScheduled(taskInfo)
        phases.forEachIndexed { i, phase -> handler.postDelayed(phase, STEP_MS * (i + 1)) }
    }

    private fun cancel(taskId: String?, callback: ResultCallback?) {
        val task = tasks.remove(taskId)
        if (task == null) {
            callback?.onFailure(error(24, "No such task: $taskId", taskId))
            return
        }
        task.phases.forEach { handler.removeCallbacks(it) }
        task.callback?.onFailure(error(5, "Task cancelled", taskId, JSONArray().put(task.json)))
        callback?.onResult(envelope(JSONObject(), taskId))
    }

    /** Enabling schedules the update job, which runs after a while; disabling cancels it. */
    private fun setAutoUpdate(enabled: Boolean, callback: ResultCallback?) {
        autoUpdate = enabled
        handler.removeCallbacks(updateJob)
        if (enabled) handler.postDelayed(updateJob, UPDATE_JOB_MS)
        broadcast(if (enabled) "JOB_SCHEDULED" else "JOB_CANCELLED")
        callback?.onResult(envelope(JSONObject().put("enabled", enabled), null))
    }

    private val updateJob = Runnable { broadcast("SUCCESS") }

    private fun broadcast(event: String) = sendBroadcast(Intent("com.welsavel.ignite.ACTION_APP_UPDATE_$event"))

    private fun unknown(callback: ResultCallback?) = callback?.onFailure(error(24, "Unknown request", null)) ?: Unit

    private fun newTaskId() = "task-${++taskCount}"

    private fun envelope(data: JSONObject, taskId: String?) = JSONObject().put("data", data).put("taskId", taskId).toString()

    private fun error(code: Int, message: String, taskId: String?, applications: JSONArray? = null): String {
        val error = JSONObject().put("code", code).put("message", message)
        if (applications != null) error.put("applicationsList", applications)
        return envelope(error, taskId)
    }

    companion object {
        const val VERSION = "2.0.2"
        const val SESSION_MS = 30 * 60 * 1000L
        const val STEP_MS = 500L
        const val UPDATE_JOB_MS = 60 * 1000L
    }
}
