/*
 * Collects a quote request (name, email, phone, message) from the budget layout, checks it on the
 * UI thread and posts it in the background to the site's "/budget" endpoint. onCreateView inflates
 * the layout, caches the session and application controller, and wires the submit button to
 * checkout and the phone field to a formatter. checkout builds the parameter map only after every
 * check passes, then starts MyAsyncTask. The task shows a progress dialog, sends the request,
 * reads the JSON reply and clears the four fields on success. onStop cancels a request that is
 * still running.
 */
package br.com.teldevio.activity.store.loja;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.store.StoreActivity;
import br.com.privemex.activity.classes.BrPhoneNumberFormatter;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BudgetTab extends Fragment {

    Activity activity;
    MyAsyncTask task;
    View view;
    SessionManager session;
    AppController controller;

    /**
     * Caches the host activity here because onCreateView dereferences it, and attach always runs
     * before view creation.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.view = layoutInflater.inflate(R.layout.budget, null);
        this.session = new SessionManager(this.activity.getApplicationContext());
        this.controller = (AppController) this.activity.getApplicationContext();
        ((RelativeLayout) this.view.findViewById(R.id.button)).setOnClickListener(this.checkout);
        EditText editText = this.view.findViewById(R.id.phone);
        // The length check in checkout counts characters as they appear in the field, including
        // whatever this formatter inserts; the hinted form "(027) 99999-9999" has 16 characters.
        editText.addTextChangedListener(new BrPhoneNumberFormatter(new WeakReference(editText)));
        return this.view;
    }

    /**
     * Checks run in the order name, email, phone present, phone length, message. The first failure
     * shows one toast and returns, so a tap reports a single problem. Text is not trimmed, so a
     * field holding only spaces counts as filled.
     */
    public View.OnClickListener checkout = new View.OnClickListener() {
        public void onClick(View view) {
            HashMap<String, String> params = new HashMap();
            EditText name = BudgetTab.this.view.findViewById(R.id.name);
            EditText email = BudgetTab.this.view.findViewById(R.id.email);
            EditText phone = BudgetTab.this.view.findViewById(R.id.phone);
            EditText message = BudgetTab.this.view.findViewById(R.id.message);
            if (!name.getText().toString().isEmpty()) {
                if (!email.getText().toString().isEmpty()) {
                    if (!phone.getText().toString().isEmpty()) {
                        // Example: "(27) 9999-9999" has 14 characters and is rejected, while "(27)
                        // 99999-9999" has 15 and passes.
                        if (phone.getText().toString().length() >= 15) {
                            if (!message.getText().toString().isEmpty()) {
                                params.put("name", name.getText().toString());
                                params.put("email", email.getText().toString());
                                params.put("phone", phone.getText().toString());
                                params.put("message", message.getText().toString());
                                // The store id comes from the shared controller, so a tap needs a
                                // loaded store and listing, or this line throws.
                                params.put("id", String.valueOf(BudgetTab.this.controller.getStore().getAnuncio().getId()));
                                // The host must be a StoreActivity or the cast fails. Each valid
                                // tap creates a new task and overwrites the field, so onStop only
                                // sees the latest one.
                                BudgetTab.this.task = new MyAsyncTask((StoreActivity) BudgetTab.this.activity, BudgetTab.this.view, BudgetTab.this.session, params);
                                BudgetTab.this.task.execute();
                                return;
                            }
                            Toast.makeText(BudgetTab.this.activity, "Informe uma mensagem", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(BudgetTab.this.activity, "Informe o telefone no formato (027) 99999-9999", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Toast.makeText(BudgetTab.this.activity, "Informe o telefone", Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(BudgetTab.this.activity, "Informe o email", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(BudgetTab.this.activity, "Informe o nome", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Static, so it holds no hidden reference to the fragment. It only uses the activity, view,
     * session and params passed in, and works through the strong activity reference taken at
     * construction.
     */
    private static class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        WeakReference<StoreActivity> activityReference;
        StoreActivity activity;
        ProgressDialog pDialog;
        /**
         * msg, response and result are written in doInBackground and read in onPostExecute;
         * AsyncTask orders these two steps.
         */
        String msg = "";
        String response = "";
        boolean result = false;
        HashMap<String, String> params;
        SessionManager session;
        View view;

        MyAsyncTask(StoreActivity storeActivity, View view, SessionManager session, HashMap<String, String> params) {
            this.activityReference = new WeakReference(storeActivity);
            this.activity = this.activityReference.get();
            this.params = params;
            this.session = session;
            this.view = view;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.pDialog = new ProgressDialog(this.activity);
            this.pDialog.setMessage("Por favor, espere...");
            // Back can dismiss the dialog, but nothing here links that dismissal to cancelling the
            // request, so the post keeps going.
            this.pDialog.setCancelable(true);
            this.pDialog.show();
        }

        protected Void doInBackground(Void... voids) {
            try {
                // Posts the four fields plus the id to the session's website with "/budget"
                // appended and keeps the raw reply text.
                this.response = ConnectHttpURL.postRequest(this.activity, this.session.getWebsite() + "/budget", this.params, "YOUR_API_KEY");
                if (this.response != "") {
                    JSONObject jsonObject = new JSONObject(this.response);
                    // The reply must have "dialog" and "success" keys. A missing key throws
                    // JSONException, which is caught below with result still false.
                    // Boolean.valueOf returns true only for "true", in any case.
                    this.msg = jsonObject.getString("dialog");
                    this.result = Boolean.valueOf(jsonObject.getString("success"));
                    return null;
                }
                return null;
            } catch (JSONException | OutOfMemoryError e) {
                // response still holds the raw text here, so onPostExecute shows this generic
                // message instead of the server's.
                this.msg = "Erro ao enviar pedido";
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (this.pDialog.isShowing()) {
                this.pDialog.dismiss();
            }
            // With any reply text, the fields are cleared only when the server reported success,
            // and msg is shown either way. With no reply, a toast appears only if the network is
            // down.
            if (this.response != "") {
                if (this.result) {
                    ((EditText) this.view.findViewById(R.id.name)).setText("");
                    ((EditText) this.view.findViewById(R.id.email)).setText("");
                    ((EditText) this.view.findViewById(R.id.phone)).setText("");
                    ((EditText) this.view.findViewById(R.id.message)).setText("");
                }
                Toast.makeText(this.activity, this.msg, Toast.LENGTH_LONG).show();
            } else if (!Utils.isNetworkAvailable(this.activity)) {
                Toast.makeText(this.activity, R.string.connection, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * cancel(true) also interrupts the background thread if it is blocked in the request.
     */
    public void onStop() {
        super.onStop();
        if (this.task != null && this.task.getStatus() == AsyncTask.Status.RUNNING) {
            this.task.cancel(true);
        }
    }
}
