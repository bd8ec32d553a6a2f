/*
 * Downloads article images in the background and records each saved file path in the local article
 * database. It can also post a notification. onPreExecute shows a blocking dialog only when the
 * task was not started by the network receiver. doInBackground opens its own adapter, chooses the
 * rows to fetch from its first parameter, and closes the adapter. onPostExecute refreshes the
 * activity's list and dismisses the dialog. The receiver's useBroadCast flag is the shared state
 * that picks between the screen-facing behaviour and the silent background behaviour.
 */
package com.fenrilio.shafajooarticle;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.fenrilio.jsonParsingArticles.syncArticleData;
import com.fenrilio.localdb.ArticleDbAdapter;
import com.fenrilio.syncarticle.NetworkChangeReceiver;
import com.fenrilio.syncarticle.downloadImage;

import org.json.JSONArray;

public class importImgeToDbAsy extends AsyncTask<String, String, String> {
    final String TAG = "importimageToDbAsy.java";
    int k = 0;
    ProgressDialog pDialog;

    private Context mContext;
    private MainActivity mainActivity;
    ArticleDbAdapter dbConnector = new ArticleDbAdapter(mContext);

    JSONArray dataJsonArr = null;
    public boolean disableShowForReciver;
    ArticleDbAdapter dbHelper;
    private NetworkChangeReceiver netChangeRes;
    NetworkChangeReceiver netWorkReceiver;
    public importImgeToDbAsy(Context context, MainActivity act, NetworkChangeReceiver netChange) {

        mContext = context;
        mainActivity = act;
        this.netChangeRes = netChange;
        // Tasks that the receiver starts run for it; the activity's own tasks get a receiver of their own.
        netWorkReceiver=netChange != null ? netChange : new NetworkChangeReceiver();

    }


    @Override
    protected void onPreExecute() {

        // The dialog is always created, even when it is not shown, because onPostExecute dismisses
        // it on every path.
        pDialog = new ProgressDialog(mContext);

        if(!netWorkReceiver.useBroadCast())
        {
        pDialog.setMessage("منتظر بمانید..");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();
        }


    }


    @Override
    protected String doInBackground(String... params) {
        // params[0] selects the mode: "0" downloads images only for rows after the id in
        // params[1], and any other value uses the rows from fetchArticles(true, 0, 1). Both
        // entries must be supplied, or reading params[1] throws.
        String xmlOrJson=params[0];
        String articleLastId=params[1];
        dbHelper = new ArticleDbAdapter(mContext);
        dbHelper.open();

        // When syncArticleData.DataBaseLength is 0, no image work is done, but the adapter is
        // still opened and closed.
        if(syncArticleData.DataBaseLength==0) {

        }
        else{
            if(xmlOrJson.equals("0"))
            {
                new downloadImage().imageInfo(false,articleLastId, dbHelper);
                // The notification is posted only for receiver-started runs, and only when
                // NOTIFY_CHECKING is true or has never been set, since it defaults to true.
                if(netWorkReceiver.useBroadCast() && mContext.getSharedPreferences(MainActivity.PREFERENCES,
                        Context.MODE_PRIVATE).getBoolean(MainActivity.NOTIFY_CHECKING, true)) {
                    notification(mContext);
                }
            }

            else {


                new downloadImage().imageInfo(true,"", dbHelper);
            }

        }




        dbHelper.close();
        return null;
    }

    @Override
    protected void onPostExecute(String strFromDoInBg) {


           // Receiver-started tasks are built with a null activity, so the list refresh must be
           // skipped on that path.
           if(!netWorkReceiver.useBroadCast()) {

               mainActivity.displayListView(true,0,1,false,"");
           }

      pDialog.dismiss();
    }
    /**
     * Uses the fixed id 1, so a new post replaces the previous notification instead of stacking.
     * Tapping it opens MainActivity, and auto-cancel removes it.
     */
    public void notification(Context context) {
        int MY_NOTIFICATION_ID = 1;
        // Invoking the default notification service
        Intent myIntent = new Intent(context , MainActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent,0);
        Notification myNotification = new NotificationCompat.Builder(context)
                .setContentTitle("بروزرسانی شفاجو")
                .setContentText("در شفاجو مقالاتی به روز شده .. لطفا مطالعه بفرمایید!")
                .setTicker("شفاجو!")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.noimage)
                .build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(MY_NOTIFICATION_ID, myNotification);
    }
}
