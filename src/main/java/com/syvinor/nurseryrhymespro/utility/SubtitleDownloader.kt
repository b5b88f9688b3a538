/*
 * Downloads one file from a URL into fileDir when run, naming it after the URL's last path
 * segment. A HEAD request first reads the full size; an existing file at least that long is kept,
 * otherwise a GET fetches it, asking for only the missing tail when a partial file exists. The
 * connection and streams are fields so close() in run's finally releases whatever is open, and any
 * exception ends the run with the file as far as it got.
 */
package com.syvinor.nurseryrhymespro.utility

import logging.Logger
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class SubtitleDownloader(private var urlStr: String, var fileDir: File) : Runnable{
    private var fileLength: Long = 0
    var connection: HttpURLConnection? = null
    var input: InputStream? = null
    var output: FileOutputStream? = null
    /**
     * Bytes on disk so far, counting the existing part on a resumed download and reset to 0 when
     * the server sends the whole body.
     */
    var downloaded: Long = 0
    val TAG = "DownloadSubTitleTask"
    override fun run() {
        try {
            // Only spaces are escaped, while the file name below comes from the raw string: ".../a
            // b.srt" is requested as "a%20b.srt" but saved as "a b.srt".
            val url = URL(urlStr.replace(" ", "%20"))
            // Sends a HEAD request for the full size. An unknown length comes back as -1; an
            // existing file then can't be known complete and is downloaded again.
            fileLength = checkFileLength(url)

            val mIndex: Int = urlStr.lastIndexOf("/")
            val fileName: String = urlStr.substring(mIndex + 1)


            if (!fileDir.exists()) {
                fileDir.mkdirs()
            }

            val file = File(fileDir, fileName)

            Logger.debug(
                TAG,
                "download:: url:: $url"
            )
            Logger.debug(
                TAG,
                "download:: file exists:: " + file.exists()
            )
            Logger.debug(
                TAG,
                "download:: file absolutePath  " + file.absolutePath
            )

            if (fileLength <= 0) file.delete()
            // File missing or incomplete
            if (!file.exists() || !(file.length() >= fileLength)) {
                Logger.debug(
                    TAG,
                    "download:: downloadFile"
                )
                downloadFile(url, file)
                Logger.debug(
                    TAG,
                    "download:: first time completed"
                )
            } else {
                Logger.debug(
                    TAG,
                    "download:: already completed"
                )
            }
        } catch (e: Exception) {
        } finally {
            // Runs after success or any exception, so streams and the last connection are released
            // either way.
            close()
        }
    }

    /**
     * check for file length
     */
    @Throws(Exception::class)
    private fun checkFileLength(url: URL): Long {
        connection = url.openConnection() as HttpURLConnection?
        if (connection != null) {
            connection?.requestMethod = "HEAD"
        }
        setConnectionSettings(connection)
        if (connection != null) {
            connection?.connect()
        }

        // Any status other than 200 or 206 throws, which run catches, so nothing is downloaded.
        if (connection?.responseCode == HttpURLConnection.HTTP_OK ||
            connection?.responseCode == HttpURLConnection.HTTP_PARTIAL
        ) {
        } else {
            throw Exception("server")
        }
        // contentLength is an Int and reads -1 also for a body beyond Int range.
        val fileLength: Long = if (connection != null) connection!!.contentLength.toLong() else 0
        Logger.debug(TAG, "download:: fileLength:: $fileLength")

        // Only the HEAD connection is open at this point, so this just disconnects it before
        // downloadFile replaces the field.
        close()

        return fileLength
    }

    /**
     * Start downloading file
     */
    @Throws(Exception::class)
    private fun downloadFile(url: URL, file: File) {
        var connection = url.openConnection() as HttpURLConnection
        (connection as HttpURLConnection).requestMethod = "GET"
        setConnectionSettings(connection)
        // The explicit connect applies only when resuming; for a new file, reading
        // responseCode opens the connection.
        if (file.exists()) {
            downloaded = file.length()
            Logger.debug(
                TAG,
                "download:: pre-length  $downloaded"
            )
            // Asks for the bytes from the current length onward; a server that ignores Range
            // answers 200 with the whole body, which is then written over the file.
            connection.setRequestProperty("Range", "bytes=$downloaded" + "-")
            setConnectionSettings(connection)
            connection.connect()
        }
        this.connection = connection

        Logger.debug(
            TAG,
            "download:: file-length " + if (this.connection != null) this.connection!!.getHeaderField(
                "Content-Length"
            ) else null
        )
        if (this.connection?.responseCode == HttpURLConnection.HTTP_OK ||
            this.connection?.responseCode == HttpURLConnection.HTTP_PARTIAL
        ) {
        } else {
            throw Exception("server")
        }


        input = BufferedInputStream(if (this.connection != null) this.connection!!.inputStream else null)
        // Opens in append mode only for a partial response so resumed bytes follow the existing part.
        val resumed = this.connection?.responseCode == HttpURLConnection.HTTP_PARTIAL
        if (!resumed) {
            downloaded = 0
        }
        output = FileOutputStream(file, resumed)
        val data = ByteArray(8192)
        var count: Int
        var previousPercentage = -1
        var percentage: Int
        while (((if (input != null) input!!.read(data) else -1).also { count = it }) != -1) {
            // allow canceling
            if (Thread.interrupted()) {
                throw InterruptedException("download:: This thread is interrupted...")
            }
            downloaded += count.toLong()
            if (output != null) {
                output!!.write(data, 0, count)
            }

            // Measured against the HEAD total including resumed bytes: 600 of 1000 gives 60.
            // Logged only when the whole percentage rises.
            percentage = if (fileLength > 0) (downloaded * 100 / fileLength).toInt() else 0
            if (percentage > previousPercentage) {
                Logger.debug(
                    TAG,
                    "download:: This percentage..."
                            + percentage
                )
                previousPercentage = percentage
            }
        }
    }

    private fun setConnectionSettings(connection: HttpURLConnection?) {
        if (connection != null) {
            connection.connectTimeout = 10000
        }
        if (connection != null) {
            connection.readTimeout = 20000
        }
    }

    /**
     * Flushes and closes the output before the input and connection, so bytes written so far reach
     * the file.
     */
    fun close() {
        if (output != null) {
            output!!.flush()
        }
        if (output != null) {
            output!!.close()
        }
        if (input != null) {
            input!!.close()
        }
        if (connection != null) {
            connection!!.disconnect()
        }
    }
}
