/*
 * Downloads one video over HTTP into a caller-chosen directory in the background, resuming from
 * the bytes already on disk, then moves the finished file to a temp directory and writes an
 * AES/CTR encrypted copy back to the download path. The caller sets the URL, id, file name,
 * directory, size, view holder and listener, then executes the task. onPreExecute restores saved
 * progress, doInBackground streams bytes and publishes progress, onProgressUpdate stores and
 * forwards it, and onPostExecute reports completion. Progress is shared through AppState maps and
 * PreferenceData keys built from the video id. Once mTimeoutFlag is set, no further failure
 * callback and no onDownloaded are sent.
 */
package com.syvinor.nurseryrhymespro.AsyncTask;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.adapter.CategoryAdapter;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.StorageUtils;
import com.syvinor.nurseryrhymespro.utility.SubtitleDownloader;

import listener.DownloadListener;
import logging.Logger;
import app.layout.PlistManager;
import state.AppState;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLException;

public class DownloadVideoTask extends AsyncTask<String, String, String> {
    /**
     * Failure callbacks made inside doInBackground run on the worker thread; the start, progress
     * and completion callbacks run on the main thread.
     */
    private DownloadListener mListener = null;
    private String mBaseUrl, mVideoId, mFileName, mVideoDisplayName;
    private CategoryAdapter.VideoViewHolder viewHolder;
    private File mVideoDir = null;
    private File mVideoFile = null;
    private static final String LOG = "DownloadVideoTask";
    private static final String CONNECTION_HEAD = "HEAD";
    private static final String CONNECTION_METHOD_GET = "GET";
    /**
     * Whole percentage reached in an earlier run, read in onPreExecute; it is the base that this
     * run's percentage is added to.
     */
    private int preProgressRange;
    /**
     * Set by the first failure report; every later failure path and onPostExecute check it, so the
     * listener hears of one failure at most and gets no onDownloaded after it.
     */
    private boolean mTimeoutFlag = false;
    private static final int TIME_OUT_ML_SECONDS = 8000;
    /**
     * Caller-supplied size in the same unit as a byte count divided by 1024*1024; 0 means unknown,
     * and the progress text then uses the byte counts instead.
     */
    private float mDownloadVideoFileSize;
    /**
     * Whole megabytes saved by earlier runs under the "-%-downloading-mb-int" key, added to this
     * run's megabytes for display.
     */
    private int mAlreadyDownloadedMB;

    public DownloadListener getListener() {
        return mListener;
    }

    public void setListener(DownloadListener listener) {
        this.mListener = listener;
    }

