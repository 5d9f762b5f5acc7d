/*
 * Reports a phone view to the server off the main thread, then opens the dialer with the given
 * number. doInBackground posts the parameters to the session's website plus "/ver-telefone" and
 * reads no response. onPostExecute then runs on the main thread and starts the dial intent.
 */
package br.com.teldevio.activity.store;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.session.SessionManager;

import java.util.HashMap;

public class CallPhoneAsyncTask extends AsyncTask<Void, Void, Void> {
    HashMap<String, String> parameters;
    Activity activity;
    SessionManager session;
    String name;
    public CallPhoneAsyncTask(Activity activity, String name, HashMap<String, String> parameters, SessionManager session){
        this.parameters=parameters;
        this.activity=activity;
        this.session=session;
        this.name=name;
    }
    @Override
    protected Void doInBackground(Void... voids) {
        String url = session.getWebsite() + "/ver-telefone";
        ConnectHttpURL.postRequest(activity, url, parameters, "API_KEY_PLACEHOLDER");
        return null;
    }
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Keeps only digits and plus signs, so "(11) 9876-5432" becomes "tel:1198765432";
        // ACTION_DIAL fills in the dialer without placing the call.
        String uri = "tel:" + name.replaceAll("[^0-9+]","");
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        activity.startActivity(intent);
    }
}
