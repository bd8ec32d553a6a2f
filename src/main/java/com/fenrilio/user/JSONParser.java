/*
 * Sends one blocking HTTP request and leaves the body in the public response field for the caller
 * to read afterwards, instead of returning it. That field is shared state on the instance, so a
 * caller must read it before the next request on the same instance overwrites it.
 */
package com.fenrilio.user;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class JSONParser {
    /** The body of the last answer; empty when the request failed. */
    public String response = "";

    /**
     * Sends the request by the given method: "POST" sends params as a form, "GET" requests the url
     * as it is, which already holds them.
     */
    public void makeHttpRequest(String url, String method, List<NameValuePair> params) {
        // This reset comes first so that a failed call never leaves the previous answer behind,
        // where it could be mistaken for this one.
        response = "";
        try {
            HttpRequestBase request;
            // The match is exact and case-sensitive: any other string, lowercase "post" included,
            // takes the GET branch, and params are then not sent.
            if (method.equals("POST")) {
                HttpPost post = new HttpPost(url);
                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                request = post;
            } else {
                request = new HttpGet(url);
            }
            response = EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity(), "UTF-8");
        } catch (IOException e) {
            // Only IOException is caught here, and the status code is not checked, so the text of
            // a server error page also lands in response.
            e.printStackTrace();
        }
    }
}
