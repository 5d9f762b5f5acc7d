/*
 * Lists the user's saved searches, newest first, followed by a clear-all row and then trending
 * searches loaded from the server's /mobile/busca path. The saved searches are kept in the
 * session's company list as one comma-separated string: getSearchList parses it, and removeSearch
 * and clearSearches write it back. setHistory builds the rows, each tagged "q", "clear", "title"
 * or "trending", and wires tap and long-press handling by tag. It runs from onActivityCreated
 * because it needs the inflated view and the session from onCreateView. It also starts
 * TrendsAsyncTask, which appends to the same list; onDestroy cancels that task while it runs.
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
public class SearchGuide extends ListFragment {

    // Backing rows for the adapter. The service tag on each Busca picks its click behaviour.
    ArrayList<Busca> searchList = new ArrayList<>();
    SessionManager session;
    ArrayList<HashMap<String, String>> categoryList = new ArrayList<>();
    // Set only when the host activity implements SearchInterface; while it is null, tapping a
    // search row has no effect.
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
        // Keeps the hosting activity itself, which later Toasts, dialogs and startActivity calls
        // use.
        this.context = getActivity();
        if (context instanceof SearchInterface) searchQueryUpdater = (SearchInterface) context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.search, container, false);
        listView = view.findViewById(android.R.id.list);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        // Made here so that setHistory, called afterwards from onActivityCreated, can read the
        // stored company list.
        session = new SessionManager(context.getApplicationContext());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        categoryList = new ArrayList<>();
        // At this point onCreateView has already set view and session, both of which setHistory
        // needs.
        setHistory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask skips onPostExecute, so a finished fetch cannot add rows or hide
        // the spinner of a destroyed fragment.
        if (trendTask != null && trendTask.getStatus() == AsyncTask.Status.RUNNING) {
            trendTask.cancel(true);
        }
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        // Reacts only at position 0. Online, it opens TertiaryActivity for a logged-in session
        // (getLogin not 0) or LoginActivity otherwise, passing service "job". Offline, it shows
        // the connection toast.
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
        String search_list = session.getCompanyList();
        // Guards against split turning "" into a single empty element, which would show up as a
        // blank row. "x,y" yields [x, y]. The ArrayList copy is resizable, which removeSearch
        // needs before it can remove an entry.
        if (search_list.isEmpty()) {
            return new ArrayList<>();
        } else {
            return new ArrayList<>(Arrays.asList(search_list.split(",")));
        }
    }

    protected void setHistory() {
        searchList = new ArrayList<>();
        List<String> searches = getSearchList();
        // Each entry goes to index 0, so stored "x,y,z" is shown as z, y, x, with the most
        // recently saved entry on top.
        for (int i = 0; i < searches.size(); i++) {
            Busca search = new Busca();
            search.setSearch(searches.get(i));
            search.setService("q");
            searchList.add(0, search);
        }
        // The clear row comes after all history rows and only exists when there is at least one;
        // the long-press handler assumes this order.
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
                // Both history and trending rows forward their text to the host. Title rows match
                // no branch.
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
                            // Iterates from the end so each removal leaves the remaining lower
                            // indices valid, and keeps "title" and "trending" rows. Example: [y,
                            // x, clear, title, t] drops indices 2, 1 and 0, leaving [title, t].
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
                // Deletion by long press applies to history rows alone. Returning true in every
                // case consumes the long press, so it does not also count as a tap.
                if (searchList.get(position).getService().equals("q")) {
                    AlertDialog.Builder alerta = new AlertDialog.Builder(getActivity());
                    alerta.setTitle(getResources().getString(R.string.dialog_confirmation_exclude));
                    alerta.setMessage(getResources().getString(R.string.text_confirmation_exclude));
                    alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Updates the stored string before removing the row at the position
                            // captured when the long press happened.
                            removeSearch(searchList.get(position).getSearch());
                            searchAdapter.remove(position);
                            // After the final history row is deleted, the clear row sits at index
                            // 0 and is removed as well. Example: [x, clear, title, t] becomes
                            // [clear, title, t], then [title, t].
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
        trendTask = new TrendsAsyncTask();
        // Every setHistory call starts a new fetch, whose rows land after the history and clear
        // rows.
        trendTask.execute();
    }

    void clearSearches() {
        // getSearchList treats this empty string as having no saved searches.
        session.setCompanyList("");
    }

    void removeSearch(String search) {
        List<String> search_list = getSearchList();
        // Only the first equal entry is removed. Stored "x,y,x" minus x is saved as "y,x".
        search_list.remove(search);
        session.setCompanyList(TextUtils.join(",", search_list));
    }

    // Loads trending searches by a parameterless GET. The reply is parsed in the background, and
    // onPostExecute adds the rows and refreshes the adapter on the UI thread.
    private class TrendsAsyncTask extends AsyncTask<Void, Void, Void> {

        String response = "";
        /**
         * Left null if the reply is empty, cannot be parsed, or is JSON null.
         */
        List<Busca> trends;

        @Override
        protected Void doInBackground(Void... params) {
            // A GET with an empty parameter map to the site's /mobile/busca path.
            String url = session.getWebsite() + "/mobile/busca";
            response = ConnectHttpURL.getRequest(getActivity().getApplicationContext(), url, new HashMap<String, String>(), "YOUR_API_KEY");
            if (!response.isEmpty()) {
                try {
                    trends = new Gson().fromJson(response, new TypeToken<List<Busca>>() {
                    }.getType());
                } catch (JsonParseException e) {
                    // A reply that is not a list adds no rows either.
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The spinner is hidden in every outcome, even when no trends arrived.
            progressBar.setVisibility(View.GONE);
            // No reply, or one that parses to no list, adds no rows.
            if (trends != null) {
                // The "title" header row is added only when at least one trend will follow it.
                if (trends.size() > 0) {
                    Busca search = new Busca();
                    search.setService("title");
                    searchList.add(search);
                }
                for (int i = 0; i < trends.size(); i++) {
                    // The "trending" tag lets a tap forward the trend's text to the host, while a
                    // long press leaves it alone.
                    trends.get(i).setService("trending");
                    searchList.add(trends.get(i));
                }
            }
            listView.requestLayout();
            searchAdapter.notifyDataSetChanged();
        }
    }

}
