/*
 * Lists the job openings for the session's city and lets the user filter them. onActivityCreated
 * sends the current filter to an AsyncTask, which fetches the list, parses it into a JobResult and
 * takes the filter back from the reply. The task fills categoryList with one title row followed by
 * one row per job, and onPostExecute titles the toolbar after the filter and passes the rows to
 * AdapterJobs. Picking a filter from the options menu stores it and detaches and reattaches the
 * fragment, which rebuilds the view and reruns the fetch. Tapping a job row opens JobActivity with
 * that job's id.
 */
package br.com.teldevio.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.JobActivity;
import br.com.teldevio.activity.SearchableActivity;
import br.com.teldevio.activity.adapter.AdapterJobs;
import br.com.teldevio.activity.classes.JobResult;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonParseException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Jobs extends ListFragment {
    Context context;
    Activity activity;

    View view;
    ListView listView;
    ProgressBar progressBar;

    /**
     * Sent with each request and then replaced by the filter the reply returns. The default starts
     * with "Todas", which gives the toolbar the generic jobs title.
     */
    String filter = "Todas as vagas";

    AppController controller;
    SessionManager session;

    /**
     * Rows for the adapter: the first has service "title", and the rest have service "category"
     * plus the job's fields. List positions map one to one onto these rows.
     */
    ArrayList<HashMap<String, String>> categoryList = new ArrayList<>();
    MyAsyncTask task;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();
        this.activity = getActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ((item.getItemId() == R.id.action_share)) {
            Intent intent = new Intent();
            intent.setType("text/plain");
            intent.setAction(Intent.ACTION_SEND);
            // Shares the site's job page address as plain text; no chooser is built, so the system
            // picks or asks for the receiving app.
            intent.putExtra(Intent.EXTRA_TEXT, session.getWebsite() + "/vagas-de-emprego");
            startActivity(intent);

            return true;
        } else if ((item.getItemId() == R.id.action_search)) {
            Intent intent = new Intent(getActivity(), SearchableActivity.class);
            intent.putExtra("service", getResources().getString(R.string.search_job));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            return true;
        } else if ((item.getItemId() == R.id.action_notifications)) {
            alert(session, item, context);
            return true;
        } else if ((item.getItemId() == R.id.action_cv)) {
            Intent intent = new Intent(getActivity(), JobActivity.class);
            intent.putExtra("service", "curriculum");
            startActivity(intent);
            return true;
        } else if ((item.getItemId() == R.id.action_filter)) {
            // Returning super lets the filter submenu open instead of triggering a reload.
            return super.onOptionsItemSelected(item);
        } else {
            // Submenu items carry their array index as id, set in onCreateOptionsMenu, so the
            // third entry has id 2 and its title becomes the filter. An item whose id matches no
            // index leaves the filter unchanged but still reloads.
            List<String> list = getList();

            // Clicked in jobs filter
            for(int x = 0; x < list.size(); x++) {
                if((item.getItemId() == x)) {
                    filter = item.getTitle().toString();
                    break;
                }
            }

            // Detach and attach fragment
            getActivity().getSupportFragmentManager().beginTransaction().detach(this).commitNowAllowingStateLoss();
            getActivity().getSupportFragmentManager().beginTransaction().attach(this).commitAllowingStateLoss();
        }

        return true;
    }

    // To list of filter
    public List<String> getList() {
        // The order of this string array fixes the submenu ids.
        return Arrays.asList(getResources().getStringArray(R.array.list));
    }

    // Menu filter
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_jobs, menu);

        SubMenu subMenu = menu.findItem(R.id.action_filter).getSubMenu();
        List<String> list = getList();

        for(int x = 0; x < list.size(); x++) {
            // Every item uses group 0 and order 0, so items keep the order they are added in.
            subMenu.add(0, x, 0, list.get(x));
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Stores the yes or no choice in the session and sets the menu icon's alpha to 120 (dimmed) or
     * 255 (full). It then unsubscribes from or subscribes to the messaging topic "job" plus the
     * session database, for example "jobabc" when the database is "abc".
     */
    public static void alert(SessionManager session, MenuItem item, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.notification)
                .setMessage(R.string.dialog_job)
                .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        session.setJobnotification("no");
                        item.getIcon().setAlpha(120);
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("job" + session.getDatabase());
                    }
                })
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        session.setJobnotification("yes");
                        item.getIcon().setAlpha(255);
                        FirebaseMessaging.getInstance().subscribeToTopic("job" + session.getDatabase());
                    }
                })
                .show();

    }

    // Enable the options menu when resumed
    @Override
    public void onResume() {
        super.onResume();
        // The fragment asks for its menu only once resumed, so onCreateOptionsMenu runs after that
        // point.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.vagas_emprego, container, false);

        listView = (ListView) view.findViewById(android.R.id.list);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);

        session = new SessionManager(context.getApplicationContext());
        controller = (AppController) context.getApplicationContext();

        // Toolbar transparent
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The toolbar in this layout becomes the action bar, which needs an AppCompatActivity
        // host. onPostExecute sets it again after a load.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setTitle("Vagas de Emprego");
        ab.setElevation(0);

        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (getActivity() != null) {
            // Only "category" rows open a job; the title row at position 0 does nothing.
            if (categoryList.get(position).get("service").equals("category")) {
                Intent intent = new Intent(context.getApplicationContext(), JobActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The page name is stored in the shared AppController before launch, and the id is
                // passed as a string extra.
                controller.setPagename(categoryList.get(position).get("pagename"));
                intent.putExtra("id", String.valueOf(categoryList.get(position).get("id")));
                // Started from the application context, which is why the NEW_TASK flag is set
                // above.
                context.getApplicationContext().startActivity(intent);
            }
        // Not attached: reload the fragment
        } else {
            // Detaching and attaching in one transaction rebuilds the view and so reruns the load.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fresh list is made each time the view is created, so a reload after a filter change
        // does not keep the previous rows.
        categoryList = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("filter", filter);
        task = new MyAsyncTask(params);
        task.execute();
    }

    // Cancelled only with the view (a filter reload rebuilds it), so a load left running while
    // the screen is stopped still fills the list.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(task != null) if(task.getStatus() == AsyncTask.Status.RUNNING) task.cancel(true);
    }

    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        String response = "";
        HashMap<String, String> parameters;

        public MyAsyncTask(HashMap<String, String> params) {
            super();
            parameters = params;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                String webservice = session.getWebsite() + "/mobile/vagas-de-emprego";
                response = ManageGuiaResponse.getResponse(context, webservice, parameters, "emprego", 0, "YOUR_ACCESS_TOKEN");

                if(!response.isEmpty()) {
                    JobResult job = new Gson().fromJson(response, new TypeToken<JobResult>(){}.getType());

                    // The reply's filter overwrites the one that was sent. It may be null or
                    // empty, and onPostExecute treats both like the default.
                    filter = job.getFilter();

                    HashMap<String, String> hashMap = new HashMap<>();

                    hashMap = new HashMap<>();
                    hashMap.put("service", "title");
                    // Title row: with 3 jobs, session city "Recife" and state "PE", the text reads
                    // "3 vagas em Recife/PE".
                    hashMap.put("title", job.getList().size() + " vagas em " + session.getCity() + "/" + session.getState());
                    categoryList.add(hashMap);

                    for (int x = 0; x < job.getList().size(); x++) {
                        hashMap = new HashMap<>();
                        hashMap.put("id", String.valueOf(job.getList().get(x).getId()));
                        hashMap.put("registration", job.getList().get(x).getRegistration());
                        hashMap.put("position", job.getList().get(x).getPosition());
                        hashMap.put("neighborhood", job.getList().get(x).getNeighborhood());
                        hashMap.put("hiring", job.getList().get(x).getHiring());
                        hashMap.put("model", job.getList().get(x).getModel());
                        hashMap.put("pagename", job.getList().get(x).getPagename());
                        hashMap.put("service", "category");
                        // Every job row gets a "total" of "0".
                        hashMap.put("total", String.valueOf(0));
                        hashMap.put("publicated", String.valueOf(job.getList().get(x).getPublicated()));
                        categoryList.add(hashMap);
                    }
                }
            } catch (OutOfMemoryError | JsonParseException e) {
                // No data to load!
            }

            // After a parse error or OutOfMemoryError, response keeps its text, so onPostExecute
            // still takes its data branch. The adapter is then set only if rows were added before
            // the error.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The spinner is hidden in every case, with or without data.
            progressBar.setVisibility(View.GONE);

            // Skips the views when the fragment is no longer added, because getResources and
            // getActivity need a host.
            if(isAdded()) {
                if (!response.isEmpty()) {
                    // Toolbar transparent
                    Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
                    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
                    ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    // A null, empty or "Todas"-prefixed filter shows the generic jobs title; any
                    // other filter is shown itself, so a filter "Centro" titles the bar "Centro".
                    if (filter == null) {
                        ab.setTitle(getResources().getString(R.string.action_jobs));
                    } else if (filter.isEmpty()) {
                        ab.setTitle(getResources().getString(R.string.action_jobs));
                    } else if (filter.startsWith("Todas")) {
                        ab.setTitle(getResources().getString(R.string.action_jobs));
                    } else {
                        ab.setTitle(filter);
                    }
                    ab.setElevation(0);

                    // A successful parse always adds the title row, so this check only fails when
                    // parsing failed before any row was added.
                    if (categoryList.size() > 0) {
                        AdapterJobs adapter = new AdapterJobs(
                                session,
                                getActivity(),
                                categoryList
                        );

                        listView.setAdapter(adapter);
                    }
                }

                // No data!
                else {
                    // When the network is up, an empty reply leaves the list empty without any
                    // message.
                    if (!Utils.isNetworkAvailable(context)) {
                        Toast.makeText(context, R.string.connection, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

}
