/*
 * Downloads articles newer than a given date on a background thread and stores them in the local
 * articles table. onPreExecute builds a progress dialog and shows it only when the network
 * receiver is not in broadcast mode. doInBackground opens an ArticleDbAdapter, fetches the JSON,
 * inserts each entry of "items" and closes the adapter. onPostExecute refreshes the activity's
 * list in the same non-broadcast case and dismisses the dialog. The item count is returned and
 * also kept in the static DataBaseLength.
 */
package com.fenrilio.jsonParsingArticles;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.fenrilio.localdb.ArticleDbAdapter;
import com.fenrilio.shafajooarticle.MainActivity;
import com.fenrilio.shafajooarticle.importImgeToDbAsy;
import com.fenrilio.syncarticle.NetworkChangeReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class syncArticleData extends AsyncTask<String, String, Integer> {

    private MainActivity mainActivity;
    final String TAG = "syncArticle.java";
    private NetworkChangeReceiver netChangeRes;
    private Context mContext;
    private importImgeToDbAsy image;
    ArticleDbAdapter dbHelper;
    NetworkChangeReceiver netWorkReceiver;
    int listen;
    JSONArray dataJsonArr = null;
    /**
     * Static, so it outlives the task; it holds the item count of the latest parsed response,
     * starts at -1, and keeps its previous value when parsing fails.
     */
    public static int DataBaseLength = -1;
    String article_date;
    public ProgressDialog pDialog;

    public syncArticleData(MainActivity act, Context context, NetworkChangeReceiver netW, importImgeToDbAsy img) {
        this.mainActivity = act;
        this.netChangeRes = netW;
        this.image = img;
        this.mContext = context;
        // Tasks that the receiver starts run for it; the activity's own tasks get a receiver of their own.
        netWorkReceiver = netW != null ? netW : new NetworkChangeReceiver();
    }

    /**
     * Before starting background thread
     * Show Progress Bar Dialog
     * */
    @Override
    protected void onPreExecute() {
        pDialog = new ProgressDialog(mContext);
        if (netWorkReceiver.useBroadCast() != true) {
            pDialog.setMessage("منتظر بمانید..");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

    }

    /**
     * getting All Articles from URL
     * */
    protected Integer doInBackground(String... args) {
        dbHelper = new ArticleDbAdapter(mContext);
        dbHelper.open();
        // args[0] is the date sent as the article_date query parameter; URL-encoding it keeps
        // spaces or colons in a date from breaking the query string.
        article_date = args[0];

        String articlesUrl = null;
        try {
            articlesUrl = "http://articles.example/app/api2/articles?article_date=" + URLEncoder.encode(article_date, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            jsonParsingArticles jParser = new jsonParsingArticles();
            JSONObject json = jParser.getJSONFromUrl(articlesUrl);
            dataJsonArr = json.getJSONArray("items");
            DataBaseLength = dataJsonArr.length();

            if (DataBaseLength != 0) {
                for (int i = 0; i < dataJsonArr.length(); i++) {
                    JSONObject c = dataJsonArr.getJSONObject(i);
                    int id_origin = c.getInt("id");
                    String title = c.getString("title");
                    String content = c.getString("content");
                    String imageName = c.getString("imageName");
                    String date = c.getString("date");
                    int articleCategoryId = c.getInt("articleCategoryId");
                    String articleUrl = c.getString("articleUrl");
                    String image_url = c.getString("imageUrl");
                    // Argument order follows createarticles, not the JSON: imageName goes to
                    // image_name, articleUrl to article_path and imageUrl to image_path.
                    dbHelper.createarticles(title, articleCategoryId, id_origin, content, imageName, articleUrl, image_url, date);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after a JSONException too, since the catch only prints it.
        dbHelper.close();

        return DataBaseLength;
    }


    /**
     * After completing background task
     * Dismiss the progress dialog after getting all articles
     * **/
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        if (netWorkReceiver.useBroadCast() != true) {
            mainActivity.displayListView(true, 0, 1, false, "");
        }
        // The dialog is created in onPreExecute in both modes, so it can be dismissed here even
        // when it was never shown.
        pDialog.dismiss();

    }

}
