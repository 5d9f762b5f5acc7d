/*
 * Shows a search screen listing the user's saved bus-schedule searches, newest first, then a
 * clear-all row, then trending searches fetched from the server. The saved searches live in the
 * session as one comma-separated string: getSearchList splits it, and removeSearch and
 * clearSearches write it back. setHistory turns that string into rows tagged "q" or "clear", wires
 * tap and long-press handling by tag, and starts TrendsAsyncTask. That task's onPostExecute
 * appends a "title" row and "trending" rows to the same list, and onDestroy cancels the task while
 * it is still running.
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

@SuppressWarnings({"unused", "MismatchedReadAndWriteOfArray"})
public class SearchBus extends ListFragment {

    // Rows shown by the adapter. Each Busca's service tag ("q", "clear", "title" or "trending")
    // decides how a tap or long press on it is handled.
    ArrayList<Busca> searchList = new ArrayList<>();
    SessionManager session;
    ArrayList<HashMap<String, String>> categoryList = new ArrayList<>();
    // Receives the text of a tapped search. It stays null when the host activity does not
    // implement SearchInterface, and taps on search rows then do nothing.
    private SearchInterface searchQueryUpdater;
    Context context;
    ListView listView;
    View view;
    ProgressBar progressBar;
    AdapterSearch searchAdapter;
    TrendsAsyncTask trendTask;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the hosting activity rather than the context parameter, so later Toasts and
        // startActivity calls go through the activity.
        this.context = getActivity();
        if (context instanceof SearchInterface) searchQueryUpdater = (SearchInterface) context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.search, container, false);
        listView = view.findViewById(android.R.id.list);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        // The session is created here because setHistory, run later from onActivityCreated, reads
        // the saved searches from it.
        session = new SessionManager(context.getApplicationContext());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        categoryList = new ArrayList<>();
        // Runs after onCreateView, so the view and session that setHistory reads are already set.
        setHistory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps the task's onPostExecute from running, so it won't touch the list or
        // views of a fragment that is gone.
        if (trendTask != null && trendTask.getStatus() == AsyncTask.Status.RUNNING) {
            trendTask.cancel(true);
        }
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        // Only the first position reacts. With a network it opens TertiaryActivity when the
        // session holds a login (getLogin not 0), or LoginActivity otherwise, both with service
        // "job". Without a network it shows a toast instead.
        if (position == 0) {
            if (Utils.isNetworkAvailable(context)) {
                Intent intent;
                if (session.getLogin() != 0) {
                    intent = new Intent(context.getApplicationContext(), TertiaryActivity.class);
                } else {
                    intent = new Intent(context.getApplicationContext(), LoginActivity.class);
                }
                intent.putExtra("service", "job");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, R.string.connection, Toast.LENGTH_LONG).show();
            }
        }
    }

    List<String> getSearchList() {
        String search_list = session.getBusList();
        // Needed because splitting an empty string yields one empty element, which would appear as
        // a blank history row. Otherwise "a,b" becomes [a, b]. Wrapping it in an ArrayList makes
        // it resizable, so removeSearch can remove from it.
        if (search_list.isEmpty()) {
            return new ArrayList<>();
        } else {
            return new ArrayList<>(Arrays.asList(search_list.split(",")));
        }
    }

    protected void setHistory() {
        searchList = new ArrayList<>();
        List<String> searches = getSearchList();
        // Inserting each entry at index 0 reverses the stored order. Stored "a,b,c" becomes rows
        // c, b, a, so the last saved search is shown first.
        for (int i = 0; i < searches.size(); i++) {
            Busca search = new Busca();
            search.setSearch(searches.get(i));
            search.setService("q");
            searchList.add(0, search);
        }
        // The clear row is appended only when there is history, and after it, so every "q" row
        // comes before it; the long-press handler depends on this.
        if (searchList.size() > 0) {
            Busca search = new Busca();
            search.setService("clear");
            searchList.add(search);
        }
        listView = view.findViewById(android.R.id.list);
        searchAdapter = new AdapterSearch(getActivity(), searchList);
        searchAdapter.notifyDataSetChanged();
        listView.setAdapter(searchAdapter);
        listView.removeFooterView(progressBar);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // History and trending rows both send their text to the host. "title" rows match
                // neither branch and do nothing.
                if (searchList.get(position).getService().equals("q") || searchList.get(position).getService().equals("trending")) {
                    if (searchQueryUpdater != null) {
                        searchQueryUpdater.updateSearchQuery(searchList.get(position).getSearch());
                    }
                } else if (searchList.get(position).getService().equals("clear")) {
                    AlertDialog.Builder alerta = new AlertDialog.Builder(getActivity());
                    alerta.setTitle(getResources().getString(R.string.dialog_confirmation_exclude));
                    alerta.setMessage(getResources().getString(R.string.search_history_clear));
                    alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            clearSearches();
                            // Walks backwards so that removing a row does not shift the indices
                            // still to be visited; "title" and "trending" rows stay. Example: [b,
                            // a, clear, title, t] removes indices 2, 1 and 0, leaving [title, t].
                            for (int i = searchList.size() - 1; i >= 0; i--) {
                                if (searchList.get(i).getService().equals("q") || searchList.get(i).getService().equals("clear")) {
                                    searchAdapter.remove(i);
                                }
                            }
                            searchAdapter.notifyDataSetChanged();
                        }
                    });
                    alerta.setNegativeButton(getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = alerta.create();
                    alert.show();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // Only history rows can be deleted one at a time. The handler returns true in
                // every case, which consumes the long press so no tap follows it.
                if (searchList.get(position).getService().equals("q")) {
                    AlertDialog.Builder alerta = new AlertDialog.Builder(getActivity());
                    alerta.setTitle(getResources().getString(R.string.dialog_confirmation_exclude));
                    alerta.setMessage(getResources().getString(R.string.text_confirmation_exclude));
                    alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes the text from the stored string first, then removes the row
                            // at the position captured when the long press opened the dialog.
                            removeSearch(searchList.get(position).getSearch());
                            searchAdapter.remove(position);
                            // Once the last history row is gone, the clear row has moved to index
                            // 0 and is dropped too. Example: [a, clear, title, t] minus a gives
                            // [clear, title, t], which then becomes [title, t].
                            if (searchList.size() > 0) {
                                if (searchList.get(0).getService().equals("clear")) {
                                    searchAdapter.remove(0);
                                }
                            }
                            searchAdapter.notifyDataSetChanged();
                        }
                    });
                    alerta.setNegativeButton(getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = alerta.create();
                    alert.show();
                }
                return true;
            }
        });
        // Trends are fetched on every setHistory call and are appended after the history and clear
        // rows.
        trendTask = new TrendsAsyncTask();
        trendTask.execute();
    }

    void clearSearches() {
        // An empty string is read back by getSearchList as no history at all.
        session.setBusList("");
    }

    void removeSearch(String search) {
        List<String> search_list = getSearchList();
        // List.remove(Object) drops only the first match. With stored "a,b,a", removing a leaves
        // "b,a".
        search_list.remove(search);
        session.setBusList(TextUtils.join(",", search_list));
    }

    // Fetches trending searches with a GET carrying no parameters. The reply is parsed in the
    // background, and onPostExecute appends the rows and refreshes the adapter on the UI thread.
    private class TrendsAsyncTask extends AsyncTask<Void, Void, Void> {

        String response = "";
        /**
         * Stays null when there is no reply, when parsing fails, or when the reply is JSON null.
         */
        List<Busca> trends;

        @Override
        protected Void doInBackground(Void... params) {
            // The same path that SearchBusResult posts its query to; here it is a GET with an
            // empty parameter map.
            String url = session.getWebsite() + "/mobile/horarios-onibus/busca";
            response = ConnectHttpURL.getRequest(getActivity().getApplicationContext(), url, new HashMap<String, String>(), "YOUR_API_KEY");
            if (!response.isEmpty()) {
                try {
                    trends = new Gson().fromJson(response, new TypeToken<List<Busca>>() {
                    }.getType());
                } catch (JsonParseException e) {
                    // A reply that is not a list adds nothing either.
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The spinner is hidden whether or not any trends arrived.
            progressBar.setVisibility(View.GONE);
            // No reply, or one that parses to no list, adds no rows.
            if (trends != null) {
                // The "title" header row is added only when at least one trend follows it.
                if (trends.size() > 0) {
                    Busca search = new Busca();
                    search.setService("title");
                    searchList.add(search);
                }
                for (int i = 0; i < trends.size(); i++) {
                    // Tagging each trend "trending" makes a tap send its text to the host, just
                    // like a history row, while a long press ignores it.
                    trends.get(i).setService("trending");
                    searchList.add(trends.get(i));
                }
            }
            listView.requestLayout();
            searchAdapter.notifyDataSetChanged();
        }
    }

}
