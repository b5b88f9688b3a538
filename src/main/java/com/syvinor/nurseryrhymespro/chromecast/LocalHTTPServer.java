/*
 * Serves encrypted video files to a Cast receiver over plain HTTP, decrypting them with AES in CTR
 * mode as they are sent. The constructor binds a server socket on a system-chosen port, getUrl
 * builds the link carrying the file path with key and IV as query parameters, and start runs the
 * accept loop on its own thread. Each connection gets a thread in which RequestHandler parses the
 * request, accepts only a GET for a file inside the video directory, and streams decrypted bytes
 * from any Range start. stop clears the run flag and closes the server socket.
 */
package com.syvinor.nurseryrhymespro.chromecast;

import android.os.Looper;

import androidx.annotation.Keep;

import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.utility.AppUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.layout.PlistManager;

import logging.Logger;

/**
 * Kept from code shrinking; it listens from construction but accepts clients only after start, and
 * getUrl relies on the socket the constructor opened.
 */
@Keep
public class LocalHTTPServer implements Runnable{
    private static final String TAG = "MP3LocalHTTPServer";
    /**
     * Port 0 asks the system for any free port; the one actually bound is read back into port.
     */
    private int SERVER_PORT = 0;

    private ServerSocket socket;
    private int port;
    private Thread thread;
    /**
     * Volatile because stop writes it from the caller's thread while run reads it on the server
     * thread.
     */
    private volatile boolean isRunning;

    /**
     * Resolves the address, then binds with backlog 0, which makes ServerSocket use its default
     * queue length. If resolving or binding fails, socket and port keep their null and zero
     * values.
     */
    public LocalHTTPServer(String ipAddress) {
        try {
            InetAddress inetAddress = InetAddress.getByName(ipAddress);
            byte[] b = inetAddress.getAddress();
            socket = new ServerSocket(SERVER_PORT, 0, InetAddress.getByAddress(b));
            socket.setReuseAddress(true);
            port = socket.getLocalPort();
        } catch (UnknownHostException uhe8) {
        } catch (IOException io) {
            Logger.error(TAG, "initializing server", io);
        }
    }

    public String getUrl(String path, String key, String iv) throws UnsupportedEncodingException {
        return String.format(Locale.ENGLISH, "http://" + this.socket.getInetAddress().getHostAddress() + ":%d%s?key=%s&iv=%s", this.port, path, URLEncoder.encode(key, "UTF-8"), iv);
    }

