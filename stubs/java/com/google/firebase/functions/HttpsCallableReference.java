// Stand-in for Firebase Functions' HttpsCallableReference: call(data) POSTs {"data": <data as JSON>}
// to {plag.server}/functions/<name> on a background thread and completes the Task (listeners run on
// the main thread) with the reply's "result" value, or fails on a network or HTTP error.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        TaskCompletionSource<HttpsCallableResult> source = new TaskCompletionSource<>();
        Thread thread = new Thread(() -> {
            try {
                source.setResult(new HttpsCallableResult(post(data)));
            } catch (Exception e) {
                source.setException(e);
            }
        }, "functions-" + name);
        thread.setDaemon(true);
        thread.start();
        return source.getTask();
    }

    private Object post(Object data) throws Exception {
        String server = System.getProperty("plag.server");
        if (server == null || server.isEmpty()) throw new IOException("plag.server is not set");
        JSONObject body = new JSONObject();
        body.put("data", data == null ? JSONObject.NULL : JSONObject.wrap(data));
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "/functions/" + name).openConnection();
        connection.setConnectTimeout(10000);
        // The limits here are a 10-second connect and a 60-second read, while the real SDK applies
        // a 70-second call timeout by default.
        connection.setReadTimeout(60000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // A failing status gives a plain IOException naming the status, while the real SDK
            // fails the task with a FirebaseFunctionsException that carries a code and details.
            if (status != 200) throw new IOException("functions/" + name + ": HTTP " + status);
            Object result = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).opt("result");
            return result == JSONObject.NULL ? null : result;
        } finally {
            connection.disconnect();
        }
    }
}
