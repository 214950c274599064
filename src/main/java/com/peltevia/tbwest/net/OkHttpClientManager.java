/*
 * Wraps one shared OkHttp client for the app. getInstance lazily builds a single manager. Its
 * constructor sets up TLS with the platform's default trust store, ten-second connect and read
 * timeouts, and an interceptor that can send every request to another server. requestPost and
 * requestGet enqueue calls and hand results to the caller's Callback. downloadFile blocks the
 * calling thread and writes the response body to disk.
 */
package com.peltevia.tbwest.net;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpClientManager {

    /**
     * volatile is needed for the double-checked locking below, so another thread never sees a
     * partly constructed instance.
     */
    private static volatile OkHttpClientManager mInstance;
    private OkHttpClient mOkHttpClient;

    public static OkHttpClientManager getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpClientManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a client.
                if (mInstance == null) {
                    mInstance = new OkHttpClientManager();
                }
            }
        }
        return mInstance;
    }

    private OkHttpClientManager() {
        X509TrustManager xtm;

        SSLContext sslContext = null;
        try {
            // Use the platform's default certificate validation
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates. The
            // first trust manager is then cast to X509TrustManager.
            tmf.init((KeyStore) null);
            xtm = (X509TrustManager) tmf.getTrustManagers()[0];

            sslContext = SSLContext.getInstance("TLS");

            sslContext.init(null, new TrustManager[]{xtm}, null);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
        SSLSocketFactory ssl = sslContext.getSocketFactory();
        // The same trust manager used for the SSLContext is passed to OkHttp, which requires it
        // alongside the socket factory.
        mOkHttpClient = new OkHttpClient.Builder().sslSocketFactory(ssl, xtm).connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // With system property tbwest.server set (this machine's stub server),
                        // every request keeps its path and query but goes to that scheme, host
                        // and port. It is read per request, so it may be set after this client.
                        Request request = chain.request();
                        HttpUrl server = HttpUrl.parse(System.getProperty("tbwest.server", ""));
                        if (server != null) {
                            request = request.newBuilder().url(request.url().newBuilder()
                                    .scheme(server.scheme()).host(server.host()).port(server.port()).build()).build();
                        }
                        return chain.proceed(request);
                    }
                }).build();
    }

    public void requestPost(String url, RequestBody params, Callback callback) {
        Request request = new Request.Builder().url(url)
                .post(params)
                .build();
        // enqueue returns at once. The callback runs on an OkHttp worker thread, so any UI work
        // must be posted to the main thread.
        mOkHttpClient.newCall(request).enqueue(callback);
    }

    public void requestGet(String url, Callback callback) {
        Request request = new Request.Builder().url(url)
                .build();
        mOkHttpClient.newCall(request).enqueue(callback);
    }

    public void downloadFile(String url, String savePathDirectoy, String saveFileName, long requestServerFileSize) {

        File saveFile = new File(savePathDirectoy + File.separator + saveFileName);
        // A file that already exists with exactly the expected length counts as downloaded and is
        // not fetched again. A file of any other length is deleted before the request.
        if(saveFile.exists() && saveFile.length() == requestServerFileSize){
            return;
        }

        if (saveFile.exists()) {
            saveFile.delete();
        }

        Request request = new Request.Builder()
                .url(url)
                .build();

        try {

            // execute blocks until the response headers arrive, so this method must run off
            // Android's main thread. A network failure ends in the outer catch and reports nothing
            // to the caller.
            Response response = mOkHttpClient.newCall(request).execute();
            // An error status saves nothing: its body is the server's error page, not the file.
            if (!response.isSuccessful()) {
                response.close();
                return;
            }

            //即将被下载的文件的字节byte数组。
            byte[] buff = new byte[2048];

            //文件目录处理。
            File dir = new File(savePathDirectoy);

            //如果目录不存在，则先创建
            if (!dir.exists()) {
                // The directory is created before the stream opens, because FileOutputStream fails
                // when the parent directory is missing.
                dir.mkdirs();
            }


            InputStream is = null;
            FileOutputStream fos = null;

            try {

                is = response.body().byteStream();
                fos = new FileOutputStream(saveFile);

                int len = 0;
                // Only len bytes are written each time, so a final read shorter than 2048 bytes
                // adds no stale bytes from the buffer.
                while ((len = is.read(buff)) != -1) {
                    fos.write(buff, 0, len);
                }
                fos.flush();
            } catch (Exception e) {
                // Copy errors are logged and the partial file is removed, so no truncated copy is
                // taken for the whole file.
                Log.e("downerro", "downerro");
                saveFile.delete();
            } finally {
                // Both streams are closed whether or not the copy succeeded, and errors from close
                // are ignored.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {

                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