    /**
     * Accept loop: each client is handed to its own thread so a long stream does not hold up the
     * next connection.
     */
    @Override
    public void run() {
        Looper.prepare();
        isRunning = true;
        while (isRunning) {
            String errorMessage = "Error connecting to client";
            try {
                // Blocks until a client connects; closing the server socket in stop makes this
                // throw, after which the loop re-checks isRunning and exits.
                final Socket socket = this.socket.accept();
                if (socket == null) {
                    continue;
                }
                Logger.debug(TAG, "client connected");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            RequestHandler requestHandler = new RequestHandler(socket);
                            // execute runs only when the request is a GET for a path inside the
                            // video directory.
                            if (requestHandler.processRequest()) {
                                requestHandler.execute();
                            }
                        } catch (IOException e3) {
                            Logger.error(TAG, "Error connecting to client", e3);
                        } finally {
                            try {
                                socket.close();
                            } catch (IOException e4) {
                                Logger.error(TAG, "Error closing client", e4);
                            }
                        }
                    }
                }).start();
            } catch (SocketTimeoutException e) {
                errorMessage = "Error SocketTimeoutException to client";
                Logger.error(TAG, errorMessage, e);
            } catch (IOException e2) {
                Logger.error(TAG, errorMessage, e2);
            }
        }
        Logger.debug(TAG, "Proxy interrupted. Shutting down.");
    }

    public void start(){
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Clearing the flag before closing the socket means the accept failure this causes ends the
     * loop instead of being retried.
     */
    public void stop() {
        isRunning = false;
        thread.interrupt();

        try {
            socket.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Decryption side of one stored file: key and IV strings, the on-disk length, and a decrypting
     * stream. With CTR mode and no padding the plaintext is exactly as long as the file, so the
     * file length serves as Content-Length.
     */
    protected class EncryptedMediaSource {
        private final File mFileResource;
        private final String mKey;
        private final String mIV;
        long contentLength;

        private EncryptedMediaSource(File fileResource, String key, String iv) {
            mFileResource = fileResource;
            mKey = key;
            mIV = iv;
            contentLength = fileResource.length();
            Logger.debug(TAG, "path: " + mFileResource.getPath() + ", exists: " + mFileResource.exists() + ", length: " + contentLength);
        }

        private long getContentLength() {
            return contentLength;
        }

        private String getContentType() {
            return "video/mp4";
        }

        private  InputStream getInputStream() {
            try {
                // Key and IV bytes come from the strings in the default charset; AES needs a 16,
                // 24 or 32 byte key and CTR a 16 byte IV, otherwise init throws and null is
                // returned.
                IvParameterSpec ivSpec = new IvParameterSpec(mIV.getBytes());
                SecretKeySpec skeySpec = new SecretKeySpec(mKey.getBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
                // The stream decrypts as it is read; closing it also closes the underlying file
                // stream.
                return new CipherInputStream(new FileInputStream(mFileResource), cipher);
            } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException e6) {
                Logger.error(TAG, "failed to create input stream", e6);
                return null;
            } catch (Exception e) {
                Logger.error(TAG, "failed to create input stream", e);
                return null;
            }
        }

        /**
         * Advances past cbSkip decrypted bytes. skip may return 0 without being at the end, so one
         * byte is read to tell a stall from EOF, which throws EOFException. E.g. skipping 100
         * where skip returns 64 leaves 36 for the next pass. The skipped bytes still pass through
         * the cipher, so they are decrypted and discarded.
         */
        private  void skipFully(InputStream inputStream, long cbSkip) throws IOException {
            while (cbSkip > 0) {
                long cbSkipped = inputStream.skip(cbSkip);
                if (cbSkipped == 0) {
                    if (inputStream.read() == -1) {
                        throw new EOFException();
                    }
                    cbSkip--;
                } else {
                    cbSkip -= cbSkipped;
                }
            }
        }
    }

    /**
     * Parses one HTTP request from a client socket and streams the answer; processRequest must run
     * before execute, as it fills filePath, parameters and cbSkip.
     */
    private class RequestHandler {
        Socket client;
        private String filePath;
        /**
         * Byte offset from the Range header; stays 0 when none is sent, which gives a full 200
         * response.
         */
        long cbSkip;
        private Properties parameters;
        private Properties request;
        private Properties requestHeaders;

        private RequestHandler(Socket clientSocket) {
            client = clientSocket;
        }

        /**
         * Puts the method and uri into pre and the query into param. Header lines are read only
         * when the request line has a third token such as HTTP/1.1, up to the first blank line;
         * names are trimmed and lowercased, so "Range: bytes=0-" is stored as "range". A null
         * first line leaves all three maps empty.
         */
        private void decodeHeader(BufferedReader in, Properties pre, Properties param, Properties headers) {
            try {
                String inLine = in.readLine();
                if (inLine == null) {
                    return;
                }
                StringTokenizer st = new StringTokenizer(inLine);
                if (!st.hasMoreTokens()) {
                    Logger.debug(TAG, "BAD REQUEST: Syntax error. Usage: GET /example/file.html");
                }
                pre.put("method", st.nextToken());
                if (!st.hasMoreTokens()) {
                    Logger.debug(TAG, "BAD REQUEST: Missing URI. Usage: GET /example/file.html");
                }
                String uri = st.nextToken();
                // Splits at the first '?': e.g. /v/a.mp4?key=k&iv=i gives uri /v/a.mp4 and the
                // parameters key and iv.
                int qmi = uri.indexOf('?');
                if (qmi >= 0) {
                    decodeParms(uri.substring(qmi + 1), param);
                    uri = decodePercent(uri.substring(0, qmi));
                } else {
                    uri = decodePercent(uri);
                }
                if (st.hasMoreTokens()) {
                    while (true) {
                        String line = in.readLine();
                        if (line == null || line.trim().length() <= 0) {
                            break;
                        }
                        int p = line.indexOf(':');
                        if (p >= 0) {
                            headers.put(line.substring(0, p).trim().toLowerCase(), line.substring(p + 1).trim());
                        }
                    }
                }
                pre.put("uri", uri);
            } catch (IOException ioe) {
                Logger.debug(TAG, "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
            }
        }

        /**
         * Splits on '&', then at the first '='; pairs without '=' are dropped and a repeated name
         * keeps its last value. Names and values are both percent-decoded, names also trimmed.
         */
        private void decodeParms(String params, Properties props) {
            if (params == null) {
                return;
            }
            StringTokenizer st = new StringTokenizer(params, "&");
            while (st.hasMoreTokens()) {
                String e = st.nextToken();
                int sep = e.indexOf('=');
                if (sep >= 0) {
                    props.put(decodePercent(e.substring(0, sep)).trim(), decodePercent(e.substring(sep + 1)));
                }
            }
        }

        /**
         * Turns %XX into the char with that hex value and '+' into a space, e.g. a%2Fb+c becomes
         * "a/b c". A '%' without two hex digits after it throws inside, and null is returned.
         */
        private String decodePercent(String str) {
            try {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < str.length(); i++) {
                    char c = str.charAt(i);
                    switch (c) {
                        case '%':
                            sb.append((char) Integer.parseInt(str.substring(i + 1, i + 3), 16));
                            i += 2;
                            break;
                        case '+':
                            sb.append(' ');
                            break;
                        default:
                            sb.append(c);
                            break;
                    }
                }
                return sb.toString();
            } catch (Exception e) {
                Logger.debug(TAG, "BAD REQUEST: Bad percent-encoding.");
                return null;
            }
        }

        /**
         * Returns the index just past the first CRLFCRLF within the first rlen bytes, or 0 if
         * there is none; e.g. "GET / HTTP/1.1\r\n\r\n" (18 bytes) gives 18.
         */
        private int findHeaderEnd(byte[] buf, int rlen) {
            int splitbyte = 0;
            while (splitbyte + 3 < rlen) {
                if (buf[splitbyte] == '\r' && buf[splitbyte + 1] == '\n' && buf[splitbyte + 2] == '\r' && buf[splitbyte + 3] == '\n') {
                    return splitbyte + 4;
                }
                splitbyte++;
            }
            return 0;
        }

        /**
         * Returns true only for a GET whose decoded path resolves inside the video directory;
         * along the way it fills the request, parameter and header maps and cbSkip for execute.
         */
        private boolean processRequest() throws IOException {
            ByteArrayInputStream hbis;
            InputStream inputStream = this.client.getInputStream();
            byte[] buf = new byte[8192];
            int rlen = inputStream.read(buf, 0, 8192);
            int totalRead = 0;
            // Read until the end of the request headers or until the buffer is full
            while (rlen > 0) {
                totalRead += rlen;
                int headerEnd = findHeaderEnd(buf, totalRead);
                if (headerEnd > 0) {
                    break;
                }
                // Appends after what was already read; once totalRead reaches 8192 the length
                // asked for is 0, read returns 0 and the loop ends, so headers beyond 8 KB are cut
                // off.
                rlen = inputStream.read(buf, totalRead, 8192 - totalRead);
            }
            // decodeHeader stops at the blank line, so any bytes read past the headers are not
            // used.
            hbis = new ByteArrayInputStream(buf, 0, totalRead);
            BufferedReader hin = new BufferedReader(new InputStreamReader(hbis));
            this.request = new Properties();
            this.parameters = new Properties();
            this.requestHeaders = new Properties();
            decodeHeader(hin, this.request, this.parameters, this.requestHeaders);
            for (Map.Entry<Object, Object> entry : this.requestHeaders.entrySet()) {
                Logger.debug(TAG, "Header: " + entry.getKey() + " : " + entry.getValue());
            }
            String range = this.requestHeaders.getProperty("range");
            if (range != null) {
                Logger.debug(TAG, "range is: " + range);
                // Keeps only the start offset: "bytes=100-" and "bytes=100-499" both give cbSkip
                // 100, and the answer then runs to the end of the file.
                range = range.substring("bytes=".length());
                int minus = range.indexOf('-');
                if (minus > 0) {
                    range = range.substring(0, minus);
                }
                cbSkip = Long.parseLong(range);
                Logger.debug(TAG, "range found!! " + cbSkip);
            }
            if (this.request.containsKey("method")) {
                if (!this.request.get("method").equals("GET")) {
                    Logger.debug(TAG, "Only GET is supported");
                    return false;
                }
            }
            filePath = this.request.getProperty("uri");
            // Only the stored videos are served: a path that leads out of their folder is refused.
            String videoDir = PlistManager.getInstance().getOriginalVideoDir(AppController.getInstance()).getCanonicalPath();
            // Canonical paths resolve ".." and links before the prefix check, and the appended
            // separator keeps a sibling folder whose name merely starts with the video folder's
            // name from matching.
            return filePath != null && new File(filePath).getCanonicalPath().startsWith(videoDir + File.separator);
        }

        /**
         * Sends nothing unless both key and iv parameters are present; otherwise writes the
         * headers, then the decrypted bytes from cbSkip to the end.
         */
        protected void execute() {
            if (!AppUtils.isNullOrEmpty(filePath)) {
                if (parameters != null) {
                    if (!parameters.containsKey("key") || !parameters.containsKey("iv")) {
                        return;
                    }
                    EncryptedMediaSource encryptedMediaSource = new EncryptedMediaSource(new File(filePath), parameters.getProperty("key"), parameters.getProperty("iv"));

                    long fileSize = encryptedMediaSource.getContentLength();
                    String ct = "";
                    String msg;
                    // E.g. fileSize 1000 and cbSkip 100 give Content-Length 900 and Content-Range
                    // bytes 100-999/1000.
                    if (cbSkip > 0) {
                        ct += "HTTP/1.1 206 Partial Content\r\n";
                        ct += "Content-Type: " + encryptedMediaSource.getContentType() + "\r\n";
                        ct += "Accept-Ranges: bytes\r\n";
                        ct += "Content-Length: " + (fileSize - cbSkip) + "\r\n";
                        ct += "Content-Range: bytes " + cbSkip + "-" + (fileSize - 1) + "/" + fileSize + "\r\n";
                        ct += "Connection: Keep-Alive\r\n";
                    } else {
                        ct += "HTTP/1.1 200 OK\r\n";
                        ct += "Content-Type: " + encryptedMediaSource.getContentType() + "\r\n";
                        ct += "Accept-Ranges: bytes\r\n";
                        ct += "Content-Length: " + fileSize + "\r\n";
                        ct += "Connection: Keep-Alive\r\n";
                    }
                    // The empty line ends the header block.
                    msg = ct + "\r\n";
                    Logger.debug(TAG, "headers: " + msg);
                    byte[] buffer = new byte[65536];
                    OutputStream out = null;
                    InputStream inputStream = null;
                    try {
                        out = new BufferedOutputStream(client.getOutputStream(), 32 * 1024);
                        out.write(msg.getBytes());
                        inputStream = encryptedMediaSource.getInputStream();
                        // Skips within the decrypted stream so the body starts at the byte the
                        // Range asked for, matching Content-Range.
                        encryptedMediaSource.skipFully(inputStream, cbSkip);
                        int readBytes;
                        // Copies in 64 KB chunks until end of file or until the client socket is
                        // closed.
                        while (!client.isClosed() && (readBytes = inputStream.read(buffer, 0, 65536)) != -1) {
                            out.write(buffer, 0, readBytes);
                        }
                    } catch (SocketException e) {
                        Logger.debug(TAG, "SocketException() thrown, proxy client has probably closed. This can exit harmlessly");
                    } catch (Exception e) {
                        Logger.debug(TAG, "Exception thrown from streaming task:");
                        Logger.debug(TAG, e.getClass().getName() + " : " + e.getLocalizedMessage());
                    }
                    // Closes the decrypting stream, then flushes and closes the output, then the
                    // client socket.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                        client.close();
                    } catch (IOException e) {
                        Logger.debug(TAG, "IOException while cleaning up streaming task:");
                        Logger.debug(TAG, e.getClass().getName() + " : " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
