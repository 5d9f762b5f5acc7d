/*
 * Shows the user's saved job searches, newest first, followed by trending terms fetched from the
 * site, all in one list backed by searchList. Saved terms live in the session as a single
 * comma-separated string, which getSearchList, removeSearch and clearSearches read and rewrite.
 * setHistory builds the saved rows, wires the tap and long-press handlers and starts
 * TrendsAsyncTask, whose onPostExecute appends the trending rows and hides the progress bar. A
 * tapped saved or trending term goes to the host activity through SearchInterface. A long press
 * deletes one saved term, and the "clear" row deletes all of them after confirmation.
 */
package br.com.teldevio.activity.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.TertiaryActivity;
import br.com.teldevio.activity.adapter.AdapterSearch;
import br.com.teldevio.activity.classes.Busca;
import br.com.teldevio.panel.LoginActivity;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.SessionManager;

import com.google.gson.JsonParseException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SearchJob extends ListFragment {
    ListView listView;
    AdapterSearch searchAdapter;
    TrendsAsyncTask trendTask;
    ArrayList<Busca> searchList = new ArrayList<>();
    ArrayList<HashMap<String, String>> categoryList = new ArrayList<>();
    ProgressBar progressBar;
    View view;
    Context context;
    SessionManager session;
    /**
     * Set only when the host activity implements SearchInterface. While it is null, taps on search
     * terms do nothing.
     */
    private SearchInterface searchQueryUpdater;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=getActivity();
        if (context instanceof SearchInterface) {
            this.searchQueryUpdater = (SearchInterface) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.search, container, false);
        listView = this.view.findViewById(android.R.id.list);
        progressBar = this.view.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        session = new SessionManager(context.getApplicationContext());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        categoryList = new ArrayList<>();
        // Runs after onCreateView has set view and session, both of which setHistory needs.
        setHistory();
    }

    // Cancelled only when the fragment is destroyed, so trends asked for before the screen
    // stopped still arrive.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(this.trendTask !=null && this.trendTask.getStatus() == AsyncTask.Status.RUNNING)
            this.trendTask.cancel(true);
    }

    @Override
    public void onListItemClick( ListView l,  View v, int position, long id) {
        // Position 0 opens the job service: TertiaryActivity when the session login is nonzero,
        // otherwise LoginActivity, each with service "job". Without a network nothing starts and a
        // toast is shown.
        if(position==0){
            if(Utils.isNetworkAvailable(context)) {
                Intent intent;
                if(session.getLogin()!=0)
                    intent = new Intent(context.getApplicationContext(), TertiaryActivity.class);
                else
                    intent = new Intent(context.getApplicationContext(), LoginActivity.class);
                intent.putExtra("service","job");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            else
                Toast.makeText(context, R.string.connection, Toast.LENGTH_LONG).show();
        }
    }
    List<String> getSearchList() {
        String search_list=session.getJobList();
        // Splitting an empty string would give one empty term, so the empty case returns an empty
        // list instead.
        if (search_list.isEmpty()) {
            return new ArrayList<>();
        }
        // The result is copied into an ArrayList because the list from Arrays.asList is fixed-size
        // and removeSearch removes from it. Example: "a,b,c" gives [a, b, c].
        return new ArrayList<>(Arrays.asList(search_list.split(
                ",")));
    }

    protected void setHistory() {
        searchList = new ArrayList<>();
        List<String> stringList=getSearchList();
        for(int i=0;i<stringList.size();i++){
            Busca busca=new Busca();
            busca.setSearch(stringList.get(i));
            busca.setService("q");
            // Inserting each term at the front reverses the stored order. "a,b,c" becomes rows c,
            // b, a, so the last stored term shows first.
            searchList.add(0, busca);
        }
        // The "clear" row follows the saved terms and appears only when there is at least one
        // saved term.
        if(searchList.size()>0){
            Busca busca=new Busca();
            busca.setService("clear");
            searchList.add(busca);
        }

            listView = this.view.findViewById(android.R.id.list);
            // Trending rows are later appended to searchList in TrendsAsyncTask.onPostExecute and
            // announced with notifyDataSetChanged.
            searchAdapter = new AdapterSearch(getActivity(), searchList);
            searchAdapter.notifyDataSetChanged();
            listView.setAdapter(searchAdapter);
            listView.removeFooterView(progressBar);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    // No header rows precede the entries, so position indexes searchList directly.
                    // "title" rows match neither branch, so tapping them does nothing.
                    if(searchList.get(position).getService().equals("q") || searchList.get(position).getService().equals("trending")) {
                        if (searchQueryUpdater != null) {
                            searchQueryUpdater.updateSearchQuery(searchList.get(position).getSearch());
                        }
                    }else if(searchList.get(position).getService().equals("clear")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getResources().getString(R.string.dialog_confirmation_exclude));
                        builder.setMessage(getResources().getString(R.string.search_history_clear));
                        builder.setPositiveButton("Sim",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id) {
                                clearSearches();
                                // Walking from the end keeps the indices still to be visited valid
                                // after each removal. "title" and "trending" rows are kept.
                                for (int i=searchList.size()-1;i>=0;i--) {
                                    if(searchList.get(i).getService().equals("q") || searchList.get(i).getService().equals("clear"))
                                        searchAdapter.remove(i);
                                }

                                searchAdapter.notifyDataSetChanged();
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            });

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Only saved terms can be deleted. Returning true consumes every long press,
                    // so none also counts as a tap.
                    if(searchList.get(position).getService().equals("q")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getResources().getString(R.string.dialog_confirmation_exclude));
                        builder.setMessage(getResources().getString(R.string.text_confirmation_exclude));
                        builder.setPositiveButton("Sim",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id) {
                                // The stored list loses only the first matching term, so a term
                                // saved twice keeps one copy there.
                                removeSearch(searchList.get(position).getSearch());
                                searchAdapter.remove(position);
                                // with no saved searches left the "clear" entry comes first
                                if(searchList.size()>0){
                                    if(searchList.get(0).getService().equals("clear"))
                                        searchAdapter.remove(0);
                                }
                                searchAdapter.notifyDataSetChanged();
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    return true;
                }
            });
            this.trendTask = new TrendsAsyncTask();
            trendTask.execute();
    }

    void clearSearches() {
        session.setJobList("");
    }

    void removeSearch(String searchTerm) {
        List<String> searches = getSearchList();
        searches.remove(searchTerm);
        // An emptied list joins to an empty string, which getSearchList reads back as no terms.
        session.setJobList(TextUtils.join(",", searches));
    }

    /**
     * Fetches trending job search terms with a GET request and parses them off the main thread.
     * The rows are added to the list in onPostExecute.
     */
    private class TrendsAsyncTask extends AsyncTask<Void, Void, Void> {
        String response="";
        ArrayList<Busca> listTrends;

        @Override
        protected Void doInBackground(Void... params) {
            String url =session.getWebsite()+"/mobile/vagas-de-emprego/busca";
            HashMap<String,String> parametros =new HashMap<>();
            this.response= ConnectHttpURL.getRequest(getActivity().getApplicationContext(),url,parametros,"YOUR_TOKEN_KEY");
            // An empty or unparsable reply leaves listTrends null, and then onPostExecute only
            // hides the progress bar.
            if(!response.isEmpty()){
                try {
                    listTrends = new Gson().fromJson(this.response, new TypeToken<List<Busca>>(){}.getType());
                } catch (JsonParseException e) {
                    // A reply that is not a list adds no trends.
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The adapter's list is changed here, on the main thread, and not while it is shown.
            if(listTrends != null){
                // A title row is added only when at least one trend arrived. Each trend's service
                // is overwritten with "trending", so a tap sends it to the host and a long press
                // ignores it.
                if(listTrends.size()>0){
                    Busca title=new Busca();
                    title.setService("title");
                    searchList.add(title);
                }
                for(int i=0;i<listTrends.size();i++){
                    listTrends.get(i).setService("trending");
                    searchList.add(listTrends.get(i));
                }
            }
            // The progress bar is hidden whether or not trends arrived, which ends the loading
            // state that onCreateView started.
            progressBar.setVisibility(View.GONE);
            listView.requestLayout();
            searchAdapter.notifyDataSetChanged();
        }
    }
}
