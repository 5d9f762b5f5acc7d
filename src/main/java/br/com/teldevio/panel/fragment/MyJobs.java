/*
 * Lists job postings of the currently chosen portal and lets the user edit, delete or add them,
 * and switch portal from the options menu. The chosen portal's name, database, location and site
 * live in AppController. onActivityCreated fills them from the session when no database is set,
 * then MyAsyncTask fetches jobs filtered by that database and builds categoryList: a title row
 * followed by one map per job, shown through AdapterJobs. Click and long-click handlers index
 * categoryList by row position and ignore position 0, the title. A successful delete restarts
 * PanelActivity; picking a portal rewrites AppController and detaches and reattaches the fragment
 * so the jobs load again.
 */
package br.com.teldevio.panel.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.TertiaryActivity;
import br.com.teldevio.activity.adapter.AdapterJobs;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.teldevio.panel.PanelActivity;
import br.com.privemex.activity.classes.Portal;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJobs extends ListFragment {
    private Menu menu;
    Context context;
    /**
     * Application-wide holder of the job portal selection, so the choice outlives recreation of
     * this fragment's view.
     */
    AppController controller;
    View view;
    ListView listView;
    MyAsyncTask task;
    DeleteAsyncTask deleteTask;
    SessionManager session;
    long loginId;
    /**
     * Index 0 is the title row and later indexes are jobs, matching list row positions.
     */
    ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();
    /**
     * Options menu item ids are compared with this list's indexes, so item id i selects
     * list.get(i); it starts empty.
     */
    List<Portal> list = new ArrayList<>();

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                // The filter item returns straight away and skips the refresh below.
                return super.onOptionsItemSelected(item);
            default:
                // An item id of 2 selects list.get(2). An id matching no index changes nothing but
                // still triggers the refresh.
                for(int i = 0; i < list.size(); i++){
                    if(item.getItemId() == i){
                        controller.setJobportal(list.get(i).getName());
                        controller.setJobdatabase(list.get(i).getDatabase());
                        // The location is stored as city and state joined by "/"; it later appears
                        // in the list title.
                        controller.setJoblocal(list.get(i).getLocal() + "/" + list.get(i).getState());
                        controller.setJoburl(list.get(i).getWebsite());

                        break;
                    }
                }
        }
        // The detach is committed immediately and then the attach, which destroys and rebuilds the
        // view; the rebuild reruns onActivityCreated and reloads jobs for the new database. The
        // state-loss variants let this commit even after state was saved.
        getActivity().getSupportFragmentManager().beginTransaction().detach(this).commitNowAllowingStateLoss();
        getActivity().getSupportFragmentManager().beginTransaction().attach(this).commitAllowingStateLoss();
        return true;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Options menu participation is requested again on every resume, not only in onCreate.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // context was set in onAttach, which runs before onCreate, so the session exists before
        // onCreateView and onActivityCreated use it.
        session = new SessionManager(context.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_jobs, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Position 0 is the title row, which has no job to delete.
                if(position > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Exclusão");
                    // The prompt names the job by its "position" value from the tapped row.
                    builder.setMessage("Tem certeza que deseja apagar a vaga " + categoryList.get(position).get("position") + "?");
                    builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            HashMap<String, String> parameters = new HashMap<>();
                            // The delete request carries the job id, the current portal database
                            // and the user's login.
                            parameters.put("id", categoryList.get(position).get("id"));
                            parameters.put("database", controller.getJobdatabase());
                            parameters.put("login", String.valueOf(session.getLogin()));

                            // Execute AsyncTask
                            deleteTask = new DeleteAsyncTask(parameters);
                            deleteTask.execute();
                        }
                    });

                    builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }
                return true;
            }
        });
        ((AppCompatActivity) context).getSupportActionBar()
                .setTitle(R.string.action_my_jobs);
        // The controller is fetched here, before onActivityCreated reads it.
        controller = (AppController) getActivity().getApplicationContext();

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context.getApplicationContext(), TertiaryActivity.class);
                    intent.putExtra("service", "job");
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        categoryList = new ArrayList<>();
        // An empty database means no portal was chosen yet, so the user's own city from the
        // session becomes the default. getJobdatabase must not return null here.
        if (controller.getJobdatabase().isEmpty()) {
            controller.setJobportal(session.getGroup());
            controller.setJobdatabase(session.getCitydatabase());
            controller.setJoblocal(session.getCity() + "/" + session.getState());
            controller.setJoburl(session.getWebsite());
        }

        HashMap<String, String> parameters = new HashMap<>();
        loginId = session.getLogin();
        // The portal database is sent as "filter", so only that portal's jobs come back.
        parameters.put("filter", controller.getJobdatabase());
        parameters.put("login", String.valueOf(session.getLogin()));

        // Execute AsyncTask
        task = new MyAsyncTask(parameters);
        task.execute();
    }

    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {
        if (getActivity() != null) {
            // Taps on the title row at position 0 are ignored.
            if(position > 0) {
                Intent intent = new Intent(context.getApplicationContext(), TertiaryActivity.class);
                intent.putExtra("service", "editjob");
                intent.putExtra("id", categoryList.get(position).get("id"));
                // The database is passed along so the edit screen works on the same portal as this
                // list.
                intent.putExtra("database", controller.getJobdatabase());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Quando a view do fragmento é destruída (a troca de portal a refaz), cancela os
        // AsyncTasks se estiverem em andamento; com a tela apenas parada, eles terminam.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            // A cancelled task skips onPostExecute, so its dialog is not dismissed there and the
            // list is not bound.
            task.cancel(true);
        }

        // A pending delete is cancelled along with the load when the view is destroyed.
        if (deleteTask != null && deleteTask.getStatus() == AsyncTask.Status.RUNNING) {
            deleteTask.cancel(true);
        }
    }

    /**
     * Posts a delete for one job and reports the server's answer; a success restarts the panel so
     * the list is rebuilt.
     */
    private class DeleteAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;
        String response;
        String dialog;
        /**
         * Stays false unless the reply says otherwise, so a failed or empty reply never counts as
         * a delete.
         */
        boolean success = false;
        HashMap<String, String> parameters;

        public DeleteAsyncTask(HashMap<String, String> parameters) {
            this.parameters = parameters;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Mostrar Progresso diálogo
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Por favor, espere...");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                String command = session.getWebsite() + "/mobile/panel/job/delete";
                // Unlike the list load, the delete goes straight to ConnectHttpURL.postRequest
                // with the authentication token.
                response = ConnectHttpURL.postRequest(getActivity(), command, parameters, session.getAuthenticationtoken());
                if (response != "") {
                    JSONObject jsonobject = new JSONObject(response);
                    dialog = jsonobject.getString("dialog");
                    // The flag comes from a string: Boolean.valueOf is true only for "true" in any
                    // letter case, so "1" or "yes" count as failure.
                    success = Boolean.valueOf(jsonobject.getString("success"));
                }
            } catch (JSONException | OutOfMemoryError e) {
                //Tratando exceção JSON e sem memória
                dialog = "Erro ao enviar cadastro";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Fecha o progressDialog se estiver aberto
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // A successful delete shows the fixed message, reopens PanelActivity with service
            // "job" and finishes this activity, so the job list is built again. A refused or
            // unreadable reply shows its message and leaves the list as it is.
            if (success) {
                String dialog = "Vaga apagada com sucesso";
                Toast.makeText(context, dialog, Toast.LENGTH_SHORT).show();

                Intent mainIntent = new Intent(context, PanelActivity.class);
                mainIntent.putExtra("service", "job");
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                // The host activity is finished so the restarted PanelActivity replaces it.
                getActivity().finish();
            } else if (!"".equals(response)) {
                Toast.makeText(context, dialog, Toast.LENGTH_LONG).show();
            } else {
                // An empty reply only shows the connection toast when the device is offline.
                if (!Utils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), R.string.connection, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fetches the portal's jobs with a wait dialog and builds the title row plus one map per job
     * for AdapterJobs.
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
            // Mostrar Progresso diálogo
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Por favor, espere...");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String command = session.getWebsite() + "/mobile/panel/jobs";
                response = ManageGuiaResponse.getResponse(context, command, parameters, "panelvagas", session.getLogin(), session.getAuthenticationtoken());
                if (response != "") {
                    JSONArray jsonarray = new JSONArray(response);
                    // The title row goes in before any job, so it always sits at index 0.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("service", "title");
                    // The count comes from the array length before parsing. With 3 elements the
                    // title reads "3 vagas em " followed by the joblocal value, even if parsing
                    // stops early.
                    map.put("title", jsonarray.length() + " vagas em " + controller.getJoblocal());
                    categoryList.add(map);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        map = new HashMap<>();
                        //Setar texto para os TextViews
                        map.put("id", jsonobject.getString("id"));
                        map.put("service", "job");
                        map.put("position", jsonobject.getString("position"));
                        map.put("neighborhood", jsonobject.getString("neighborhood"));
                        map.put("hiring", jsonobject.getString("hiring"));
                        map.put("model", jsonobject.getString("model"));
                        map.put("registration", jsonobject.getString("registration"));
                        // HashMap keeps the last put, so each job row ends up with "service" set
                        // to "category".
                        map.put("service", "category");
                        // Each job row gets a fixed "total" of "0".
                        map.put("total", String.valueOf(0));
                        map.put("publicated", jsonobject.getString("publicated"));
                        categoryList.add(map);
                    }
                }
            } catch (JSONException | OutOfMemoryError e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Fecha o progressDialog se estiver aberto
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            if (response != "") {
                // If the reply was not a JSON array, the JSON parse fails before the title row is
                // added, so size is 0 and no adapter is set.
                if (categoryList.size() > 0) {
                    // Exibe as vagas de categoryList através do AdapterJobs
                    AdapterJobs adapterJobs = new AdapterJobs(session, getActivity(), categoryList);
                    listView.setAdapter(adapterJobs);
                }
            } else {
                if (!Utils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.connection, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
