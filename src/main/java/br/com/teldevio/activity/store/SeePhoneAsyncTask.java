/*
 * Sends one request in the background to the session website's /ver-telefone path with the given
 * parameters. It ignores the reply and has no pre- or post-execute step.
 */
package br.com.teldevio.activity.store;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.session.SessionManager;

import java.util.HashMap;

public class SeePhoneAsyncTask extends AsyncTask<Void, Void, Void> {

    HashMap<String, String> parameters;
    Activity activity;
    SessionManager session;

    public SeePhoneAsyncTask(Activity activity, HashMap<String, String> parameters, SessionManager session)
    {
        this.parameters = parameters;
        this.activity = activity;
        this.session = session;
    }

    @Override
    protected Void doInBackground(Void... urls) {

        // The base address is the session website, not the controller server URL that the store
        // and offer loads use.
        String url = session.getWebsite() + "/ver-telefone";

        ConnectHttpURL.getRequest(activity, url, parameters,
                "API_KEY_PLACEHOLDER");

        return null;
    }
}
