/*
 * Lists the logged-in user's CVs and lets the user open one for editing or start a new one.
 * onActivityCreated builds a parameter map from the session login and starts MyAsyncTask. That
 * task fetches a JSON array from the panel CV endpoint through ManageGuiaResponse, turns each
 * object into a string map in categoryList, and then binds that list to the ListView with a
 * SimpleAdapter on the UI thread. Tapping a row swaps editCV into the R.id.fragment container with
 * that row's "id", and the floating button opens TertiaryActivity with service "cv". The session
 * field is set in onCreateView, which the lifecycle runs before onActivityCreated reads it.
 */
package br.com.teldevio.panel.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.TertiaryActivity;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.SessionManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCVs extends ListFragment {
    /**
     * Host activity, captured in onAttach; it serves as the Context for the dialog and toasts and
     * is cast to AppCompatActivity to reach the action bar.
     */
    Context context;
    View view;
    ListView listView;
    MyAsyncTask task;
    SessionManager session;
    long loginId;
    /**
     * One map per CV in server order; list row positions index it directly in onListItemClick, so
     * its order must match the adapter's rows.
     */
    ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_cvs, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        // SessionManager supplies the login, site base URL and authentication token used by the
        // background request.
        session = new SessionManager(context.getApplicationContext());
        ((AppCompatActivity) context).getSupportActionBar()
                .setTitle(R.string.action_my_cv);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CV form is only opened when a network is reachable; offline, the user gets
                // the connection toast instead.
                if (Utils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context.getApplicationContext(), TertiaryActivity.class);
                    intent.putExtra("service", "cv");
                    // CLEAR_TOP reuses an existing TertiaryActivity in the task and finishes any
                    // activities stacked above it, instead of piling up another copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.connection, Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {
        Bundle args = new Bundle();
        // The row position indexes categoryList with no header offset, so tapping the third row
        // passes the "id" of categoryList.get(2).
        args.putString("id", categoryList.get(position).get("id"));

        // editCV receives the CV id only through this arguments bundle.
        Fragment newFragment = new editCV();
        newFragment.setArguments(args);
        FragmentTransaction transaction =
                getActivity().getSupportFragmentManager().beginTransaction();

		/*
         * Para esta aplicação, substituímos qualquer Fragmento que já esteja no layout view
		 * com um novo fragmento representando o próximo item.
		 * E adicionar a transação para a pilha de volta de forma que o usuário pode reverter
		 * para o estado anterior, pressionando o botão voltar.
		 */

        // Substitui o conteúdo da view com o novo fragmento
        transaction.replace(R.id.fragment, newFragment);

        // Adiciona a transação para a pilha de volta de forma que o usuário pode ir navegar
        transaction.addToBackStack(null);

        // Confirma a transação
        transaction.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fresh list on each call means a reload after the view is recreated starts empty rather
        // than appending to the earlier rows.
        categoryList = new ArrayList<>();

        HashMap<String, String> parameters = new HashMap<>();
        loginId = session.getLogin();
        // The login travels as its decimal string, so a login of 42 is sent as "42".
        parameters.put("login", String.valueOf(session.getLogin()));

        // Execute AsyncTask
        task = new MyAsyncTask(parameters);
        task.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quando o fragmento é destruído, cancela o AsyncTask se estiver em andamento; parado,
        // ele termina e fecha o progressDialog.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            // After cancel, AsyncTask runs onCancelled instead of onPostExecute, so the list is
            // not bound for a cancelled load.
            task.cancel(true);
        }
    }

    /**
     * Shows a wait dialog, downloads and parses off the UI thread, then binds on the UI thread;
     * categoryList is filled in the background and only read by the UI after the adapter is set.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;
        String response = "";
        HashMap<String, String> parameters;

        public MyAsyncTask(HashMap<String, String> parameters) {
            this.parameters = parameters;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Mostrar Progress dialog
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Por favor, espere...");
            // A cancelable dialog can be closed with Back while the download keeps running.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String command = session.getWebsite() + "/mobile/panel/cv";
                // The reply string is kept in the field so onPostExecute can tell an empty reply
                // from a parsed one.
                response = ManageGuiaResponse.getResponse(context, command, parameters, "panelcv", session.getLogin(), session.getAuthenticationtoken());
                if (response != "") {
                    // The reply must be a top-level array, and every element needs all nine keys.
                    // getString throws on a missing key, which ends the loop and leaves
                    // categoryList with only the rows parsed so far.
                    JSONArray jsonarray = new JSONArray(response);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        // Set Text to TextViews
                        map.put("id", jsonobject.getString("id"));
                        map.put("position1", jsonobject.getString("position1"));
                        map.put("position2", jsonobject.getString("position2"));
                        map.put("position3", jsonobject.getString("position3"));
                        map.put("position4", jsonobject.getString("position4"));
                        map.put("name", jsonobject.getString("name"));
                        map.put("email", jsonobject.getString("email"));
                        map.put("phone", jsonobject.getString("phone"));
                        map.put("neighborhood", jsonobject.getString("neighborhood"));
                        // Rows are appended in array order, which becomes the list's display
                        // order.
                        categoryList.add(map);
                    }
                }
            } catch (JSONException | OutOfMemoryError e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Fecha o progressDialog se estiver aberto
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // An empty reply only produces a toast when the network is down. A non-empty reply
            // with zero rows leaves the list without an adapter.
            if (response != "") {
                if (categoryList.size() > 0) {
					/*
					 * Popula a lista a partir de categoryList, ligando cada chave
					 * do HashMap ao seu TextView.
					 */
                    SimpleAdapter adapter = new SimpleAdapter(context, categoryList,
                            R.layout.item_cv, new String[]{"id", "name", "position1",
                            "position2", "position3", "position4", "email", "phone",
                            "neighborhood"},
                            new int[]{R.id.id, R.id.name, R.id.position1,
                                    R.id.position2, R.id.position3, R.id.position4,
                                    R.id.email, R.id.phone, R.id.neighborhood});

                    listView.setAdapter(adapter);
                }
            } else {
                if (!Utils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.connection, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
