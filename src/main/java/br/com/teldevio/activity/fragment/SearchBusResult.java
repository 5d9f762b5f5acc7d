/*
 * Shows bus-schedule results for a query passed in the fragment arguments, and opens BusActivity
 * for a tapped result. onCreateView sets up a spinner footer, an adapter over an empty list, the
 * session and the AppController. onActivityCreated then posts the "q" and "registro" arguments
 * through MyAsyncTask. When the reply parses to a non-empty list, its onPostExecute installs a new
 * adapter over that same list object, so the rows shown match what onListItemClick indexes.
 * onDestroy cancels the task while it runs.
 */
package br.com.teldevio.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.BusActivity;
import br.com.teldevio.activity.adapter.AdapterHorarioOnibusSearch;
import br.com.privemex.informative.HorarioOnibusClass;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({"unused", "MismatchedReadAndWriteOfArray"})
public class SearchBusResult extends ListFragment {

    ListView listView;
    View view;
    AdapterHorarioOnibusSearch adapter;
    Activity activity;
    ProgressBar progressBar;
    // Replaced by the parsed reply. onListItemClick reads rows from it by position.
    List<HorarioOnibusClass> list = new ArrayList<>();
    SessionManager session;
    AppController controller;
    MyAsyncTask task;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.busca, container, false);
        listView = view.findViewById(android.R.id.list);
        progressBar = new ProgressBar(activity);
        // The spinner is a list footer added before setAdapter, because older platform versions
        // reject addFooterView once an adapter is set. It is not selectable, so a tap on it reaches
        // no row of the list.
        listView.addFooterView(progressBar, null, false);
        adapter = new AdapterHorarioOnibusSearch(activity, list);
        listView.setAdapter(adapter);
        session = new SessionManager(activity.getApplicationContext());
        // Casts the application object to AppController, which carries the page name over to
        // BusActivity.
        controller = (AppController) activity.getApplicationContext();
        ((AppCompatActivity)activity).getSupportActionBar().setTitle("Pesquisa");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh empty list. The adapter made in onCreateView keeps the earlier list until
        // onPostExecute replaces it.
        list = new ArrayList<>();
        Bundle bundle = getArguments();
        // Without arguments no request is made, and the spinner footer stays visible.
        if (bundle != null) {
            HashMap<String,String> parameters = new HashMap<>();
            parameters.put("q", bundle.getString("q"));
            parameters.put("registro", bundle.getString("registro"));
            task = new MyAsyncTask(parameters);
            task.execute();
        }
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions map straight onto list because the only footer is not selectable. With no
        // activity attached, the fragment is detached and reattached to rebuild it instead of
        // starting anything.
        if (getActivity() != null) {
            Intent intent = new Intent(activity.getApplicationContext(), BusActivity.class);
            // Needed because the activity is started from the application context, which belongs
            // to no activity task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The page name travels through the shared AppController rather than as an intent
            // extra.
            controller.setPagename(list.get(position).getPagename());
            intent.putExtra("id", String.valueOf(list.get(position).getId()));
            intent.putExtra("database", String.valueOf(list.get(position).getServer()));
            intent.putExtra("name", String.valueOf(list.get(position).getName()));
            intent.putExtra("service", "horariosonibus");
            activity.getApplicationContext().startActivity(intent);
        } else {
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onPostExecute from running against a destroyed fragment.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }

    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {

        String response = "";
        HashMap<String,String> parameters;

        public MyAsyncTask(HashMap<String, String> parameters) {
            this.parameters = parameters;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String url = session.getWebsite() + "/mobile/horarios-onibus/busca";
                // Sends the query arguments as a POST to the same path that SearchBus reads trends
                // from with a GET.
                response = ConnectHttpURL.postRequest(activity, url, parameters, "YOUR_API_KEY");
                if (!response.isEmpty()) {
                    // An OutOfMemoryError while reading or parsing, or a reply that is not JSON
                    // (JsonParseException), is swallowed, leaving the previous list in place.
                    list = new Gson().fromJson(response, new TypeToken<List<HorarioOnibusClass>>() {}.getType());
                }
            } catch (OutOfMemoryError | JsonParseException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Hides the footer spinner in every outcome.
            progressBar.setVisibility(View.GONE);
            // A non-empty reply that parses to null or to an empty list leaves the adapter as it
            // was, showing no rows. An empty reply shows a connection toast, but only when the
            // network is down.
            if (!response.isEmpty()) {
                if (list != null && list.size() > 0) {
                    adapter = new AdapterHorarioOnibusSearch(activity, list);
                    listView.setAdapter(adapter);
                }
            } else {
                if (!Utils.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                }
            }
        }

    }

}
