/*
 * Appends timestamped lines to a per-device text file on external storage and can upload that file
 * to an HTTP endpoint in the background. LogToFile opens one shared FileWriter on first use and
 * reuses it, while uploads run on a single-thread executor created on demand. releaseResourcec
 * closes the writer and stops the executor, and the next call to either feature creates them
 * again. Two static flags gate the features: file logging is on and upload is off by default, and
 * enableLogToFile and enableUploadLogFile change them.
 */
package com.obmetra.main.util;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LogUtils {
	private static final Logger Log = LoggerManager.getLogger(LogUtils.class);
	
	/**
	 * Shared formatter for the file-line timestamps and the upload client ID; the double space
	 * between date and time is part of the output.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.getDefault());
    /**
     * Null until LogToFile first opens the file, and null again after releaseResourcec.
     */
    private static FileWriter fileOut = null;
    /**
     * Set on the first LogToFile call and null before it.
     */
    private static String logFilePath;
    private static ExecutorService executor;

    /**
     * Public and mutable. It names the log folder and fills the clientType upload field, so
     * changing it after the file is open affects uploads but not the open file.
     */
    public static String CLIENT_TYPE = "W1149";
    private static String API_FILEUPLOAD_URL = "http://203.0.113.10:39301/UploadLog";

    private static boolean ENABLE_LOG_TO_FILE = true;
    private static boolean ENABLE_UPLOAD_TO_CLOUD = false;

    public static void UploadLogFile(String filePath) {
        // Does nothing unless upload is enabled; an empty path returns here, so uploadFile's
        // exception is never reached through this method.
        if(!ENABLE_UPLOAD_TO_CLOUD) return;

        if(TextUtils.isEmpty(filePath)) return;

        uploadFile(filePath, new FileUploadResultListener() {
			
			@Override
			public void onResult(boolean success, String url, String errorMsg) {
				 // The url argument is always empty in this class.
				 Log.d("UpLogFile:%b,url:%s,error:%s", success, url, errorMsg);
			}
        });
    }

    public static String getLogFilePath() {
        return logFilePath;
    }

    public static void LogToFile(String msg) {
        if(!ENABLE_LOG_TO_FILE) return;

        if (fileOut == null) {
            // The folder name has a literal '+' before the client type, giving <external
            // storage>/ACME/ID/+W1149/.
            String logPath = Environment.getExternalStorageDirectory() + "/ACME/ID/+" + CLIENT_TYPE + "/";
            File logFolder = new File(logPath);
            if (!logFolder.exists()) {
                logFolder.mkdirs();
            }

            // The file name is built from device model, API level and OS release, for example
            // "MODEL-30-11.txt".
            String fileName = String.format("%s-%d-%s.txt", Build.MODEL, Build.VERSION.SDK_INT, Build.VERSION.RELEASE);
            logFilePath = logPath + fileName;
            File logFile = new File(logFilePath);
            try {
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                // Opened in append mode, so lines from earlier runs are kept.
                fileOut = new FileWriter(logFile, true);
            } catch (Exception e) {
                Log.d("LogToFile-Create", e.toString());
            }
        }

        // If opening failed, fileOut is still null; the write then throws, the error is caught and
        // logged, and the next call tries to open the file again.
        try {
            // Each line is "<timestamp>------<msg>" ending in CRLF and is flushed at once, so the
            // file is up to date when it is uploaded.
            fileOut.write(sdf.format(new Date()) + "------" + msg + "\r\n");
            fileOut.flush();
        } catch (Exception e) {
            Log.d("LogToFile-Write", e.toString());
        }
    }

    public static void releaseResourcec() {
        if (fileOut != null) {
            try {
                fileOut.flush();
                fileOut.close();
                // fileOut is set to null only if flush and close succeed; any error is swallowed.
                fileOut = null;
            } catch (Exception e) {
            }
        }

        if (executor != null) {
            // shutdownNow interrupts a running upload and drops queued ones.
            executor.shutdownNow();
            executor = null;
        }
    }

    private static void uploadFile(final String filePath, final FileUploadResultListener resultListener) {

        if (TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("file path cannot be empty.");
        }

        // Created lazily, including after releaseResourcec, with one thread so uploads run one at
        // a time in submission order.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1);
        }

        executor.submit(new Runnable() {
            @Override
            public void run() {

                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                    HttpPost httpPost = new HttpPost(API_FILEUPLOAD_URL);

                    // filePath is parsed as a URI; for a plain path such as /sdcard/x.txt, getPath
                    // returns it unchanged and getLastPathSegment gives "x.txt".
                    Uri uri = Uri.parse(filePath);
                    File file = new File(uri.getPath());
                    MultipartEntity mulentity = new MultipartEntity();
                    // The client ID is "w1149-", the current timestamp and a trailing dash.
                    StringBody clientID = new StringBody(String.format("w1149-%s-", sdf.format(new Date())));
                    mulentity.addPart("clientID", clientID);
                    StringBody clientType = new StringBody(CLIENT_TYPE);
                    mulentity.addPart("clientType", clientType);
                    StringBody FileName = new StringBody(uri.getLastPathSegment());
                    mulentity.addPart("FileName", FileName);
                    FileBody fileBody = new FileBody(file);
                    mulentity.addPart("data", fileBody);
                    httpPost.setEntity(mulentity);
                    HttpResponse response = httpClient.execute(httpPost);//开始上传

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String result = EntityUtils.toString(resEntity, "utf-8");
                        try {
                            JSONObject json = new JSONObject(result);
                            int status = json.getInt("status");
                            if (resultListener != null) {
                                // Status 0 means success, and the server's "msg" is passed as
                                // errorMsg in either case. The file is deleted only on success and
                                // only when a listener was supplied.
                                resultListener.onResult(status == 0, "", json.getString("msg"));
                                if (status == 0) {//成功删除文件
                                    file.delete();
                                }
                            }
                        } catch (Exception e) {
                            // Unparseable JSON or a missing field is reported as a failure, and
                            // the file is kept.
                            Log.w(e);
                            if (resultListener != null) {
                                resultListener.onResult(false, "", e.toString());
                            }
                        }
                    }
                    // Closes the client's connections once the response has been handled.
                    httpClient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    Log.e(e);
                    if (resultListener != null) {
                        resultListener.onResult(false, "", e.toString());
                    }
                }
            }
        });
    }

    /**
     * Affects only later LogToFile calls; a writer that is already open stays open.
     */
    public static void enableLogToFile(boolean flag) {
        ENABLE_LOG_TO_FILE = flag;
    }

	public static void enableUploadLogFile(boolean flag) {
		ENABLE_UPLOAD_TO_CLOUD = flag;
	}

	private interface FileUploadResultListener {
		void onResult(boolean success, String url, String errorMsg);
	}
}
