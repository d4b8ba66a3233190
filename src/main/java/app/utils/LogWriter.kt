/*
 * Logs a formatted line to Android's log unless the level is below DebugImpl.debugLevel: it finds
 * a caller frame on the stack, pads its class and method names into fixed-width columns, then adds
 * the message and any throwable's stack trace. Nothing is logged when no frame is found.
 */
package app.utils

import android.util.Log
import debug.DebugImpl
import java.io.PrintWriter
import java.io.StringWriter

object LogWriter {
    private const val TAG = "Crux"

    fun printLog(
        level: Int = Log.DEBUG,
        msg: String = "",
        throwable: Throwable? = null,
        customTag: String? = null
    ) {
        if (level < DebugImpl.debugLevel) return
        
        val stackTrace = Thread.currentThread().stackTrace
        var targetElement: StackTraceElement? = null

        // Find the first frame whose class is not the caller's class
        if (stackTrace != null) {
            // The class of frame 2 in a new Throwable's trace is the one to skip; the first thread
            // frame from index 2 whose class name does not contain it is used.
            val packageName = Throwable().stackTrace[2].className
            for (idx in 2..stackTrace.size) {
                val className = stackTrace[idx].className ?: ""
                if (!className.contains(packageName!!)) {
                    targetElement = stackTrace[idx]
                    break
                }
            }
        }

        if (targetElement == null) return

        val elementLog = StringBuilder()

        // 1) Class Name
        var classn = targetElement!!.className
        // Keeps the simple class name, e.g. app.utils.NetworkStatus gives NetworkStatus, then
        // truncates or space-pads it to exactly 20 characters.
        classn = classn!!.substring(classn.lastIndexOf('.') + 1)
        var tmpBuilder = StringBuilder()
        val maxLength = 20
        if (classn!!.length > maxLength) tmpBuilder.append(classn!!.substring(0, maxLength))
        else {
            tmpBuilder.append(classn)
            for (i in 0..maxLength - classn!!.length - 1) tmpBuilder.append(' ')
        }
        classn = tmpBuilder.toString()
        elementLog.append(classn)

        // 2) Method Name
        var methodn = targetElement!!.methodName
        tmpBuilder = StringBuilder()
        var index = maxLength
        // The method name is cut to 20 characters and padded after its (), e.g. run gets 17
        // spaces.
        if (methodn!!.length < maxLength) index = methodn!!.length
        methodn = methodn!!.substring(0, index)
        tmpBuilder.append(methodn).append("()")
        index = 0
        while (index < maxLength - methodn!!.length) {
            tmpBuilder.append(' ')
            index++
        }
        methodn = tmpBuilder.toString()
        elementLog.append(" # ").append(methodn)

        // 3) Message
        if (msg.isNotEmpty()) elementLog.append("=> ").append(msg)

        // 4) Throwable
        if (null != throwable) {
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            throwable.printStackTrace(pw)
            pw.flush()
            elementLog.append("\n Throwable: ").append(sw.toString())
        }

        // The tag is Crux when customTag is null, otherwise Crux>customTag.
        Log.println(level, customTag?.let{"$TAG>$customTag"} ?: TAG , elementLog.toString())
    }
}
