/*
 * Shows the user's chat conversations as a list that grows page by page while scrolling, with a
 * ProgressBar as footer. onActivityCreated starts MyAsyncTask, which downloads the whole chat list
 * through ManageGuiaResponse, parses it with Gson into the shared list field and then installs a
 * LazyListLoader scroll listener. Each loadMore call starts a FetchItemsTask that takes the next
 * slice of list after what AdapterChats already holds, loads each user photo when getPhoto is
 * true, and appends the slice to the adapter. Tapping a row opens Chat in R.id.fragment with that
 * user's login. The adapter's count is what records how far paging has got.
 */
package br.com.teldevio.panel.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.teldevio.panel.adapter.AdapterChats;
import br.com.privemex.activity.LazyListLoader;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyChats extends ListFragment {
    View view;
    ListView listView;
    ActionBar actionBar;
    AppController controller;
    MyAsyncTask loadTask;
    FetchItemsTask fetchTask;
    AdapterChats adapter;
    SessionManager session;
    ProgressBar progressBar;
    long loginId;
    /**
     * Host activity captured in onAttach; it is used as the Context for the session, toasts, the
     * adapter and image downloads.
     */
    Activity activity;
    /**
     * Full chat list from the server; the adapter holds a prefix of it, so adapter row i is list
     * element i.
     */
    List<br.com.privemex.informative.Chat> list;

    @Override
    public void onResume(){
        super.onResume();

        // Turns off any custom action bar view on every resume, so only the plain title set in
        // onCreateView shows.
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.chats, container, false);
        session = new SessionManager(activity.getApplicationContext());
        controller = (AppController) activity.getApplicationContext();

        listView = (ListView) view.findViewById(android.R.id.list);
        progressBar = new ProgressBar(activity);
        // The footer is added before setAdapter, which older platform versions require for
        // ListView footers; it stays visible until loadMore hides it.
        listView.addFooterView(progressBar);

        adapter = new AdapterChats(activity, session.getLogin());
        listView.setAdapter(adapter);

        actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        actionBar.setTitle("Bate Papo");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        list = new ArrayList<>();

        HashMap<String, String> parameters = new HashMap<>();
        loginId = session.getLogin();
        // The login is sent as its decimal string, and the same value is kept in loginId.
        parameters.put("login", String.valueOf(loginId));

        // Execute AsyncTask
        loadTask = new MyAsyncTask(parameters);
        loadTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Quando o fragmento é destruído, cancela o AsyncTask se estiver em andamento; se apenas
        // parar, o AsyncTask termina e a lista aparece na volta
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // A cancelled load never reaches onPostExecute, so no scroll listener is installed for
            // it.
            loadTask.cancel(true);
        }
        if (fetchTask != null && fetchTask.getStatus() == AsyncTask.Status.RUNNING) {

        }
    }

    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {
        if (getActivity() != null) {
            Bundle args = new Bundle();
            // "usuario" carries the login of the chat at the tapped row; this works because
            // adapter rows mirror the start of list.
            args.putString("usuario", String.valueOf(list.get(position).getLogin()));

            Fragment newFragment = new Chat();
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
        } else {
            // Without a host activity, detaching and reattaching in one transaction makes the
            // fragment tear down and rebuild its view.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    /**
     * Loads the full chat list with no dialog; the footer ProgressBar is the only loading sign.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        String response = "";
        HashMap<String, String> parameters;

        public MyAsyncTask(HashMap<String, String> parameters) {
            this.parameters = parameters;
        }

        @Override
        protected Void doInBackground(Void... unsued) {
            try {
                String command = session.getWebsite() + "/mobile/panel/chats";
                response = ManageGuiaResponse.getResponse(activity, command, parameters, "chats", session.getLogin(), session.getAuthenticationtoken());

                if (response != null) {
                    Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy, HH:mm:ss").create();
                    // Gson replaces the whole list. The date pattern is month abbreviation, day,
                    // year and 24-hour time. A null result, or a reply that is not a list of
                    // chats, is treated by loadMore as a failed load.
                    list = gson.fromJson(response, new TypeToken<List<br.com.privemex.informative.Chat>>() {
                    }.getType());
                }
            } catch (OutOfMemoryError e) {

            } catch (JsonParseException e) {
                // A malformed reply nulls list, so later paging shows the connection message path
                // instead of rows.
                list = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Este método é chamado assim que a execução terminar doInBackground
            listView.setOnScrollListener(new LazyListLoader() {
                @Override
                public void loadMore(AbsListView view) {
                    if (list != null) {
                        // A new task is made for each call because an AsyncTask instance can only
                        // be executed once.
                        fetchTask = new FetchItemsTask();
                        // Paging continues while the adapter holds fewer rows than list. With 25
                        // chats and 10 shown, a fetch starts; with all 25 shown, the footer is
                        // hidden.
                        if (adapter.getCount() < list.size()) {
                            fetchTask.execute();
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        if (!Utils.isNetworkAvailable(activity)) {
                            Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the next slice of chats, with their photos, in the background and appends it to the
     * adapter on the UI thread.
     */
    public class FetchItemsTask extends AsyncTask<Void, Void, List<br.com.privemex.informative.Chat>> {

        @Override
        protected List<br.com.privemex.informative.Chat> doInBackground(Void... voids) {
            List<br.com.privemex.informative.Chat> chats = new ArrayList<>();
            // The adapter's current count is the index of the first chat not yet shown.
            int index = adapter.getCount();
            int pageSize = 1;
            if (index == 0) {
                // The first page holds 10 chats and each later call adds one. With 25 chats,
                // indexes 0 to 9 come first, then 10, then 11, and so on.
                pageSize = 10;
            }
            // Math.min keeps the slice inside list: with 3 chats and index 0, end is 3, not 10.
            int end = Math.min(index + pageSize, list.size());
            for (int i = index; i < end; i++) {
                // Chats flagged without a photo get a null bitmap and no download.
                if (!list.get(i).getPhoto()) {
                    list.get(i).setBitmap(null);
                } else {
                    if (Utils.isNetworkAvailable(activity)) {
                        try {
                            // The photo URL is the site base plus "/files/usuario/", the login and
                            // ".png". Any exception leaves that chat with a null bitmap, so one
                            // failed image does not stop the page.
                            list.get(i).setBitmap(ConnectHttpURL.getImage(activity, session.getWebsite() + "/files/usuario/" + list.get(i).getLogin() + ".png"));
                        } catch (Exception e) {
                            list.get(i).setBitmap(null);
                        }
                    } else {
                        list.get(i).setBitmap(null);
                    }
                }
                // Every chat in the slice is added, with or without an image, so the adapter count
                // moves by the full slice size.
                chats.add(list.get(i));
            }
            return chats;
        }

        @Override
        protected void onPostExecute(List<br.com.privemex.informative.Chat> chats) {
            // Appending here raises adapter.getCount(), which sets the start index of the next
            // slice.
            adapter.addAll(chats);
        }
    }
}