    @Override
    protected String doInBackground(String... f_url) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // The video is fetched at minimum thread priority.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            // Marks this video as the one in progress; onPostExecute clears the mark only if it
            // still names this video.
            AppState.OriginalVideoCurrentlyDownloading = mVideoId;
            String mSubTitleName = AppDataStore.getInstance().getVideoPropertyList(mVideoId).getSubtitleUrl();
            Logger.log(LOG, "Baseurl mSubTitleName " + mSubTitleName);
            // A subtitle URL is built from the low-quality base URL with "270p" replaced by "SRT",
            // and the subtitle is downloaded synchronously on this thread into the same directory
            // before the video starts.
            if (!AppUtils.isNullOrEmpty(mSubTitleName)) {
                mSubTitleName = AppDataStore.getInstance().getmBaseLowQualityUrl().replace("270p", "SRT") + mSubTitleName;
                if (mSubTitleName.contains("SRT")) {
                    SubtitleDownloader subtitleDownloader = new SubtitleDownloader(mSubTitleName, mVideoDir);
                    subtitleDownloader.run();
                }
            }
            // Only spaces are percent-encoded; any other character goes into the URL unchanged.
            URL url = new URL(mBaseUrl.replace(" ", "%20"));
            Logger.log(LOG , "Base url "+url.toString());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(CONNECTION_HEAD);
            // The request is sent as GET, the method set last.
            connection.setRequestMethod(CONNECTION_METHOD_GET);
            connection.setConnectTimeout(TIME_OUT_ML_SECONDS);
            connection.setReadTimeout(TIME_OUT_ML_SECONDS);
            mVideoFile = new File(mVideoDir, mFileName);
            if (mVideoFile.exists()) {
                Logger.log("DownloadVideoTask", "mVideoFile is exist");
                downloaded = mVideoFile.length();
                Logger.log(LOG, "mVideoFile is exist downloaded " + downloaded);
                // Resume the download from the bytes already on disk
                connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
            } else {
                Logger.log("DownloadVideoTask", "mVideoFile is not exist");
                // With no partial file on disk, any percentage and megabyte count left from an
                // earlier run are reset to 0 so progress starts again from zero.
                if (preProgressRange > 0) {
                    preProgressRange = 0;
                    AppState.mVideoDownloadProgressMap.put(mVideoId + "-%-original", preProgressRange);
                    mAlreadyDownloadedMB =0;
                    PreferenceData.getInstance().setData(mVideoId+ "-%-downloading-mb-int",mAlreadyDownloadedMB);

                }
            }
            connection.connect();
            // With downloaded reset to 0, the output stream further down opens in overwrite mode
            // instead of append mode.
            if (downloaded > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Server sends the whole file, so start over
                downloaded = 0;
                preProgressRange = 0;
                mAlreadyDownloadedMB = 0;
            }
            long mRemainingLength ;
            Logger.log(LOG, "ConnectException3 %isAlreadyDownload getResponseCode 1 "+connection.getResponseCode());
            // A 403 is reported as file-not-found and the task is cancelled; the method carries
            // on, but the read loop stops at its first cancellation check.
            if(connection.getResponseCode()==HttpURLConnection.HTTP_FORBIDDEN){
                Logger.log(LOG, "DownloadingFileSize: onNoSpaceException");
                AppState.isDownloadVideoEncryption = false;
                if (!mTimeoutFlag && null != mListener) {
                    mTimeoutFlag = true;
                    cancel(true);
                    mListener.onFileNotFound(mVideoId);
                }

            } else if(connection.getResponseCode()==416){
                Logger.log(LOG, "DownloadingFileSize: onNoSpaceException");
                AppState.isDownloadVideoEncryption = false;
                if (!mTimeoutFlag && null != mListener) {
                    mTimeoutFlag = true;
                    mListener.onNumberFormatException(mVideoId);

                }
            }
            String contentLength = connection.getHeaderField("Content-Length");
            // When resuming with a partial response, Content-Length counts only the remaining
            // bytes; -1 marks a missing header, and a malformed value throws
            // NumberFormatException, which the generic catch reports as a timeout.
            mRemainingLength= contentLength != null ? Long.parseLong(contentLength) : -1;
            Logger.log(LOG, "ConnectException3 %isAlreadyDownload mRemainingLength 1 "+mRemainingLength);
            Logger.log(LOG, "ConnectException3 %isAlreadyDownload1 " + downloaded + ", " + mRemainingLength);
            long lengthOfFile =0;

                 // Full size is the bytes on disk plus the remaining bytes: 3,000,000 already
                 // saved and a Content-Length of 7,000,000 give 10,000,000; an unknown length
                 // gives 0.
                 lengthOfFile = mRemainingLength >= 0 ? downloaded + mRemainingLength : 0;
                Logger.log(LOG, "ConnectException3 %isAlreadyDownload lengthOfFile2 mVideoFile is exist downloaded " + lengthOfFile);

            // Only the remaining bytes are checked against free space; an unknown length of -1
            // never triggers the no-space report.
            long freeSpace = StorageUtils.getInstance().getAvailableMemory();
            if (mRemainingLength > freeSpace) {
                Logger.log(LOG, "DownloadingFileSize: onNoSpaceException");
                AppState.isDownloadVideoEncryption = false;
                if (!mTimeoutFlag && null != mListener) {
                    mTimeoutFlag = true;
                    cancel(true);
                    mListener.onNoSpaceException(mVideoId,freeSpace);

                }

            }


