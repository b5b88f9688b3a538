/*
 * Downloads archive files one at a time and unzips each next to where it was saved, reporting
 * every state change through local broadcasts. Callers start the service with intents built by the
 * companion helpers, and onStartCommand turns each DownloadObj into a DownloadTask submitted to a
 * single-thread executor. Each task asks for the size with a HEAD request, checks free space,
 * resumes any partial file with a Range request, then extracts it. The tasks vector holds the
 * object and Future pairs; it is locked on itself, and the same lock guards mRecentDownloads.
 * onCreate must run before anything is queued, because it creates the executor.
 */
package com.syvinor.nurseryrhymespro.learning.service

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import logging.Logger
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.IBinder
import com.syvinor.nurseryrhymespro.games.Utility.ZipExtractor
import com.syvinor.nurseryrhymespro.learning.model.DownloadObj
import com.syvinor.nurseryrhymespro.learning.model.DownloadObj.ErrorObj
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper
import com.syvinor.nurseryrhymespro.utility.StorageUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.util.Vector
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class FileDownloadService : Service() {

    /**
     * Created in onCreate and nulled in onDestroy; with one thread, queued tasks run strictly in
     * submit order.
     */
    private var executor: ExecutorService? = null

    // Binder given to clients
    private val mBinder = LocalBinder()

    /**
     * The future is taken from executor, so this needs onCreate to have run. The pair is recorded
     * only after submit returns.
     */
    private fun addToQueue(obj: DownloadObj) {
        val task = DownloadTask(obj)
        val future = executor?.submit(task)
        val pair = Pair(obj, future!!)
        synchronized(tasks) {
            tasks.add(pair)
        }
        // Progress intents are not saved to prefs, so this only tells listeners at once that the
        // item was accepted.
        sendBroadcastMsg(getProgressIntent(obj))
    }

    /**
     * Pairs each queued object with its Future. Every read and change here synchronizes on the
     * vector itself.
     */
    var tasks = Vector<Pair<DownloadObj, Future<*>>>()
    /**
     * Cancels and removes every entry. With sendBroadcast, each removed item gets a paused intent,
     * which also saves that state to prefs.
     */
    private fun clearQueue(
        sendBroadcast: Boolean = false,
    ) {
        synchronized(tasks) {
            val it = tasks.iterator()
            while (it.hasNext()) {
                val pair = it.next()
                val obj = pair.first
                val task = pair.second
                // cancel(true) interrupts a running task; the read loop in downloadFile checks the
                // interrupt flag between chunks.
                task.cancel(true)
                it.remove()
                if (sendBroadcast) {
                    sendBroadcastMsg(getPausedIntent(obj))
                }
            }
        }
    }

    /**
     * The intent builders below differ only in their copyInstance arguments and whether the result
     * is saved: completed, paused and error results go through saveToPrefs, while progress and
     * intermediate results do not.
     */
    private fun getCompletedIntent(obj: DownloadObj): Intent {
        val intent = Intent(DOWNLOAD_ACTION)
        val newObj = obj.copyInstance(100, 104)
        DownloadObj.saveToPrefs(newObj)
        intent.putExtra("download_obj", newObj)
        return intent
    }

    private fun getPausedIntent(obj: DownloadObj): Intent {
        val intent = Intent(DOWNLOAD_ACTION)
        val newObj = obj.copyInstance(101)
        DownloadObj.saveToPrefs(newObj)
        intent.putExtra("download_obj", newObj)
        return intent
    }

    private fun getProgressIntent(obj: DownloadObj): Intent {
        val intent = Intent(DOWNLOAD_ACTION)
        val newObj = obj.copyInstance(102)
        intent.putExtra("download_obj", newObj)
        return intent
    }

    private fun getIntermediateIntent(obj: DownloadObj): Intent {
        val intent = Intent(DOWNLOAD_ACTION)
        val newObj = obj.copyInstance(100, 103)
        intent.putExtra("download_obj", newObj)
        return intent
    }

    private fun getErrorIntent(obj: DownloadObj, error: ErrorObj): Intent {
        val intent = Intent(DOWNLOAD_ACTION)
        val newObj = obj.copyInstance(105, error)
        DownloadObj.saveToPrefs(newObj)
        intent.putExtra("download_obj", newObj)
        return intent
    }

    /**
     * Cancels and drops every entry with this id, then reports it paused. obj.id must be non-null.
     */
    private fun removeFromQueue(obj: DownloadObj) {
        removeTask(obj.id!!)
        Logger.log(TAG, "getPausedIntent:: removeFromQueue")
        sendBroadcastMsg(getPausedIntent(obj))
    }

    /**
     * Removes all entries that match, not just the first. A finished task passes cancel = false so
     * it does not interrupt its own thread.
     */
    private fun removeTask(id: String, cancel: Boolean = true) {
        synchronized(tasks) {
            val it = tasks.iterator()
            while (it.hasNext()) {
                val pair = it.next()
                if (pair.first.id == id) {
                    if (cancel) {
                        pair.second.cancel(true)
                    }
                    it.remove()
                }
            }
        }
    }

    private fun sendBroadcastMsg(intent: Intent) {
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * Each bind returns the same LocalBinder; clients call getService to reach this instance
     * directly, for example to read tasks.
     */
    override fun onBind(intent: Intent?): IBinder {
        return mBinder
    }

    /**
     * Binder that hands clients this service instance.
     */
    inner class LocalBinder : Binder() {
        fun getService(): FileDownloadService {
            return this@FileDownloadService
        }
    }

    override fun onCreate() {
        super.onCreate()
        executor = Executors.newSingleThreadExecutor()
    }

    /**
     * clearQueue(true) runs first so each queued item is reported paused before shutdownNow
     * interrupts the worker.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearQueue(true)
        executor?.shutdownNow()
        executor = null
    }

    /**
     * Holds ids whose download reached extraction. Nothing here removes them, so for the life of
     * this instance both add actions ignore those ids.
     */
    val mRecentDownloads = HashSet<String?>()
    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        // An intent that is null or has no action is ignored.
        if (intent != null && intent.action != null) {
            when (intent.action) {
                // Works as a toggle: an id already queued is cancelled and reported paused,
                // otherwise it is added. An id in mRecentDownloads is left alone either way.
                ACTION_ADD_QUEUE -> {
                    val obj = intent.getSerializableExtra("download_obj") as DownloadObj
                    synchronized(tasks) {
                        val isPresent = tasks.any { it.first.id == obj.id }
                        if (isPresent) {
                            Logger.log(TAG, "removed from queue")
                            if (!mRecentDownloads.contains(obj.id)) {
                                removeFromQueue(obj)
                            }
                        } else {// If it's not present add it.
                            Logger.log(TAG, "add to queue -> mRecentDownloads ${mRecentDownloads.contains(obj.id)}")
                            if (!mRecentDownloads.contains(obj.id)) {
                                addToQueue(obj)
                            }
                        }
                    }
                }

                // Only adds, never toggles. A duplicate id inside one list is skipped, because
                // after the first add tasks already holds it.
                ACTION_ADD_QUEUES -> {
                    val bundle = intent.extras
                    @Suppress("UNCHECKED_CAST")
                    val objs = bundle?.getSerializable("download_obj") as ArrayList<DownloadObj>?
                    objs?.apply {
                        synchronized(tasks) {
                            this.forEach { obj ->
                                val isPresent = tasks.any { it.first.id == obj.id }
                                if (!isPresent && !mRecentDownloads.contains(obj.id)) {
                                    addToQueue(obj)
                                }
                            }
                        }
                    }
                }

                ACTION_CLEAR_QUEUES -> clearQueue(true)
            }
        }
        // If the process is killed, the service is not restarted, and the queue is lost.
        return START_NOT_STICKY
    }

    /**
     * The connection, input and output fields hold whatever is currently open, so close() in run's
     * finally releases them. errorObj is set before each deliberate throw so run can tell
     * classified failures apart.
     */
    inner class DownloadTask(val obj: DownloadObj) : Runnable {
        var connection: HttpURLConnection? = null
        var output: FileOutputStream? = null
        var input: InputStream? = null
        private var errorObj: ErrorObj? = null
        var downloaded: Long = 0
        private var fileLength: Long = 0

        /**
         * HEAD request; on 200 or 206 the length is contentLength, which is -1 when the server
         * sends none. Any other code throws with errorObj set to an other error or an internet
         * error, depending on connectivity.
         */
        private fun checkFileLength(url: URL): Long {
            var fileLength: Long = 0
            connection = (url.openConnection() as HttpURLConnection?)?.apply {
                this.requestMethod = "HEAD"
            }
            setConnectionSettings(connection)
            connection?.connect()
            when {
                connection?.responseCode == HttpURLConnection.HTTP_OK || connection?.responseCode == HttpURLConnection.HTTP_PARTIAL -> {
                    fileLength = (connection?.contentLength ?: 0).toLong()
                    Logger.log(TAG, "download:: fileLength:: $fileLength")
                }

                else -> {
                    if (NetworkInfoHelper.getInstance().checkInternetConnection(applicationContext)) {
                        errorObj = ErrorObj.getOtherErrorObj(connection?.responseCode)
                        throw Exception(errorObj.toString())
                    } else {
                        errorObj = ErrorObj.getInternetErrorObj()
                        throw Exception(errorObj.toString())
                    }
                }
            }
            // Releases the HEAD connection before downloadFile replaces the connection field.
            close()
            return fileLength
        }

        private fun checkFileSpaceAndThrow(fileLength: Long) {
            val availableStorageSpace = StorageUtils.getInstance().availableMemory
            Logger.log(TAG, "checkFileSpaceAndThrow:: availableStorageSpace -> $availableStorageSpace")
            Logger.log(TAG, "checkFileSpaceAndThrow:: reqStorageSpace -> $fileLength")
            if (fileLength > availableStorageSpace) {
                Logger.log(TAG, "checkFileSpaceAndThrow:: low rightSpace...")
                // The error carries the free space in whole MB: 52,428,800 bytes gives 50.
                errorObj = ErrorObj.getSpaceErrorObj((availableStorageSpace / (1024 * 1024)).toInt())
                throw Exception(errorObj.toString())
            }
        }

        /**
         * An existing file is resumed by requesting bytes from its current length. A 200 reply
         * means the range was ignored, so downloaded resets to 0 and the file is overwritten; a
         * 206 reply appends.
         */
        private fun downloadFile(url: URL, file: File) {
            val uc = (url.openConnection() as HttpURLConnection).apply {
                this.requestMethod = "GET"
                setConnectionSettings(this)
                if (file.exists()) {
                    downloaded = file.length()
                    Logger.log(TAG, "download:: pre-length ${obj.id} $downloaded")
                    this.setRequestProperty("Range", "bytes=$downloaded-")
                    setConnectionSettings(this)
                    this.connect()
                }
            }
            connection = uc
            // When no file existed, connect() was never called, so this header read opens the
            // connection implicitly.
            Logger.log(TAG, "download:: file-length ${uc.getHeaderField("Content-Length")}")
            when {
                uc.responseCode == HttpURLConnection.HTTP_OK || uc.responseCode == HttpURLConnection.HTTP_PARTIAL -> {
                    input = connection?.let { uc.inputStream.buffered() }
                    if (uc.responseCode == HttpURLConnection.HTTP_OK) downloaded = 0
                    // For example, resuming at 3,000,000 of 10,000,000 bytes starts progress at
                    // 30.
                    if (fileLength > 0) obj.progress = ((downloaded * 100) / fileLength).toInt()
                    output = FileOutputStream(file, uc.responseCode == HttpURLConnection.HTTP_PARTIAL)
                    val data = ByteArray(1024 * 8)
                    var count = -1
                    // Starting at -1 makes the first chunk broadcast even at 0%.
                    var total_progress = -1
                    // count is captured before the comparison; read returns -1 at end of stream.
                    while (input?.read(data)?.also { count = it } != -1) {
                        // Thread.interrupted also clears the flag; the exception reaches run's
                        // catch.
                        if (Thread.interrupted()) {
                            throw InterruptedException("download:: This thread is interrupted...")
                        }
                        downloaded += count.toLong()
                        output?.write(data, 0, count)
                        // Broadcast only when the whole percentage grows.
                        // Without a known length the percentage stays 0.
                        val total_perc = if (fileLength > 0) ((downloaded * 100) / fileLength).toInt() else 0
                        // For a 10 MB file read in 8 KB chunks, this sends about 100 broadcasts
                        // instead of about 1,280.
                        if (total_perc > total_progress) {
                            total_progress = total_perc
                            Logger.log(TAG, "download:: This percentage...$total_perc")
                            obj.progress = total_progress
                            sendBroadcastMsg(getProgressIntent(obj))
                        }
                    }
                }

                else -> {
                    if (NetworkInfoHelper.getInstance().checkInternetConnection(
                            applicationContext,
                        )
                    ) {
                        errorObj = ErrorObj.getOtherErrorObj(connection?.responseCode)
                        throw Exception(errorObj.toString())
                    } else {
                        errorObj = ErrorObj.getInternetErrorObj()
                        // The error code is replaced with the HTTP response code.
                        connection?.let { errorObj?.errorCode = it.responseCode }
                        throw Exception(errorObj.toString())
                    }
                }
            }
        }

        /**
         * The id is marked recent before unzipping, so add requests are ignored from this point
         * on. Any unzip failure becomes a corrupted error. On success, completed is broadcast and
         * the task removes its own entry without cancelling itself.
         */
        private fun extractFile(file: File) {
            synchronized(tasks) { mRecentDownloads.add(obj.id) }
            sendBroadcastMsg(getIntermediateIntent(obj))

            val zip = ZipExtractor(file.absolutePath)
            // Extracts into the directory that holds the archive.
            zip.setFileDir(file.parentFile.absolutePath)
            try {
                zip.unzip()
            } catch (e: Exception) {
                errorObj = ErrorObj.getCorruptedErrorObj()
                throw Exception(errorObj.toString())
            }
            Logger.log(TAG, "download:: Sleep ended...")

            sendBroadcastMsg(getCompletedIntent(obj))
            removeTask(obj.id!!, false)
            Logger.log(TAG, "download:: Completed...")
        }

        /**
         * 10 s to connect and 20 s per read; a read timeout surfaces in run as
         * SocketTimeoutException.
         */
        private fun setConnectionSettings(connection: HttpURLConnection?) {
            with(connection) {
                this?.connectTimeout = 10000 // maximum time for connection.
                this?.readTimeout = 20000 // maximum time for reading from InputStream.
            }
        }

        fun close() {
            with(output) {// clean up the OutputStream
                this?.flush()
                this?.close()
            }
            input?.close()// clean up the InputStream
            connection?.disconnect()// clean up the connection resources
        }

        override fun run() {
            try {
                obj.errorObj = null
                val url =
                    URL(obj.url.replace(" ", "%20"))
                this.fileLength = checkFileLength(url)

                // filePath is used as a directory and created if missing. The saved file is named
                // after the last URL segment.
                val file = File(obj.filePath ?: "")
                val filename = obj.url.substring(obj.url.lastIndexOf("/") + 1)

                if (!file.exists()) {
                    file.mkdirs()
                }
                val f = File(file, filename)
                Logger.log(TAG, "download:: url:: ${obj.url}")
                Logger.log(TAG, "download:: file exists:: ${f.exists()}")
                Logger.log(TAG, "download:: file absolutePath ${obj.id} ${f.absolutePath}")
                // An existing file at least as long as the reported size skips the download and
                // goes straight to extraction. Without a reported size (-1 or 0) it can't be known
                // complete, so it is downloaded again from the start.
                if (this.fileLength <= 0) f.delete()
                // For example, with a reported size of 5,000 and an existing 3,000-byte file,
                // space is checked for 2,000 bytes and the download resumes. A 5,000-byte file
                // skips straight to extraction.
                if (!f.exists() || f.length() < this.fileLength) {
                    Logger.log(TAG, "download:: downloadFile")
                    this.checkFileSpaceAndThrow(fileLength - f.length())
                    this.downloadFile(url, f)
                    Logger.log(TAG, "download:: extractFile")
                    this.extractFile(f)
                } else {
                    Logger.log(TAG, "download:: extractFile")
                    this.extractFile(f)
                }
            } catch (e: Exception) {
                // responseCode can itself throw when the connection failed; that case is treated
                // as null.
                val response = try { connection?.responseCode } catch (ex: IOException) { null }
                when {
                    // Most I/O failures land here, including SocketException, which is an
                    // IOException. SocketTimeoutException is an InterruptedIOException, so it
                    // needs its own check.
                    e is ConnectException ||
                            e is IOException && e !is InterruptedIOException ||
                            e is UnknownHostException ||
                            e is SocketTimeoutException -> {
                        Logger.log(
                            TAG,
                            "download:: error:: case_1 -> errorCode:: $response\tNo Internet:: ${e.message}:: $e",
                        )
                        errorObj = ErrorObj.getInternetErrorObj()
                    }

                    // In effect this is reached only by interrupts and non-socket
                    // InterruptedIOException. With internet present, errorObj is usually still
                    // null, so the item is reported paused, not failed.
                    e is SocketException || e is InterruptedException || e is InterruptedIOException -> {
                        if (NetworkInfoHelper.getInstance().checkInternetConnection(
                                applicationContext,
                            )
                        ) {
                            Logger.log(
                                TAG,
                                "download:: error:: case_2 -> errorCode:: $response\tOther:: ${e.message}",
                            )
                        } else {
                            Logger.log(
                                TAG,
                                "download:: error:: case_2 -> errorCode:: $response\tNo Internet:: ${e.message}",
                            )
                            errorObj = ErrorObj.getInternetErrorObj()
                        }
                    }

                    else -> {
                        Logger.log(
                            TAG,
                            "download:: error:: case_3 -> errorCode:: $response $e",
                        )
                        // A response that is not 200 or 206, or is null, replaces any errorObj set
                        // earlier. With 200 or 206, the earlier error stays unless there is no
                        // internet.
                        if (response != HttpURLConnection.HTTP_OK && response != HttpURLConnection.HTTP_PARTIAL) {
                            errorObj = ErrorObj.getOtherErrorObj(response)
                        } else {
                            if (!NetworkInfoHelper.getInstance().checkInternetConnection(
                                    applicationContext,
                                )
                            ) {
                                errorObj = ErrorObj.getInternetErrorObj()
                            }
                        }
                    }
                }
                // With an error, the saved error intent is sent and the entry is removed with
                // cancel. Without one, the item is reported paused.
                errorObj?.let {
                    sendBroadcastMsg(getErrorIntent(obj, it))
                    Thread.sleep(50)
                    removeTask(obj.id!!)
                } ?: let {
                    removeFromQueue(obj)
                }
            } finally {
                // Runs on every path, so the streams and connection are released even after a
                // cancel.
                close()
            }
        }
    }

    companion object {
        /**
         * Every status intent is sent under this one action; receivers read the "download_obj"
         * extra to tell the states apart.
         */
        const val DOWNLOAD_ACTION = "action_download"
        const val ACTION_ADD_QUEUE = "add_to_queue"
        const val ACTION_ADD_QUEUES = "add_to_queues"
        const val ACTION_CLEAR_QUEUES = "add_clear_queues"
        const val TAG = "FileDownloadService"

        /**
         * Wraps the object in a list and uses the batch action, which never toggles an item off.
         */
        fun addToQueues(
            context: Context?,
            obj: DownloadObj?,
        ) {
            obj ?: return
            addToQueues(context, arrayListOf(obj))
        }

        fun addToQueues(
            context: Context?,
            objs: ArrayList<DownloadObj>?,
        ) {
            context ?: return
            // An empty list returns early. A null list is still sent, and the service ignores it.
            if (objs != null && objs.isEmpty()) return
            val intent = Intent(context, FileDownloadService::class.java)
            intent.action = ACTION_ADD_QUEUES
            intent.putExtra("download_obj", objs)
            context.startService(intent)
        }

        /**
         * Uses the toggle action: sending an id that is already queued cancels it.
         */
        fun addToQueue(
            context: Context?,
            obj: DownloadObj?,
        ) {
            context ?: return
            obj ?: return
            val intent = Intent(context, FileDownloadService::class.java)
            intent.action = ACTION_ADD_QUEUE
            intent.putExtra("download_obj", obj)
            context.startService(intent)
        }

        fun bindService(context: Context?, connection: ServiceConnection) {
            context ?: return

            val intent = Intent(context, FileDownloadService::class.java)
            // BIND_AUTO_CREATE creates the service if it is not running.
            context.bindService(intent, connection, BIND_AUTO_CREATE)
        }

        /**
         * The service stops once no clients remain bound; onDestroy then reports every queued item
         * paused.
         */
        fun stop(context: Context?) {
            context ?: return
            val intent = Intent(context, FileDownloadService::class.java)
            context.stopService(intent)
        }

        fun unbindService(context: Context?, connection: ServiceConnection) {
            context ?: return
            context.unbindService(connection)
        }
    }
}
