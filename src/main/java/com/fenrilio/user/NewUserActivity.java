/*
 * Shows a sign-up form for an email and phone number and registers the user with a remote API.
 * Tapping the button checks for an active network, then either starts CreateNewUser or shows a
 * toast. The task reads both fields and sends them as a GET query through JSONParser. On a
 * response of "1" it stores USER_CHECKING as true in the "setting" preferences and closes the
 * activity. A blank email only produces a toast and sends no request.
 */
package com.fenrilio.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenrilio.shafajooarticle.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class NewUserActivity extends Activity {

    private ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser();
    EditText input_email;
    EditText input_phone;
    public static final String USER_CHECKING = "usercheck";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG = "NewUSerActivity";
    private SharedPreferences shared_pref;
    public static final String PREFERENCES = "setting";

    NetworkInfo activeNetwork;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user);

        input_email = (EditText) findViewById(R.id.input_email);
        input_phone = (EditText) findViewById(R.id.input_phone_number);

       ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);


        Button btnCreateUser = (Button) findViewById(R.id.btnCreateProduct);


        btnCreateUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The network is checked at each click rather than once at creation, so a
                // connection that appears after the screen opens is picked up.
                activeNetwork = cm.getActiveNetworkInfo();

                if (activeNetwork != null)
                {
                    new CreateNewUser().execute();
                }
                else {
                    Toast.makeText(getApplicationContext(), "\u0644\u0637\u0641\u0627 \u0627\u0631\u062a\u0628\u0627\u0637 \u062e\u0648\u062f \u0631\u0627 \u0628\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u0628\u0631\u0642\u0631\u0627\u0631 \u06a9\u0646\u064a\u062f", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    class CreateNewUser extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(NewUserActivity.this);
            pDialog.setMessage("لطفا صبر کنید..");
            pDialog.setIndeterminate(false);
            // Unlike the import tasks, this dialog can be cancelled by the user. Cancelling only
            // hides it, and the request keeps running.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected String doInBackground(String... args) {

            // The fields are read on the background thread. The toast below is posted through
            // runOnUiThread because toasts must be shown from the UI thread.
            String email = input_email.getText().toString();
            String phone = input_phone.getText().toString();
            shared_pref = getSharedPreferences(PREFERENCES, MODE_PRIVATE);

            if(email.equals("")){
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "حداقل ایمیل خود را وارد کنید!", Toast.LENGTH_SHORT).show();

                    }
                });
            }else{
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("email", email));
                params.add(new BasicNameValuePair("phone_number", phone));

                // The parameters are URL-encoded as UTF-8 into the query string and are also
                // passed to makeHttpRequest along with the GET method.
                String url_user = "http://www.api.example/app/api2/create_user?"+URLEncodedUtils.format(params, "UTF-8");

                jsonParser.makeHttpRequest(url_user, "GET", params);


                // Any other response leaves the preference unset and keeps the form open, and the
                // dialog is still dismissed in onPostExecute.
                if(jsonParser.response.equals("1")){
                    SharedPreferences.Editor editor = shared_pref.edit();
                    editor.putBoolean(USER_CHECKING, true);
                    editor.commit();
                    // finish is requested from the background thread. onPostExecute still runs
                    // afterwards and dismisses the dialog.
                    finish();

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();

        }

    }

}