            boolean downloadIsCompleted = false;
            if (mRemainingLength>0 && lengthOfFile>0 && (downloaded == lengthOfFile || downloaded > lengthOfFile)) {
                downloadIsCompleted = true;
            }
            Logger.log(LOG, "ConnectException3 %isAlreadyDownload " + downloaded + ", " + lengthOfFile + ", " + downloadIsCompleted);
            if (!downloadIsCompleted) {
                // Appends when resuming from a partial file, otherwise truncates it.
                outputStream = new FileOutputStream(mVideoFile, downloaded > 0);
                inputStream = connection.getInputStream();
                int read = 0;
                byte[] buffer = new byte[8192];
                // Reads until end of stream, sleeping 1 ms per buffer; cancellation is checked
                // before each write, so the buffer read last is dropped on cancel.
                while ((read = inputStream.read(buffer)) >= 0) {
                    SystemClock.sleep(1);
                    if (isCancelled())
                        break;
                    outputStream.write(buffer, 0, read);
                    total += read;
                    // total counts bytes from this run only; progress is the whole megabytes of
                    // this run plus those saved from earlier runs.
                    int DownloadedMB = (int) (total / (1024 * 1024));
                    String progress = "" + (mAlreadyDownloadedMB + DownloadedMB);
                    // Percentage of the whole file, by integer division: preProgressRange 30,
                    // lengthOfFile 10,000,000 and total 2,000,000 give 30 + 20 = 50; with an
                    // unknown length it stays at preProgressRange.
                    String progress1 = "" + (lengthOfFile > 0 ? preProgressRange + (total) * 100 / lengthOfFile : preProgressRange);
                    String progress2 = "";
                    // Without a caller size, the text shows saved plus received megabytes over the
                    // full size, both to two decimals.
                    if (mDownloadVideoFileSize==0) {

                        progress2 = String.format(Locale.ENGLISH, "%s", AppController.getInstance().getString(R.string.text_total_size)) + String.format(Locale.ENGLISH, "%.2f%s ", ((float) mAlreadyDownloadedMB + total / (1024.0f * 1024.0f)), AppController.getInstance().getString(R.string.text_size_unit))
                                + String.format(Locale.ENGLISH, "%s", " / ") + String.format(Locale.ENGLISH, "%.2f%s ", ((float) (lengthOfFile) / (1024.0f * 1024.0f)), AppController.getInstance().getString(R.string.text_size_unit));
                    } else{
                        float DownloadStatus =0;
                        // With a caller size, the text scales that size by the percentage:
                        // progress 40 of size 50 shows 20.00 of 50.00.
                        DownloadStatus = ((Float.parseFloat(progress1)/100)*mDownloadVideoFileSize);
                        progress2 = String.format(Locale.ENGLISH, "%s", AppController.getInstance().getString(R.string.text_total_size)) + String.format(Locale.ENGLISH, "%.2f%s", ((float) DownloadStatus), AppController.getInstance().getString(R.string.text_size_unit))
                                + String.format(Locale.ENGLISH, "%s", " / ") + String.format(Locale.ENGLISH, "%.2f%s", ((float) (mDownloadVideoFileSize)), AppController.getInstance().getString(R.string.text_size_unit));
                    }
                    // Order matters: onProgressUpdate parses values[0] as the percentage and
                    // values[2] as the megabyte count.
                    publishProgress(progress1, progress2, progress);
                }
            }


            // When the server gave no length, the bytes actually received become the full size,
            // provided the task was not cancelled.
            if (mRemainingLength < 0 && !isCancelled())
                lengthOfFile = downloaded + total;
            // Once the bytes on disk reach the expected size, progress is stored as
            // PERCENTAGE_VALUE, the file is moved to the temp directory and encrypted;
            // isDownloadVideoEncryption stays true while fileEncrypt runs.
            if(lengthOfFile>0 && (downloaded + total == lengthOfFile || downloaded + total > lengthOfFile)){
                AppState.mVideoDownloadProgressMap.put(mVideoId + "-%-original", AppState.PERCENTAGE_VALUE);
                PreferenceData.getInstance().setData(mVideoId + "-%-original",AppState.PERCENTAGE_VALUE);


                Logger.log(LOG, "targetLocation mFileName " + mFileName);
                File targetLocation = new File(PlistManager.getInstance().getOriginalVideoTempDir(AppController.getInstance().getApplicationContext()) + "/" + mFileName);
                Logger.log(LOG, "targetLocation " + targetLocation.toString());
                // If the move fails, no encrypted copy is made and the downloaded file stays where
                // it is.
                if (mVideoFile.renameTo(targetLocation)) {
                    AppState.isDownloadVideoEncryption = true;
                    fileEncrypt(targetLocation);
                } else {
                    AppState.isDownloadVideoEncryption = false;
                }
            }


