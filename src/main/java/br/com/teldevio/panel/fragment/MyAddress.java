/*
 * Loads and saves the signed-in user's address. After the activity is created, and only when the
 * session has a login, a load task fetches the stored address through ManageGuiaResponse. It
 * parses the reply with Gson and fills the form, or resets the form to defaults. The save button
 * requires five of the fields and posts all of them, together with the login and an empty cep, to
 * the site's address path. It writes the id from the reply back into the form. The two tasks hold
 * the PanelActivity and find the form fields through it by view id. The fragment cancels any task
 * still running when it is destroyed.
 */
package br.com.teldevio.panel.fragment;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.teldevio.panel.PanelActivity;
import br.com.privemex.store.loja.classes.Address;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAddress extends Fragment {

    Context context;
    /**
     * idEditText carries the address id: the loaded value, "0" when none was loaded, or the id
     * returned by a save. It is posted as addressid.
     */
    EditText idEditText,
             addressEditText,
             cityEditText,
             neighborhoodEditText,
             numberEditText,
             referenceEditText,
             stateEditText;
    AppController controller;
    SessionManager session;
    AddressAsyncTask addressTask;
    View view;
    MyAsyncTask task;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is stored as the context. It is later cast to AppCompatActivity and to
        // PanelActivity, so the host has to be both.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.address, container, false);

        session = new SessionManager(context.getApplicationContext());
        controller = (AppController) context.getApplicationContext();

        ((AppCompatActivity) context).getSupportActionBar().setTitle(R.string.action_address);

        idEditText = (EditText) view.findViewById(R.id.id);
        addressEditText = (EditText) view.findViewById(R.id.address);
        numberEditText = (EditText) view.findViewById(R.id.number);
        neighborhoodEditText = (EditText) view.findViewById(R.id.neighborhood);
        referenceEditText = (EditText) view.findViewById(R.id.reference);
        cityEditText = (EditText) view.findViewById(R.id.city);
        stateEditText = (EditText) view.findViewById(R.id.state);

        Button btnAddress = (Button) view.findViewById(R.id.btn);

        btnAddress.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(Utils.isNetworkAvailable(context.getApplicationContext())) {

                    // Only address, number, neighborhood, reference and city are required, checked
                    // in that order; the first empty one picks the toast. Empty number and city
                    // fields report the number. The id and the state may be empty.
                    final String addressid = idEditText.getText().toString().trim(),
                            address = addressEditText.getText().toString().trim(),
                            numbering = numberEditText.getText().toString().trim(),
                            neighborhood = neighborhoodEditText.getText().toString().trim(),
                            reference = referenceEditText.getText().toString().trim(),
                            city = cityEditText.getText().toString().trim(),
                            state = stateEditText.getText().toString().trim();

                    if (!address.isEmpty()) {
                        if (!numbering.isEmpty()) {
                            if (!neighborhood.isEmpty()) {
                                if (!reference.isEmpty()) {
                                    if (!city.isEmpty()) {
                                        // Building Parameters
                                        HashMap<String, String> parameters = new HashMap<String, String>();
                                        parameters.put("login", String.valueOf(session.getLogin()));
                                        parameters.put("addressid", addressid);
                                        parameters.put("address", address);
                                        parameters.put("numbering", numbering);
                                        parameters.put("neighborhood", neighborhood);
                                        parameters.put("reference", reference);
                                        parameters.put("city", city);
                                        parameters.put("state", state);
                                        // cep is always sent empty.
                                        parameters.put("cep", "");

                                        // Each tap starts a new task and overwrites the field
                                        // without cancelling an earlier one.
                                        task = new MyAsyncTask((PanelActivity) context, session, parameters);
                                        task.execute();
                                    } else {
                                        Toast.makeText(context, R.string.text_checkout_city, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(context, R.string.text_checkout_reference, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(context, R.string.text_checkout_neighborhood, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, R.string.text_checkout_number, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, R.string.text_checkout_address, Toast.LENGTH_LONG).show();
                    }
                } else {
                    if(!Utils.isNetworkAvailable(context)) {
                        Toast.makeText(context.getApplicationContext(), R.string.connection, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so the session is already set. With a login of 0, nothing
        // is fetched and the form keeps its layout values.
        if (session.getLogin() != 0) {
            // Building Parameters
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("login", String.valueOf(session.getLogin()));

            // The load task shows its own progress dialog while it runs, separate from the save
            // dialog.
            addressTask = new AddressAsyncTask((PanelActivity) context, session, parameters);
            addressTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both tasks are cancelled when the screen is destroyed. A cancelled AsyncTask skips
        // onPostExecute, so no views are written after that; a screen only left for a while still
        // gets its results.
        if(task != null && task.getStatus() == AsyncTask.Status.RUNNING)
            task.cancel(true);
        if(addressTask != null && addressTask.getStatus() == AsyncTask.Status.RUNNING)
            addressTask.cancel(true);
    }

    private static class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        WeakReference<PanelActivity> weakReference;
        PanelActivity activity;
        ProgressDialog pDialog;
        boolean success = false;
        String response     = "",
                dialog  = "",
                addressId = "";

        HashMap<String, String> parameters;
        SessionManager session;

        public MyAsyncTask(PanelActivity activity, SessionManager session, HashMap<String, String> parameters) {
            weakReference = new WeakReference<>(activity);
            this.activity = weakReference.get();
            this.parameters = parameters;
            this.session = session;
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
                String url = session.getWebsite() + "/mobile/panel/address";

                // Unlike the login and reset tasks, this request sends the session's
                // authentication token.
                response = ConnectHttpURL.postRequest(activity, url, parameters, session.getAuthenticationtoken());

                if(response != "") {
                    JSONObject jObj = new JSONObject(response);

                    // These keys are read in order. If "dialog" or "id" is missing, the values
                    // read so far are kept and addressId stays empty.
                    success = Boolean.valueOf(jObj.getString("success"));
                    dialog = jObj.getString("dialog");
                    addressId = jObj.getString("id");
                }

            } catch (JSONException | OutOfMemoryError e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();

            // Looked up on the activity because the task has no fragment reference. This needs the
            // fragment's view to still be attached to it. A reply without an id (a failure, or
            // none at all) keeps the id the form already holds.
            EditText idEditText = (EditText) activity.findViewById(R.id.id);
            // The id view is not null-checked, so the form has to still be in the activity's view
            // tree when this runs.
            if(!addressId.isEmpty())
                idEditText.setText(addressId);

            if(response != "") {
                // The server's dialog text is shown whether or not success is true; the flag is
                // not consulted here.
                Toast.makeText(activity, dialog, Toast.LENGTH_LONG).show();
            } else {
                if(!Utils.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private static class AddressAsyncTask extends AsyncTask<Void, Void, Void> {
        WeakReference<PanelActivity> weakReference;
        PanelActivity activity;
        ProgressDialog pDialog;
        /**
         * Stays null unless Gson returns an Address.
         */
        Address address = null;
        String response = "";

        HashMap<String, String> parameters;
        SessionManager session;

        public AddressAsyncTask(PanelActivity context, SessionManager session, HashMap<String, String> parameters) {
            weakReference = new WeakReference<PanelActivity>(context);
            activity = weakReference.get();
            this.parameters = parameters;
            this.session = session;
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
                String url = session.getWebsite() + "/mobile/panel/address";

                // The request goes through ManageGuiaResponse with the name "address", the login
                // and the authentication token. The reply string it returns is what gets parsed.
                response = ManageGuiaResponse.getResponse(activity, url, parameters, "address", session.getLogin(), session.getAuthenticationtoken());

                if(response != "") {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Address>(){}.getType();
                    // The reply is read as one Address object. A null result, or a reply that is
                    // not one address, falls through to the defaults below.
                    address = gson.fromJson(response, type);
                }
            }  catch(OutOfMemoryError | JsonParseException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();

            // All seven fields are looked up on the activity, so the form has to be attached when
            // this runs.
            EditText neighborhoodEditText = (EditText) activity.findViewById(R.id.neighborhood);
            EditText idEditText = (EditText) activity.findViewById(R.id.id);
            EditText addressEditText = (EditText) activity.findViewById(R.id.address);
            EditText numberEditText = (EditText) activity.findViewById(R.id.number);
            EditText referenceEditText = (EditText) activity.findViewById(R.id.reference);
            EditText cityEditText = (EditText) activity.findViewById(R.id.city);
            EditText stateEditText = (EditText) activity.findViewById(R.id.state);

            if(response != "" && address != null) {
                // The numeric id is turned into text, so id 7 shows as "7". A later save posts it
                // back as addressid.
                idEditText.setText(String.valueOf(address.getId()));
                addressEditText.setText(address.getAddress());
                numberEditText.setText(address.getNumbering());
                referenceEditText.setText(address.getReference());
                cityEditText.setText(address.getCity());
                neighborhoodEditText.setText(address.getNeighborhood());
                stateEditText.setText(address.getState());
            } else { 
                // The defaults set the id to "0", clear four text fields and put "ES" in the
                // state. The neighborhood field is not touched and keeps its current text.
                idEditText.setText("0");
                addressEditText.setText("");
                numberEditText.setText("");
                cityEditText.setText("");
                referenceEditText.setText("");
                stateEditText.setText("ES");
            }
        }
    }
}
