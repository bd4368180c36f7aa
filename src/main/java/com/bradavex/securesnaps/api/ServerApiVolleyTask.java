/*
 * Turns one backend call into a Volley request. executeVolleyRequest builds the URL, filling its
 * placeholders when the method asks for that, and adds a ServerApiStringRequest to one queue
 * shared by all tasks. The request and both listeners are given the task itself. They read its
 * method, parameters, body, content type and sync id through the static accessors. A POST body is
 * filled only when getTaskBody is called.
 */
package com.bradavex.securesnaps.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ServerApiErrorListener;
import unnamed.ServerApiStringRequest;
import unnamed.ServerApiSuccessListener;

/**
 * One call of a ServerApiMethod over Volley. The <name> placeholders of the method's URL (GET)
 * or JSON body (POST) are filled from the call parameters; the reply goes to SyncManager through
 * ServerApiSuccessListener and ServerApiErrorListener, tagged with the sync id.
 */
public class ServerApiVolleyTask<T> {

    public static final String BASE_URL = "https://service.example/api";
    private static final Pattern PLACEHOLDER = Pattern.compile("<([a-z_]+)>");
    /**
     * Shared by every task. It is created and started once under the class lock, with a disk cache
     * in the "volley" folder of the app's cache directory.
     */
    private static RequestQueue requestQueue;

    private final ServerApiMethod method;
    private final Map<String, String> callParams;
    private final Class<T> responseClass;
    private final Context context;
    private final String syncId;

    public ServerApiVolleyTask(ServerApiMethod method, Map<String, String> callParams, Class<T> responseClass, Context context, String syncId) {
        this.method = method;
        this.callParams = callParams;
        this.responseClass = responseClass;
        this.context = context;
        this.syncId = syncId;
    }

    public void executeVolleyRequest() {
        String url = BASE_URL + (method.isUrlParameterized() ? fill(method.getUrl(), true) : method.getUrl());
        // Any method type other than "POST" is sent as a GET.
        int volleyMethod = "POST".equals(method.getMethodType()) ? Request.Method.POST : Request.Method.GET;
        synchronized (ServerApiVolleyTask.class) {
            if (requestQueue == null) {
                requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
                requestQueue.start();
            }
        }
        // The task itself is handed to the request and to both listeners, which read its state
        // through the static accessors below.
        requestQueue.add(new ServerApiStringRequest(this, volleyMethod, url, new ServerApiSuccessListener(this), new ServerApiErrorListener(this)));
    }

    /**
     * Replaces each <name> by its parameter (a missing one by ""), URL-encoded for the URL and
     * JSON-escaped for a body.
     */
    private String fill(String template, boolean forUrl) {
        Matcher m = PLACEHOLDER.matcher(template);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            // Null callParams, as for GET_PREFS or HEARTBEAT, and a name with no parameter both
            // give an empty value.
            String value = callParams == null ? null : callParams.get(m.group(1));
            value = value == null ? "" : value;
            try {
                // Example: "a b&c" becomes "a+b%26c" for a URL. For a body, Gson writes the value
                // as a JSON string literal and the outer quotes are stripped, so an inner quote
                // becomes \" and the result fits between the template's own quotes.
                value = forUrl ? URLEncoder.encode(value, "UTF-8") : new Gson().toJson(value).replaceAll("^\"|\"$", "");
            } catch (UnsupportedEncodingException e) {
            }
            // quoteReplacement stops a $ or \ in the value from being read by appendReplacement as
            // a group reference.
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    /**
     * A new Gson is made for each call, so nothing is shared between parses.
     */
    public <R> R fromJson(String json, Class<R> cls) {
        return new Gson().fromJson(json, cls);
    }

    public static Context getTaskContext(ServerApiVolleyTask task) {
        return task.context;
    }

    public static ServerApiMethod getTaskMethod(ServerApiVolleyTask task) {
        return task.method;
    }

    public static String getTaskSyncId(ServerApiVolleyTask task) {
        return task.syncId;
    }

    /**
     * The content type the method's request is sent with.
     */
    public static String getTaskContentType(ServerApiVolleyTask task) {
        return task.method.getContentType();
    }

    public static Map<String, String> getTaskParams(ServerApiVolleyTask task) {
        return task.callParams;
    }

    /**
     * The POST body: the method's JSON template with the parameters filled in; null for a GET.
     */
    public static String getTaskBody(ServerApiVolleyTask task) {
        return task.method.getBody() == null ? null : task.fill(task.method.getBody(), false);
    }

    public static Class<?> getTaskResponseClass(ServerApiVolleyTask task) {
        return task.responseClass;
    }
}
