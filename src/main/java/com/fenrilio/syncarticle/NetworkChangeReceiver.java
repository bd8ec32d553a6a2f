/*
 * Reacts to connectivity broadcasts by syncing new articles and then downloading their images. On
 * a Wi-Fi or mobile connection it reads the date and id of the newest stored article and starts
 * the sync with that date. When the sync counter is non-zero, it then starts the image task in
 * mode "0" with that id, passing itself so the tasks know they run without the activity. The
 * static syncOnConnect flag limits this to once per connection, and losing connectivity re-arms
 * it.
 */
package com.fenrilio.syncarticle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.fenrilio.jsonParsingArticles.syncArticleData;
import com.fenrilio.localdb.ArticleDbAdapter;
import com.fenrilio.shafajooarticle.importImgeToDbAsy;

public  class NetworkChangeReceiver extends BroadcastReceiver {
    static boolean syncOnConnect = true;
    private ArticleDbAdapter dbHelper;
    /**
     * Set to true only when a connected broadcast arrives. Tasks built with this receiver read it
     * through useBroadCast so they skip dialogs and the activity.
     */
    public  boolean useBroadCastReceiver ;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        dbHelper=new ArticleDbAdapter(context);
        dbHelper.open();
        syncArticleData syncData=new syncArticleData(null,context,this,null);


        int conn=NetworkUtil.getConnectivityStatus(context);

        if(conn==NetworkUtil.TYPE_WIFI||conn==NetworkUtil.TYPE_MOBILE)
        {

            useBroadCastReceiver=true;
            // The body always sets syncOnConnect to false, so it runs at most once. Repeated
            // connect broadcasts do nothing until a disconnect resets the static flag.
            while (syncOnConnect) {
                Cursor articleLastCursor = dbHelper.fetchLastArticleDate();
                String article_date_last = articleLastCursor.getString(articleLastCursor.getColumnIndex("date"));
                String article_id_last= articleLastCursor.getString(articleLastCursor.getColumnIndex("_id"));
                syncData.execute(new String[] {article_date_last});
                //download actual image
                if(syncArticleData.DataBaseLength==0) {

                }
                else{

                    // Mode "0" with the last stored id tells the image task to fetch only rows
                    // after that article.
                    new importImgeToDbAsy(context,null,this).execute(new String[] {"0",article_id_last});

                }

                articleLastCursor.close();
                syncOnConnect = false;
            }
        }
        else {
            // Lost connectivity: the next connection syncs again.
            syncOnConnect = true;
        }
        dbHelper.close();
    }
    public boolean useBroadCast()
    {
        return useBroadCastReceiver;
    }




}
