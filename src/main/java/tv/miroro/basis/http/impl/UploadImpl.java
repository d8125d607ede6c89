/*
 * Uploads one file and reports to the handler only on the main thread. onStart is posted first. A
 * background task then sends the file, parses the JSON answer and posts either the url or the
 * failure back through onMain. Any exception along the way, from a bad url to a body that is not
 * JSON, becomes onFailure with code -1.
 */
package tv.miroro.basis.http.impl;

import org.json.JSONObject;

import java.io.File;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import tv.miroro.basis.http.HttpExecutor;
import tv.miroro.basis.http.Server;
import tv.miroro.basis.router.facade.component.Upload;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;
import tv.miroro.internal.core.concurrent.DefaultTaskExecutor;

/**
 * Upload on OkHttp: the file is posted as the body of api/upload/file.htm on the api server, with
 * its type and name in the query; the answer {code, message, data: {url}} gives the file's url.
 * The handler hears the start, 100 when the answer came, and the url or the failure, on the main
 * thread.
 */
public class UploadImpl extends HttpExecutor implements Upload {

    @Override
    public void upload(final String type, final String fileName, final File input, final UploadHandler handler) {
        onMain(handler::onStart);
        DefaultTaskExecutor.getInstance().execute(() -> {
            try {
                // The path is appended directly to Server.getApiUrl, so that url needs its
                // trailing slash. HttpUrl.get throws on a bad url, and the catch turns that into
                // onFailure.
                HttpUrl url = HttpUrl.get(Server.getApiUrl() + "api/upload/file.htm").newBuilder()
                        .addQueryParameter("type", type).addQueryParameter("fileName", fileName).build();
                // The file itself is the raw body, so a missing or unreadable file fails during
                // the call and lands in the catch.
                Request request = new Request.Builder().url(url)
                        .post(RequestBody.create(MediaType.parse("application/octet-stream"), input)).build();
                JSONObject json;
                // The http status is not checked; only the JSON decides. The response is closed
                // once its body string is read.
                try (Response response = client.newCall(request).execute()) {
                    json = new JSONObject(response.body().string());
                }
                // A missing code counts as -1. Success needs code 0 and a data object.
                int code = json.optInt("code", -1);
                JSONObject data = json.optJSONObject("data");
                if (code != 0 || data == null) {
                    String message = json.optString("message");
                    onMain(() -> handler.onFailure(code, message, null));
                    return;
                }
                onMain(() -> {
                    // Progress jumps from the start straight to 100, with no values in between.
                    handler.onProgress(100);
                    // optString gives "" when data has no url.
                    handler.onSuccess(data.optString("url"));
                });
            } catch (Exception e) {
                onMain(() -> handler.onFailure(-1, e.getMessage(), e));
            }
        });
    }

    private static void onMain(Runnable task) {
        RxExecutor.post(null, EventThread.MAIN_THREAD, task);
    }
}
