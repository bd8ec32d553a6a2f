/*
 * Parses the bundled article XML and inserts every parsed article into the local database, while a
 * non-cancelable dialog blocks the screen. On the background thread, insrtDataToDb opens a fresh
 * adapter, inserts the articles one at a time and closes the adapter. The dialog is dismissed when
 * the task finishes.
 */
package com.fenrilio.shafajooarticle;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.fenrilio.localdb.ArticleDbAdapter;
import com.fenrilio.localdb.articles;

import java.util.List;

import org.json.JSONArray;

public class importXmlToDbAsync extends AsyncTask<String, String, String> {
    final String TAG = "importXmlToDbAsy.java";
    int k = 0;
    ProgressDialog pDialog;
    private Context mContext;
    private MainActivity mainActivity;
    ArticleDbAdapter dbConnector = new ArticleDbAdapter(mContext);
    JSONArray dataJsonArr = null;
    public boolean disableShowForReciver;
    ArticleDbAdapter dbHelper;
    public importXmlToDbAsync(Context context, MainActivity act) {

        mContext = context;
        mainActivity = act;
    }

    @Override
    protected void onPreExecute() {
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("منتظر بمانید..");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();

    }

    @Override
    protected String doInBackground(String... params) {
        insrtDataToDb();
        return null;
    }

    @Override
    protected void onPostExecute(String strFromDoInBg) {
        pDialog.dismiss();
    }

    private void insrtDataToDb(){

        dbHelper = new ArticleDbAdapter(mContext);
        dbHelper.open();

        articlesPullParser parser = new articlesPullParser();
        // Articles are inserted with createarticle in list order. An empty list inserts nothing,
        // but the adapter is still opened and closed.
        List<articles> articles = parser.parseXML(true,mContext,null);
        for(articles article: articles){
            this.dbHelper.createarticle(article);
        }
        dbHelper.close();

    }


}
