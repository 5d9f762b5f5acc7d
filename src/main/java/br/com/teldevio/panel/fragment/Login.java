/*
 * Signs a user in and then opens the screen named by the host activity's "service" extra. The
 * login button checks connectivity and that both fields are non-empty. It fetches the device's
 * Firebase Messaging token and stores it in the session, and only then starts the background task.
 * The task posts the credentials, the token and an empty redirect to the site's login path. On
 * success it copies the returned account fields into the session. Back on the main thread it picks
 * the next activity from the service value. For a checkout it may also rewrite the shared order
 * held by the AppController. Two other buttons replace this fragment with the forgotten-password
 * or registration fragment.
 */
package br.com.teldevio.panel.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import br.com.teldevio.activity.MainActivity;
import br.com.teldevio.activity.TertiaryActivity;
import br.com.teldevio.activity.store.DeliveryActivity;
import br.com.teldevio.panel.LoginActivity;
import br.com.teldevio.panel.PanelActivity;
import br.com.privemex.store.delivery.classes.EntregaEnum;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Fragment {

    Activity activity;
    /**
     * The application object, which holds the store and the order. Both are read after a checkout
     * login.
     */
    AppController controller;
    EditText inputEmail,
             inputPassword;
    SessionManager session;
    View view;
    /**
     * Latest login task. onStop cancels it only while it is RUNNING.
     */
    MyAsyncTask task;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view =  inflater.inflate(R.layout.login, container, false);

        session = new SessionManager(activity.getApplicationContext());
        // The application object has to be an AppController, or this cast throws
        // ClassCastException.
        controller = (AppController) activity.getApplicationContext();

        inputEmail = (EditText) view.findViewById(R.id.email);
        inputPassword = (EditText) view.findViewById(R.id.password);

        Button btnLogin = (Button) view.findViewById(R.id.btnLogin);

        // Login button Click Event
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(Utils.isNetworkAvailable(activity.getApplicationContext())) {
                    final String login = inputEmail.getText().toString().trim();
                    final String password = inputPassword.getText().toString().trim();
                    // redirect is always sent as an empty string.
                    final String redirect = "";

                    // The email is checked before the password, so an empty form reports the
                    // missing email first.
                    if (!login.isEmpty()) {
                        if (!password.isEmpty()) {
                            // The token arrives asynchronously. The request is built only inside
                            // this callback, so the task starts after the click handler has
                            // returned.
                            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                                @Override
                                public void onComplete(Task<String> tokenTask) {
                                    // When the token fetch fails, the callback returns here. No
                                    // request is sent and no message is shown.
                                    if (!tokenTask.isSuccessful()) return;

                                    // The token is stored first and then read back from the
                                    // session for the "token" field.
                                    session.setToken(tokenTask.getResult());

                                    // Building Parameters
                                    HashMap<String, String> parameters = new HashMap<>();
                                    parameters.put("login", login);
                                    parameters.put("password", password);
                                    parameters.put("redirect", redirect);
                                    parameters.put("token", session.getToken());

                                    // The extra picks the destination after a successful login.
                                    // "login" applies when the activity has no intent or no extra.
                                    String service = (activity.getIntent() != null && activity.getIntent().getStringExtra("service") != null) ? activity.getIntent().getStringExtra("service") : "login";

                                    // The cached activity is cast to LoginActivity, so this
                                    // fragment has to be hosted by that activity.
                                    task = new MyAsyncTask((LoginActivity) activity, session, controller, service, parameters);
                                    task.execute();
                                }
                            });
                        } else {
                            Toast.makeText(activity, "Por favor, informe a senha", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(activity, "Por favor, informe o email", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if(!Utils.isNetworkAvailable(activity)) {
                        Toast.makeText(activity.getApplicationContext(), R.string.connection, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        Button btnForgetPassword = (Button) view.findViewById(R.id.btnForgetPassword);

        // Link to Forget Password Screen
        btnForgetPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // getActivity() returns null once the fragment is detached. In that case the
                // cached activity just goes back.
                if(getActivity() != null) {

                    // The forgotten-password fragment replaces this one in R.id.fragment. The
                    // transaction is put on the back stack, so back returns to the login form.
                    getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment, new ForgetPassword())
                        .addToBackStack(null)
                        .commit();
                } else {
                    activity.onBackPressed();
                }
            }
        });

        Button btnLinkToRegisterScreen = (Button) view.findViewById(R.id.btnLinkToRegisterScreen);

        // Link to Register Screen
        btnLinkToRegisterScreen.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if(getActivity() != null) {

                    // Same swap as the forgotten-password link, this time with the registration
                    // fragment.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment, new Register())
                            .addToBackStack(null)
                            .commit();
                } else {
                    activity.onBackPressed();
                }
            }
        });

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        if(task != null && task.getStatus() == AsyncTask.Status.RUNNING)
            task.cancel(true);
    }

    private static class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        WeakReference<LoginActivity> weakReference;
        LoginActivity activity;
        ProgressDialog pDialog;
        boolean success = false;
        /**
         * service holds the value chosen in the token callback, which falls back to "login". So it
         * is never null when it is compared in onPostExecute.
         */
        String response = "",
                service     = "",
                dialog = "";

        HashMap<String, String> parameters;
        AppController controller;
        SessionManager session;

        public MyAsyncTask(LoginActivity context, SessionManager session, AppController controller, String service, HashMap<String, String> parameters) {
            weakReference = new WeakReference<>(context);
            activity = weakReference.get();
            this.parameters = parameters;
            this.controller = controller;
            this.session = session;
            this.service = service;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Por favor, espere...");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                String url = session.getWebsite() + "/login";

                // The same fixed key is passed as in the forgotten-password task, not the
                // session's authentication token.
                response = ConnectHttpURL.postRequest(activity, url, parameters, "API_KEY_PLACEHOLDER");

                if(response != "") {
                    JSONObject jObj = new JSONObject(response);

                    // success is parsed from a string, as in the reset task: only "true", in any
                    // letter case, counts.
                    success = Boolean.valueOf(jObj.getString("success"));
                    if (success) {
                        // The session fields are written in this order. If a later key is missing,
                        // JSONException jumps to the catch while success is already true, and the
                        // fields written before it are kept. The id has to be a decimal string
                        // such as "42" for Long.valueOf.
                        session.setLogin(Long.valueOf(jObj.getString("id")));
                        session.setToken(jObj.getString("token"));
                        session.setAuthenticationtoken(jObj.getString("authenticationtoken"));
                        session.setLoginname(jObj.getString("name"));
                        session.setLoginphone(jObj.getString("phone"));
                        session.setLoginemail(jObj.getString("email"));
                    } else {//Login not success
                        // On a refused login, the server's dialog text is what the toast shows.
                        dialog = jObj.getString("dialog");
                    }
                } else {
                    dialog = activity.getResources().getString(R.string.connection);
                }
            } catch (JSONException | OutOfMemoryError e) {
                // A reply that is not JSON, or that lacks a key, leaves this fixed text as the
                // message.
                dialog = "Login falhou";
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
                if (success) {
                    // Open the screen requested by the service extra
                    Intent intent;

                    // The service value is compared branch by branch. Any value not listed,
                    // including the default "login", takes the last branch to the panel.
                    if(service.equals("checkout")) {
                        intent = new Intent(activity, DeliveryActivity.class);
                        // With delivery offered, the delivery screen opens with service "tax".
                        // Otherwise the order is filled in here and the screen opens with service
                        // "checkout".
                        if (controller.getStore().getAnuncio().getDelivery()){
                            intent.putExtra("service", "tax");
                        } else {
                            // Sets delivery to EntregaEnum.BALCAO and uses its label as the
                            // address.
                            controller.getOrder().setEntrega(EntregaEnum.BALCAO);
                            controller.getOrder().setAddress(EntregaEnum.BALCAO.getLabel());
                            controller.getOrder().setTax(0.0);
                            // The tax was just set to 0.0, so the total equals the subtotal. For
                            // example, a subtotal of 25.0 gives a total of 25.0.
                            controller.getOrder().setTotal(controller.getOrder().getSubtotal() + controller.getOrder().getTax());
                            controller.getOrder().setChange("");
                            controller.getOrder().setWhendelivery("");
                            // The payment is set to the R.string.text_incash text, read from the
                            // activity's resources.
                            controller.getOrder().setPayment(activity.getResources().getString(R.string.text_incash));

                            intent.putExtra("service", "checkout");
                        }
                        // FLAG_ACTIVITY_NEW_TASK is set before the start. The login activity is
                        // then finished, so back does not return to it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    } else if(service.equals("cv")) {
                        intent = new Intent(activity, TertiaryActivity.class);
                        intent.putExtra("service", "cv");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    } else if(service.equals("job")) {
                        intent = new Intent(activity, TertiaryActivity.class);
                        intent.putExtra("service", "job");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    } else if(service.equals("review")) {
                        // This branch starts from the application context and does not finish the
                        // login activity. The login screen stays under the review screen.
                        intent = new Intent(activity.getApplicationContext(), TertiaryActivity.class);
                        intent.putExtra("service", "review");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } else if(service.equals("redesocial")) {
                        intent = new Intent(activity, TertiaryActivity.class);
                        intent.putExtra("service", "redesocial");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    } else if(service.equals("home")) {
                        // For "home" and "commentary", the login activity only closes, which
                        // reveals whatever was beneath it.
                        activity.finish();
                    } else if(service.equals("commentary")) {
                        activity.finish();
                    } else if(service.equals("chat")) {
                        intent = new Intent(activity, PanelActivity.class);
                        // The chat id is copied from the login activity's own intent extras into
                        // the new intent.
                        intent.putExtra("id", activity.getIntent().getStringExtra("id"));
                        intent.putExtra("service", "chat");
                        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing PanelActivity in the
                        // task to the front instead of stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        activity.startActivity(intent);
                        activity.finish();
                    } else if(service.equals("chats")) {
                        intent = new Intent(activity, MainActivity.class);
                        intent.putExtra("service", "chats");
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        // This fallback opens MainActivity with service "panel".
                        intent = new Intent(activity, MainActivity.class);
                        intent.putExtra("service", "panel");
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                } else {
                    Toast.makeText(activity, dialog, Toast.LENGTH_LONG).show();
                }
            } else {
                // An empty reply shows the connection notice only when offline. The message set in
                // doInBackground for that case is not shown by this branch.
                if(!Utils.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
