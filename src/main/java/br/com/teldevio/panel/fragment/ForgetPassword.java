/*
 * Lets a user ask the server to reset the password for an email address. The reset button checks
 * connectivity and a non-empty email, then starts a background task with the email and the
 * session's app value. The task shows a progress dialog and posts the fields to the site's
 * forgotten-password path on a worker thread. It reads the JSON reply into a success flag and a
 * message, then dismisses the dialog and shows a toast on the main thread. The fragment keeps the
 * latest task so that stopping the screen can cancel it.
 */
package br.com.teldevio.panel.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.panel.LoginActivity;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.SessionManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends Fragment {

    Activity activity;
    EditText inputEmail;
    SessionManager session;
    View view;
    /**
     * Holds the task started by the latest tap. onStop cancels it only while its status is
     * RUNNING, so a finished task, or no task at all, is left alone.
     */
    MyAsyncTask task;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is cached here and used by every handler. The reset button later casts
        // it to LoginActivity, so this fragment has to be hosted by that activity.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view =  inflater.inflate(R.layout.forget_password, container, false);

        // The session is built on the application context; its app value and website are read only
        // when a request is sent.
        session = new SessionManager(activity.getApplicationContext());

        inputEmail = (EditText) view.findViewById(R.id.email);

        Button btnRememberPassword = (Button) view.findViewById(R.id.btnRememberPassword);

        // Request a password reset for the given email
        btnRememberPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(Utils.isNetworkAvailable(activity.getApplicationContext())) {

                    String login = inputEmail.getText().toString().trim();

                    if (!login.isEmpty()) {

                        // Building Parameters
                        HashMap<String, String> parameters = new HashMap<String, String>();
                        parameters.put("login", login);
                        parameters.put("app", String.valueOf(session.getApp()));

                        // Each tap builds a new task and overwrites this field without cancelling
                        // an earlier one, so onStop reaches only the latest.
                        task = new MyAsyncTask((LoginActivity) activity, session, parameters);
                        task.execute();
                    } else {
                        Toast.makeText(activity.getApplicationContext(),
                                "Por favor, informe o email", Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    // Reached only when the check above failed. It is repeated against the
                    // activity before the connection notice is shown.
                    if(!Utils.isNetworkAvailable(activity)) {
                        Toast.makeText(activity.getApplicationContext(), R.string.connection, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        Button btnBack = (Button) view.findViewById(R.id.btnBack);

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel(true) also interrupts the worker thread. A cancelled AsyncTask does not run
        // onPostExecute, so no toast follows.
        if(task != null && task.getStatus() == AsyncTask.Status.RUNNING)
            task.cancel(true);
    }

    /**
     * Static, so it holds no reference to the fragment. It works with the LoginActivity, the
     * session and the prepared fields.
     */
    private static class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        WeakReference<LoginActivity> weakReference;
        LoginActivity activity;
        ProgressDialog pDialog;
        boolean success = false;
        /**
         * An empty response means no reply was received. dialog holds the text that is shown to
         * the user.
         */
        String response = "",
                dialog  = "";

        HashMap<String, String> parameters;
        SessionManager session;

        public MyAsyncTask(LoginActivity context, SessionManager session, HashMap<String, String> parameters) {
            weakReference = new WeakReference<>(context);
            activity = weakReference.get();
            this.parameters = parameters;
            this.session = session;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // setCancelable(true) lets the back key close the dialog. No cancel listener is set,
            // so the request keeps running.
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Por favor, espere...");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                String url = session.getWebsite() + "/esqueci-minha-senha";

                response = ConnectHttpURL.postRequest(activity, url, parameters, "API_KEY_PLACEHOLDER");

                if(response != "") {
                    JSONObject jObj = new JSONObject(response);

                    // success arrives as a string and goes through Boolean.valueOf. Only "true",
                    // in any letter case, gives true; "1" reads as false.
                    success = Boolean.valueOf(jObj.getString("success"));
                    // The server's message is shown to the user, whether or not the reset
                    // succeeded.
                    dialog = jObj.getString("dialog");
                }

            } catch (JSONException | OutOfMemoryError e) {
                // A body that is not JSON, or lacks either key, lands here as a failure with a
                // generic message. So does running out of memory while reading it.
                success = false;
                dialog = activity.getResources().getString(R.string.error_announce);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();

            if(response != "") {
                // A successful reply shows the server text. A failed one shows the server's
                // refusal or the generic failure, or the connection notice when the device is
                // offline.
                if (success) {
                    Toast.makeText(activity, dialog, Toast.LENGTH_LONG).show();
                } else {
                    if(!Utils.isNetworkAvailable(activity)) {
                        Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, dialog, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // With an empty reply, a toast appears only when the device is offline. While
                // online, nothing is shown.
                if(!Utils.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
