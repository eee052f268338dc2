/*
 * Wraps one HttpURLConnection in a set-then-call sequence. First set the URL, headers, timeout and
 * output flag, then call connect(), then post() or get() for the status code, then
 * getResponseContent() for the body, and finally disconnect(). The open connection and the last
 * status code live in instance fields, so an instance serves one request at a time. post, get,
 * getResponseContent and disconnect throw NullPointerException if connect has not run. post sends
 * its values as a URL-encoded form body built by getQuery.
 */
package com.nordedex.cloud.tv.utils;

import android.content.ContentValues;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpApiUtils {
    private static final String CLASSNAME = "HttpApiUtils";

    private String url;
    private ContentValues header;

    /**
     * Timeout in seconds for both connect and read: 15 becomes 15000 ms, 0 means wait without
     * limit, and -1 leaves the connection's own defaults.
     */
    private int seconds = 0;    // -1:fully
    private HttpURLConnection mConn;
    private int mResponseCode;
    private boolean allowPost;

    /**
     * Must be true before connect(), since post() writes to the output stream, and only a
     * connection with output enabled provides one.
     */
    public void setDoOutput(boolean isPost) {
        this.allowPost = isPost;
    }

    public void setTimeOut(int second) {
        this.seconds = second;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHeaders(ContentValues header) {
        this.header = header;
    }

    public void connect() throws IOException {
        mConn = (HttpURLConnection) new URL(url).openConnection();
        mConn.setDoInput(true);
        if (allowPost) {
            mConn.setDoOutput(true);
        }
        // Headers are set before mConn.connect() because request properties cannot change once the
        // connection is open.
        if (header != null) {
            for (String name : header.keySet()) {
                mConn.setRequestProperty(name, header.getAsString(name));
            }
        }
        if (seconds != -1) {
            mConn.setReadTimeout(seconds * 1000);
            mConn.setConnectTimeout(seconds * 1000);
        }
        mConn.connect();
    }

    public HttpApiUtils() {
    }

    public int post(ContentValues values) throws IOException {
        OutputStream os = mConn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(getQuery(values));
        writer.flush();
        writer.close();
        os.close();

        // Reading the status sends the request and waits for the reply; the stored code decides
        // which stream getResponseContent reads.
        mResponseCode = mConn.getResponseCode();
        return mResponseCode;
    }

    public int get() throws IOException {
        mResponseCode = mConn.getResponseCode();
        return mResponseCode;
    }

    public String getResponseContent() throws IOException {
        StringBuilder builder = new StringBuilder();
        InputStream is = null;
        try {
            // Status 400 and above is read from the error stream. A code of 0, left when neither
            // get nor post ran, falls through to the input stream.
            if (mResponseCode >= 400) {
                is = mConn.getErrorStream();
            } else {
                is = mConn.getInputStream();
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = null;
            // readLine drops line breaks, so a body of "a\nb" comes back as "ab".
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
        } catch (Exception e) {
            // A failed read is logged and thrown on, so a cut-off body is never taken as whole.
            Logs.e(CLASSNAME, "getResponseContent", Log.getStackTraceString(e));
            throw e;
        } finally {
            if (is != null) {
                is.close();
            }
        }
        return builder.toString();
    }

    public void disconnect() {
        mConn.disconnect();
    }

    /**
     * Builds key=value pairs joined by &, with both sides form-encoded and null values sent as
     * empty. Example: q="a b" and n=null give "q=a+b&n=", in whatever order valueSet iterates. The
     * whole query is written to the debug log.
     */
    private static String getQuery(ContentValues values) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            if (first) {
                first = false;
            } else {
                builder.append("&");
            }
            try {
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                builder.append("=");
                builder.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue().toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Logs.e(CLASSNAME, "getQuery", Log.getStackTraceString(e));
            }
        }
        Logs.d(CLASSNAME, "getQuery", "query=\"" + builder.toString() + "\"");
        return builder.toString();
    }

    /**
     * Status code for comparing with what post() and get() return.
     */
    public static final int httpOk = 200;
}
