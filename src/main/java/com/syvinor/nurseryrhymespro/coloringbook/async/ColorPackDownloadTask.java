/*
 * Downloads one coloring pack zip over HTTP on a worker thread, resuming from a partial file when
 * one exists, then unzips it into the color pack directory and records the pack as downloaded in
 * shared state and preferences. Callers take a fresh task from getInstance, set the pack id, URL,
 * file name, directory, listener, view holder and position, then execute it. Progress flows from
 * doInBackground through publishProgress into onProgressUpdate, which stores it in
 * ColoringDownloadState's progress map under the pack's "-%-pack_key" entry and forwards it to the
 * listener. Failures cancel the task and report through a listener callback, so onPostExecute's
 * finish callback runs only for uncancelled runs.
 */
package com.syvinor.nurseryrhymespro.coloringbook.async;

import logging.Logger;

import android.os.AsyncTask;
import android.os.SystemClock;

import app.layout.PlistManager;

import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.coloringbook.adapter.ColoringPackAdapter;
import com.syvinor.nurseryrhymespro.coloringbook.model.PackRegistry;
import com.syvinor.nurseryrhymespro.games.Utility.ZipExtractor;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.StorageUtils;
import com.syvinor.nurseryrhymespro.utility.ListConverter;

import coloring.ColoringDownloadState;
import listener.DownloadProgressListener;
import state.AppState;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class ColorPackDownloadTask extends AsyncTask<String, String, String> {
    /**
     * Bytes already on disk when resuming; reset to zero when the server sends the whole file.
     */
    private long downloaded;
    private String mBaseUrl;
    private String mFileName;
    private String mPackId;
    /**
     * Starting percentage read from the shared progress map; every published value is offset by
     * it.
     */
    private int preProgressRange;
    /**
     * Bytes received during this run only, not counting any resumed part.
     */
    private long total;
    private File mGameDir = null;
    private DownloadProgressListener mZipDownloadListener = null;
    private int mPosition;
    private ColoringPackAdapter.PackViewHolder mPacksViewHolder = null;
    /**
     * Set by cancel() and onCancelled; it only suppresses listener progress calls, while the read
     * loop checks AsyncTask's own isCancelled().
     */
    private boolean isCancelled = false;
    private static final int TIME_OUT_ML_SECONDS = 8000;
    private static final String CONNECTION_HEAD = "HEAD";
    private static final String CONNECTION_METHOD_GET = "GET";
    /**
     * Makes the no-space callback fire at most once per task.
     */
    boolean mTimeoutFlag;


    /**
     * Returns a new task on each call, since an AsyncTask instance can be executed only once.
     */
    public static ColorPackDownloadTask getInstance() {
        return new ColorPackDownloadTask();
    }

    public void cancel() {
        isCancelled = true;
    }


    /**
     * Runs on the main thread instead of onPostExecute once cancel(true) has been called and
     * doInBackground has returned.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        isCancelled = true;
    }

    public void setZipDownloadListener(
            DownloadProgressListener listener) {
        this.mZipDownloadListener = listener;
    }

    public void setViewHolder(ColoringPackAdapter.PackViewHolder viewHolder) {
        this.mPacksViewHolder = viewHolder;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The map must already hold this pack's key, because a missing entry unboxes null and
        // throws; setPackId must therefore run before execute.
        preProgressRange = ColoringDownloadState
                .mOriginalPackDownloadProgressMap.get(mPackId + "-%-pack_key");
        Logger.log("DownloadColorPack ", " onPreExecute called  preProgressRange " + preProgressRange);

    }

    @Override
    protected String doInBackground(String... aurl) {
        HttpURLConnection connection = null;
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        try {
            Thread.currentThread().setPriority(
                    Thread.MIN_PRIORITY);
            // Marks the pack as in progress in shared state; it leaves this list only after a
            // successful unzip.
            ColoringDownloadState.mPackDownloadAndUnZipList.add(mPackId);
            ColoringDownloadState.mCurrentlyDownLoadingPack = mPackId;
            URL u = new URL(mBaseUrl);
            connection = (HttpURLConnection) u
                    .openConnection();
            connection.setRequestMethod(CONNECTION_HEAD);
            connection.setRequestMethod(CONNECTION_METHOD_GET);
            connection.setConnectTimeout(TIME_OUT_ML_SECONDS);
            connection.setReadTimeout(TIME_OUT_ML_SECONDS);

            // Accepts a name with or without the extension: "farm.zip" and "farm" both become
            // "farm", and ".zip" is appended back on the next line.
            mFileName = mFileName.replace(".zip", "");
            File file = new File(mGameDir, mFileName + ".zip");
            Logger.log("DownloadColorPack ", " mFileName " + mFileName);
            // Resume a partial download from where the existing file ends
            if (file.exists()) {
                downloaded = file.length();
                connection.setRequestProperty("Range", "bytes="
                        + (downloaded) + "-");

            }

            connection.connect();
            // 200 means the full file and 206 a resumed range; any other status cancels the task
            // and reports a timeout, and with no listener the method just returns.
            if (connection.getResponseCode() != 200 && connection.getResponseCode() != 206) {

                if (connection.getResponseCode() == 408) {
                    cancel(true);
                    if (mZipDownloadListener == null)
                        return null;
                    mZipDownloadListener.onConnectionTimeOut(mPackId, mPosition);

                } else if (connection.getResponseCode() == 504) {
                    cancel(true);
                    if (mZipDownloadListener == null)
                        return null;
                    mZipDownloadListener.onConnectionTimeOut(mPackId, mPosition);

                } else {

                    // 416 means the requested range starts past the file's end, so the partial
                    // file is deleted and the next attempt starts from byte zero.
                    if (connection.getResponseCode() == 416)
                        file.delete();
                    cancel(true);
                    if (mZipDownloadListener == null)
                        return null;
                    mZipDownloadListener.onConnectionTimeOut(mPackId, mPosition);

                }

                return null;
            }
            // A 200 answer carries the whole file, so nothing already on disk is kept.
            if (connection.getResponseCode() == 200)
                downloaded = 0;

            // Full file size is resumed bytes plus the remaining Content-Length: 3,000,000 on disk
            // and a Content-Length of 2,000,000 give 5,000,000. A missing header makes parseLong
            // throw, which the generic catch reports as onCancel.
            long fileLength = (int) downloaded
                    + Long.parseLong(connection
                    .getHeaderField("Content-Length"));
            long fileLength2 = Long.parseLong(connection
                    .getHeaderField("Content-Length"));
            StorageUtils utils = StorageUtils.getInstance();
            long availableMemory = utils.getAvailableMemory();
            // Only the bytes still to come are checked against free space. On a shortfall the task
            // is cancelled, so the read loop stops at its first check before writing anything.
            if (fileLength2 > availableMemory) {
                AppState.isDownloadVideoEncryption = false;
                if (!mTimeoutFlag && null != mZipDownloadListener) {
                    mTimeoutFlag = true;
                    cancel(true);
                    mZipDownloadListener.onNoSpaceException(mPackId, availableMemory);
                }
            }

            // Append mode, used only when resuming, makes new bytes follow the partial file instead of overwriting it.
            fileOutputStream = new FileOutputStream(file, downloaded > 0);
            inputStream = connection.getInputStream();

            byte data[] = new byte[1024 * 52];
            int count;
            while ((count = inputStream.read(data)) >= 0) {
                // Pauses 1 ms per chunk, yielding between reads on this low-priority thread.
                SystemClock.sleep(1);
                if (isCancelled()) {

                    break;
                }
                fileOutputStream.write(data, 0, count);
                total += count;
                // Percent is the starting value plus this run's share of the full file:
                // preProgressRange 10, total 2,500,000 and fileLength 5,000,000 publish "60".
                publishProgress(""
                        + (preProgressRange + ((total * 100) / fileLength)));
            }

            // Only a file whose resumed plus new bytes match the full size is unzipped; a short
            // file stays on disk so a later run can resume it.
            if ((downloaded + total) == fileLength) {

                ZipExtractor extractor = new ZipExtractor(mGameDir + "/"
                        + mFileName + ".zip");
                extractor.setFileDir(PlistManager.getInstance().getColorPackDir(AppController.getInstance().getApplicationContext()).toString());
                extractor.unzip();
                // The pack is marked complete in memory and in preferences, and the downloaded
                // list is saved, all after unzipping. The contains() check keeps each pack in the
                // list only once.
                ColoringDownloadState.mOriginalPackDownloadProgressMap.put(
                        mPackId + "-%-pack_key",
                        ColoringDownloadState.PACK_PERCENTAGE);
                PreferenceData.getInstance().setData(
                        mPackId + "-downloaded_%%%_key",
                        2);
                PreferenceData.getInstance().setData(
                        mPackId + "-%-pack_key",
                        ColoringDownloadState.PACK_PERCENTAGE);
                if (!PackRegistry.getInstance().getDownloadedPackList().contains(mPackId)) {
                    PackRegistry.getInstance().addDownloadedPackList(mPackId);
                }
                PreferenceData.getInstance()
                        .setStringData(
                                "packlist_key",
                                ListConverter
                                        .getInstance()
                                        .list2String(
                                                PackRegistry
                                                        .getInstance()
                                                        .getDownloadedPackList()));

                if (ColoringDownloadState.mPackDownloadAndUnZipList
                        .contains(mPackId)) {
                    ColoringDownloadState.mPackDownloadAndUnZipList
                            .remove(mPackId);
                }
            } else if (!isCancelled()) {
                // The stream ended early without a cancel, so the task is cancelled and the
                // listener told through onCancel.
                cancel(true);
                if (mZipDownloadListener != null)
                    mZipDownloadListener.onCancel(mPackId);
            }

            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();

        } catch (ConnectException e) {
            // ConnectException is a SocketException, so this catch must stay above that one to
            // report a timeout rather than onCancel. Listener calls in these catch blocks run on
            // the worker thread, not the main thread.
            e.printStackTrace();
            cancel(true);
            if (mZipDownloadListener == null)
                return null;
            mZipDownloadListener.onConnectionTimeOut(mPackId, mPosition);
        } catch (SocketException e) {
            e.printStackTrace();
            cancel(true);
            if (mZipDownloadListener == null)
                return null;
            mZipDownloadListener.onCancel(mPackId);

        } catch (UnknownHostException e) {
            e.printStackTrace();
            Logger.log("packDownload ", "UnknownHostException" + mPackId);
            cancel(true);
            if (mZipDownloadListener == null)
                return null;
            mZipDownloadListener.onUnknownHostException(mPackId);

        } catch (SSLException e) {
            e.printStackTrace();
            Logger.log("packDownload ", "SocketException" + mPackId);
            cancel(true);
            if (mZipDownloadListener == null)
                return null;
            mZipDownloadListener.onCancel(mPackId);
        } catch (Exception e) {
            // Anything else, including a missing Content-Length or an unzip failure, is reported
            // as onCancel.
            e.printStackTrace();
            Logger.log("packDownload ", "onCancel" + mPackId);
            cancel(true);
            if (mZipDownloadListener == null)
                return null;
            mZipDownloadListener.onCancel(mPackId);
        } finally {
            // Runs on every path, including the early returns, so streams and the connection are
            // released even after a failure with no listener.
            closeQuietly(fileOutputStream);
            closeQuietly(inputStream);
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    /**
     * Ignores null and prints rather than rethrows an IOException, so one failed close cannot skip
     * the next close in the finally block.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on the main thread. The stored value is overwritten only while below PACK_PERCENTAGE,
     * so a completed pack never moves back, and the listener receives the stored value rather than
     * the one just published.
     */
    @Override
    protected void onProgressUpdate(String... progres) {
        super.onProgressUpdate(progres);
        try {
            if (ColoringDownloadState.mOriginalPackDownloadProgressMap
                    .get(mPackId + "-%-pack_key") < ColoringDownloadState.PACK_PERCENTAGE) {
                ColoringDownloadState.mOriginalPackDownloadProgressMap.put(
                        mPackId + "-%-pack_key",
                        Integer.parseInt(progres[0]));

            }

            if (mZipDownloadListener != null && !isCancelled)
                mZipDownloadListener.OnDownloadProgressBar(
                        ColoringDownloadState.mOriginalPackDownloadProgressMap.get(mPackId + "-%-pack_key").toString(),
                        mPackId, mPacksViewHolder, mPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the task was not cancelled. It forces the map entry and the saved preference
     * to PACK_PERCENTAGE and hands the listener the zip path, built the same way as in
     * doInBackground.
     */
    @Override
    protected void onPostExecute(String unused) {
        super.onPostExecute(unused);
        try {
            Logger.log("DownloadColorPack ", " onPostExecute "+mFileName);

            ColoringDownloadState.mOriginalPackDownloadProgressMap.put(mPackId + "-%-pack_key", ColoringDownloadState.PACK_PERCENTAGE);
            PreferenceData.getInstance().setData(mPackId + "-%-pack_key", ColoringDownloadState.PACK_PERCENTAGE);

            if (mZipDownloadListener != null) {
                mZipDownloadListener.onDownloadFinished(ColorPackDownloadTask.this, mGameDir + "/" + mFileName + ".zip", mPackId, mPacksViewHolder, mPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFileDir(File fileDir) {
        this.mGameDir = fileDir;
    }

    public void setAssetsDownload(boolean assetsDownload) {
    }

    public void setUrl(String baseUrl) {
        this.mBaseUrl = baseUrl;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public void setPackId(String packId) {
        this.mPackId = packId;
    }
}