            // Streams are closed here on success; the finally block closes them again quietly and
            // disconnects.
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
            if (inputStream != null)
                inputStream.close();

            return null;
        } catch (ConnectException mTimeout) {
            Logger.log("ConnectException1",mTimeout.toString());
            AppState.isDownloadVideoEncryption = false;
            if (mTimeoutFlag || null == mListener) {
                return null;
            }
        }catch (SocketTimeoutException mTimeout) {
            Logger.log("SocketTimeoutException2",mTimeout.toString());
            AppState.isDownloadVideoEncryption = false;
            if (mTimeoutFlag || null == mListener) {
                return null;
            }
        }
        catch (FileNotFoundException mFileNofFound) {
            // HttpURLConnection throws this from getInputStream for responses such as 404.
            Logger.log(" FileNotFoundException3",mFileNofFound.toString());
            AppState.isDownloadVideoEncryption = false;
            if (!mTimeoutFlag && null != mListener) {
               mTimeoutFlag = true;
                cancel(true);
                mListener.onFileNotFound(mVideoId);
            }
            return null;

        }catch (UnknownHostException  mUnknownHost) {
            mUnknownHost.printStackTrace();
            Logger.log("UnknownHostException4",mUnknownHost.toString());
            AppState.isDownloadVideoEncryption = false;
            if (!mTimeoutFlag && null != mListener) {
                mTimeoutFlag = true;
                cancel(true);
                mListener.onUnknownHostException(mVideoId);
            }
            return null;

        }catch (SSLException mSSLException) {
            Logger.log("SSLException5",mSSLException.toString());
            AppState.isDownloadVideoEncryption = false;
            if (!mTimeoutFlag && null != mListener) {
                mTimeoutFlag = true;
                cancel(true);
                mListener.onSSLException(mVideoId);
            }
            return null;

        }catch (SocketException mSocketException) {
        Logger.log("SocketException6",mSocketException.toString());
        AppState.isDownloadVideoEncryption = false;
        if (!mTimeoutFlag && null != mListener) {
            mTimeoutFlag = true;
            cancel(true);
            mListener.onSocketException(mVideoId);
        }
        return null;

    }

        catch (Exception e) {
            // Any other failure, such as a malformed URL or Content-Length, is reported as a
            // connection timeout.
            Logger.log("Exception6",e.toString());
            AppState.isDownloadVideoEncryption = false;
            if (!mTimeoutFlag) {
                mTimeoutFlag = true;
                cancel(true);
                if (null != mListener)
                    mListener.onConnectionTimeOut(mVideoId);
            }
            return null;
        } finally {
            closeQuietly(outputStream);
            closeQuietly(inputStream);
            if (connection != null)
                connection.disconnect();
        }
        // Reached only after a connect or socket timeout
        if (!mTimeoutFlag) {
            mTimeoutFlag = true;
            cancel(true);
            mListener.onConnectionTimeOut(mVideoId);

        }
        return null;
    }

    @Override
    protected void onPostExecute(String file_url) {
        super.onPostExecute(file_url);
        try {
            AppState.isDownloadVideoEncryption = false;
            if (!mTimeoutFlag && null != mListener) {
                AppState.mVideoDownloadProgressMap.put(mVideoId + "-%-original", AppState.PERCENTAGE_VALUE);
                PreferenceData.getInstance().setData(mVideoId + "-%-original",AppState.PERCENTAGE_VALUE);
                if (null != AppState.OriginalVideoCurrentlyDownloading)
                    if (!AppState.OriginalVideoCurrentlyDownloading.equals("")) {
                        if (AppState.OriginalVideoCurrentlyDownloading.equals(mVideoId)) {
                            AppState.OriginalVideoCurrentlyDownloading = "";
                        }
                    }
                mListener.onDownloaded(this, mVideoId, mVideoDisplayName, viewHolder);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        int progress = Integer.parseInt(values[0]);
        AppState.mVideoDownloadProgressMap.put(mVideoId + "-%-original", progress);
        PreferenceData.getInstance().setData(mVideoId+"-%-downloading-mb-int",Integer.parseInt(values[2]));
        if (null != mListener) {
            mListener.OnUpdatingProgressBar(values[0], values[1], mVideoId, viewHolder);

        }

    }

    /**
     * Encrypts the moved file with AES in CTR mode into the original download path, so the output
     * is the same length as the input. It then adds the id to the downloaded list once, persists
     * that list, marks the progress state as 2 and deletes the temp copy. On any error both files
     * are deleted and a single timeout is reported.
     */
    private void fileEncrypt(File targetLocation) {
        Logger.log("fileEncrypt url ", "" + targetLocation);
        InputStream inputStream = null;
        OutputStream outs = null;
        try {
            Cipher sCipher = Cipher.getInstance("AES/CTR/NoPadding");
            sCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("PLACEHOLDER_KEY_".getBytes(), "AES"), new IvParameterSpec("PLACEHOLDER_KEY_".getBytes()));
            byte[] buf = new byte[50 * 1024];
            inputStream = new FileInputStream(targetLocation);
            // Encrypted copy is written back to the original download path
            outs = new CipherOutputStream(new FileOutputStream(mVideoFile), sCipher);
            int nread = 0;
            while ((nread = inputStream.read(buf)) != -1) {
                outs.write(buf, 0, nread);
            }
            // Closing the cipher stream writes out the last cipher bytes, which must happen before
            // the temp file is deleted.
            outs.close();
            inputStream.close();
            AppState.isDownloadVideoEncryption = false;
            if (!AppDataStore.getInstance().getDownloadedVideoList().contains(mVideoId)) {
                AppDataStore.getInstance().addDownloadedVideo(mVideoId);
            }

            // The list is persisted in its toString form, and only when it is not empty.
            if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0)
                PlistManager.getInstance().writeVideoIdArrayFile(AppController.getInstance().getApplicationContext(), AppDataStore.getInstance().getDownloadedVideoList().toString(), PlistManager.getInstance().mDownloadVideoIdList);


            AppState.cicularProgressBarKeyMap.put(mVideoId, 2);
            targetLocation.delete();


        } catch (Exception e) {
            AppState.isDownloadVideoEncryption = false;
            Logger.log("fileEncrypt exception ", "" + e.getLocalizedMessage());
            closeQuietly(outs);
            closeQuietly(inputStream);
            mVideoFile.delete();
            targetLocation.delete();
            if (!mTimeoutFlag) {
                mTimeoutFlag = true;
                cancel(true);
                if (null != mListener)
                    mListener.onConnectionTimeOut(mVideoId);
            }
        }
    }

    /**
     * Closes the stream while ignoring a null argument or an IOException, so cleanup in finally
     * and catch blocks cannot throw.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }


    /**
     * Returns a new task on each call, because an AsyncTask can be executed only once.
     */
    public static DownloadVideoTask getInstance() {
        return new DownloadVideoTask();
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public float getDownloadVideoFileSize() {
        return mDownloadVideoFileSize;
    }

    public String getFileName() {
        return mFileName;
    }

    public File getVideoDir() {
        return mVideoDir;
    }

    public String getVideoDisplayName() {
        return mVideoDisplayName;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public CategoryAdapter.VideoViewHolder getViewHolder() {
        return viewHolder;
    }

    public String getmVideoId() {
        return mVideoId;
    }

    /**
     * downloaded is the size of the partial file found at start; total is the bytes read in this
     * run.
     */
    long total,downloaded;

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (AppState.mVideoDownloadProgressMap.containsKey(mVideoId + "-%-original"))
            preProgressRange = AppState.mVideoDownloadProgressMap.get(mVideoId + "-%-original");
        else
            AppState.mVideoDownloadProgressMap.put(mVideoId + "-%-original", 0);
        mAlreadyDownloadedMB = PreferenceData.getInstance().getData(mVideoId + "-%-downloading-mb-int");
        mListener.onDownloadingStart(mVideoId,viewHolder);
    }

    public void setFileDir(File fileDirectory) {
        mVideoDir = fileDirectory;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setUrl(String url) {
        mBaseUrl = url;
    }

    public void setVideoDisplayName(String videoDisplayName) {
        mVideoDisplayName = videoDisplayName;
    }

    public void setVideoId(String videoId) {
        mVideoId = videoId;
    }

    /**
     * Display size; 0 makes the progress text use the downloaded byte counts instead.
     */
    public void setVideoSize(float size) {
        mDownloadVideoFileSize = size;
    }

    public void setViewHolder(CategoryAdapter.VideoViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }
}
