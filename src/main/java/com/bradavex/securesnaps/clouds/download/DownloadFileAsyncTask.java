/*
 * Downloads one URL to a local file on the AsyncTask background thread through HttpsURLConnection.
 * A non-https URL fails the cast, is logged, and nothing is written. Arguments are positional:
 * URL, output file path, HTTP method name, a JSON object of request headers, and for POST the body
 * text. The result is the output path on success or null on any failure, and every failure is
 * logged through LogManager. Progress percentages are published for each chunk, but
 * onProgressUpdate and onPostExecute do nothing with them.
 */
package com.bradavex.securesnaps.clouds.download;

import android.os.AsyncTask;

import com.amazonaws.com.fasterxml.jackson.databind.ObjectMapper;
import com.bradavex.securesnaps.storage.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class DownloadFileAsyncTask extends AsyncTask<String, Integer, String> {
    private final static String LOG_TAG = "SecureSnaps:" + DownloadFileAsyncTask.class.getSimpleName();

    @Override
    protected String doInBackground(String... params) {
        URL url = null;
        // first arg is URL with file to download
        try {
            // A malformed URL is logged, leaves url null, and the method ends with null.
            url = new URL(params[0]);
        } catch (MalformedURLException e) {
            LogManager.add(LOG_TAG, e.getMessage(), e, false, null);
        }

        if (url != null) {
            HttpsURLConnection httpConnection = null;

            try {
                httpConnection = (HttpsURLConnection) url.openConnection();
            } catch (IOException e) {
                LogManager.add(LOG_TAG, e.getMessage(), e, false, null);
            } catch (Exception e) {
                LogManager.add(LOG_TAG, e.getMessage(), e, false, null);
            }

            if (httpConnection != null) {
                FileOutputStream outputStream = null;
                try {
                    // SECOND ARGUMENT IS ALWAYS OUTPUT FILE
                    // 3RD ARG IS NETWORK OPERATION (GET, POST, etc.)
                    String operation = params[2];
                    // read authorization headers dictionary map
                    String header = params[3];
                    // Jackson parses the header JSON into a map, e.g. {"Authorization":"Bearer
                    // x"}; a parse error jumps to the catch and returns null.
                    Map<String,String> authHeaders = new ObjectMapper().readValue(header, Map.class);

                    httpConnection.setRequestMethod(operation);
                    // Only a POST sends a body: with output on, the platform connection turns a
                    // GET into a POST.
                    httpConnection.setDoOutput(operation.equals("POST"));
                    httpConnection.setDoInput(true);

                    // An empty JSON object {} skips header setup.
                    if(authHeaders != null && !authHeaders.isEmpty()) {
                        for(Map.Entry<String,String> entry : authHeaders.entrySet()) {
                            httpConnection.setRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }

                    // 5TH ARG IS BODY REQUEST DATA
                    if (operation.equals("POST")) {
                        httpConnection.setDoInput(true);
                        OutputStream os = httpConnection.getOutputStream();
                        // params[4] is read only for POST, so GET callers may pass just four
                        // arguments.
                        String postData = params[4];
                        if (postData != null) {
                            // The body is written as UTF-8 bytes and its stream is closed before
                            // connect, so the whole body is sent before the response is read.
                            os.write(postData.getBytes("UTF-8"));
                        }
                        os.close();
                    }

                    httpConnection.connect();

                    int contentLength = httpConnection.getContentLength();
                    // create file
                    outputStream = new FileOutputStream(new File(params[1]));

                    InputStream inputStream = httpConnection.getInputStream();

                    // Copies in 512-byte chunks until read returns -1 at end of stream. Progress
                    // is total*100/contentLength, so 1024 of 4096 bytes gives 25; total is a long,
                    // so the product does not overflow int.
                    byte data[] = new byte[512];
                    long total = 0;
                    int count = 0;
                    while ((count = inputStream.read(data)) > 0) {
                        total = total + count;
                        publishProgress((int) (total * 100 / contentLength));
                        outputStream.write(data, 0, count);
                    }

                    outputStream.close();
                    inputStream.close();

                    // Returning inside try still runs the finally block, which disconnects and
                    // closes the already closed output stream again without effect.
                    return params[1];
                } catch (Exception e) {
                    LogManager.add(LOG_TAG, e.getMessage(), e, false, null);
                } finally {
                    // Disconnect runs on both success and failure, after either a return or a
                    // caught exception.
                    httpConnection.disconnect();
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(String result) {
    }

}
