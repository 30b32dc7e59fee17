package melbelia.com.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * All server calls go through one shared client. When the system property "melbelia.server" is
 * set (e.g. "http://127.0.0.1:8080"), it replaces the scheme, host and port of every url, keeping
 * path and query; unset, urls go out as written.
 */
public class HttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * A POST of params as a form to url, not yet enqueued. A null value is sent empty.
     */
    public static Call getOkRequest(Map<String, String> params, String url) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        Request request = new Request.Builder().url(serverUrl(url)).post(form.build()).build();
        return client.newCall(request);
    }

    /**
     * Downloads a picture; null when it fails. Blocks, so call it off the UI thread.
     */
    public static Bitmap getPic(String url) {
        try {
            Response response = client.newCall(new Request.Builder().url(serverUrl(url)).build()).execute();
            try {
                return BitmapFactory.decodeStream(response.body().byteStream());
            } finally {
                response.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static String serverUrl(String url) {
        String server = System.getProperty("melbelia.server");
        HttpUrl base = server == null ? null : HttpUrl.parse(server);
        HttpUrl target = HttpUrl.parse(url);
        if (base == null || target == null) {
            return url;
        }
        return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }
}
