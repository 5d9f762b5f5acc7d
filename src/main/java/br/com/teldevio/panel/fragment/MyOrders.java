/*
 * Shows the signed-in user's orders as a list. Once the activity exists, MyAsyncTask posts the
 * session login to the site's /mobile/panel/delivery/pedidos path through ManageGuiaResponse. On
 * the background thread it turns the JSON array reply into one string map per order. On the UI
 * thread it binds those maps to item_meus_pedidos rows with a SimpleAdapter. Tapping a row opens
 * the Order fragment for that row's id. The callbacks depend on order: onAttach sets context,
 * onCreateView builds the session from it, and onActivityCreated starts the task that uses both.
 */
package br.com.teldevio.panel.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrders extends ListFragment {

    SessionManager session;
    View view;
    ListView listView;
    /**
     * Rows for the adapter, one map per order with the keys id, datahora, company, total and
     * status; the background task fills it and onPostExecute reads it.
     */
    ArrayList<HashMap<String, String>> orderList = new ArrayList<>();
    MyAsyncTask task;
    Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host activity rather than the passed context, because onCreateView casts it to
        // AppCompatActivity for the action bar.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.my_orders, container, false);
        this.listView = view.findViewById(android.R.id.list);
        this.session = new SessionManager(context.getApplicationContext());

        ((AppCompatActivity) context).getSupportActionBar().setTitle("Meus Pedidos");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each load starts from a fresh list. When the view is rebuilt, for example on return from
        // Order through the back stack, the orders are therefore not appended a second time.
        this.orderList = new ArrayList<>();
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("login", String.valueOf(session.getLogin()));
        this.task = new MyAsyncTask(parameters);
        this.task.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a task that is still running is cancelled. A cancelled AsyncTask skips
        // onPostExecute, so no adapter is set on a destroyed fragment; a fragment only stopped
        // still gets its list.
        if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
            task.cancel(true);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // With no host activity there is nothing to navigate in, so the fragment is detached and
        // attached again, which rebuilds its view.
        if (getActivity() != null) {
            Bundle b = new Bundle();
            // The id comes from the row's R.id.id text view, which the adapter filled from the
            // map's id key.
            TextView textView = v.findViewById(R.id.id);
            b.putString("id", textView.getText().toString());
            Fragment fragment = new Order();
            fragment.setArguments(b);
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment, fragment).addToBackStack(null).commit();
        } else {
            FragmentTransaction fragTransaction = (getFragmentManager()).beginTransaction();
            fragTransaction.detach(this).attach(this).commit();
        }
    }

    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {

        HashMap<String, String> parameters;
        String response;
        ProgressDialog pDialog;

        public MyAsyncTask(HashMap<String, String> parameters) {
            this.parameters = parameters;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Por favor, espere...");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String url = session.getWebsite() + "/mobile/panel/delivery/pedidos";
                this.response = ManageGuiaResponse.getResponse(context, url, parameters,
                        "panelpedidos", session.getLogin(), session.getAuthenticationtoken());
                // A null or empty reply skips parsing, and onPostExecute then sets no adapter.
                if(this.response != null && !this.response.isEmpty()){
                    JSONArray responseJSON = new JSONArray(this.response);

                    // Each order needs all five keys. A missing key throws JSONException before
                    // the map is added, so that order and every later one are dropped, while
                    // earlier orders stay. With five objects where the third lacks total, two rows
                    // show.
                    for (int i = 0; i < responseJSON.length(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        JSONObject jsonObject = responseJSON.getJSONObject(i);

                        map.put("id", jsonObject.getString("id"));
                        map.put("datahora", br.com.privemex.util.Utils.getBrazilian(jsonObject.getString("datahora")));
                        map.put("company", jsonObject.getString("company"));
                        map.put("total", br.com.privemex.util.Utils.doubleToReal(jsonObject.getString("total")));
                        map.put("status", jsonObject.getString("status"));

                        orderList.add(map);
                    }
                }
            } catch (JSONException | OutOfMemoryError ignored) {}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(pDialog.isShowing())
                pDialog.dismiss();
            // Any non-empty reply gets an adapter, even one that parsed to no rows, such as [].
            if (this.response != null && !this.response.isEmpty()) {
                // The from and to arrays pair by index: id goes to R.id.id, datahora to R.id.data,
                // status to R.id.status, company to R.id.company and total to R.id.total.
                SimpleAdapter adapter = new SimpleAdapter(context, orderList, R.layout.item_meus_pedidos,
                        new String[]{"id", "datahora", "status", "company", "total"},
                        new int[]{R.id.id, R.id.data, R.id.status, R.id.company, R.id.total});
                listView.setAdapter(adapter);
            }else if(!Utils.isNetworkAvailable(context)){
                Toast.makeText(context, R.string.connection,Toast.LENGTH_LONG).show();
            }
        }
    }
}
