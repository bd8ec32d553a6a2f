/*
 * Turns a URL into a parsed JSONObject in one blocking call: a GET through a new
 * DefaultHttpClient, the body read as UTF-8, then handed to the org.json parser.
 */
package com.fenrilio.jsonParsingArticles;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class jsonParsingArticles {

    /**
     * Fetches the url and parses the answer's body. A failed request leaves an empty body, which
     * throws JSONException like any other answer that is not JSON.
     */
    public JSONObject getJSONFromUrl(String url) throws JSONException {
        String json = "";
        try {
            // The status code is not checked, so the body of an error page goes to the parser too.
            // A JSON array also throws at the return line, because only an object is accepted.
            json = EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(url)).getEntity(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new JSONObject(json);
    }
}
