/*
 * Lists the signed-in user's social posts and loads their thumbnails one row at a time. Once the
 * activity exists, MyAsyncTask posts the login to the site's /mobile/panel/posts path, and Gson
 * turns the reply into list, the full set of posts. Its onPostExecute then installs a
 * LazyListLoader on the ListView. Each loadMore call starts a FetchItemsTask that fetches the
 * image of the next post not yet shown and appends it to adapter, so adapter holds the start of
 * list in order. A footer spinner shows until loadMore finds nothing left, and a floating button
 * opens post creation or login.
 */
package br.com.teldevio.panel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.TertiaryActivity;
import br.com.teldevio.activity.adapter.AdapterMyPost;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.teldevio.panel.LoginActivity;
import br.com.privemex.activity.LazyListLoader;
import br.com.privemex.store.loja.classes.NoticiaClass;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyPosts extends ListFragment {

    SessionManager session;
    View view;
    ListView listView;
    AppController controller;
    FetchItemsTask task2;
    MyAsyncTask task1;
    Activity activity;
    /**
     * Every post from the last load, or null after a reply that was not a list of posts; the rows
     * shown are its first adapter.getCount() entries.
     */
    List<NoticiaClass> list = new ArrayList<>();
    AdapterMyPost adapter;
    ProgressBar progressBar;
    long loginId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.my_posts, container, false);
        this.session = new SessionManager(this.activity.getApplicationContext());
        this.controller = (AppController) this.activity.getApplicationContext();
        this.listView = view.findViewById(android.R.id.list);

        // The spinner is added as a footer before setAdapter, which older Android versions
        // require, and it shows until loadMore hides it.
        this.progressBar = new ProgressBar(activity);
        this.listView.addFooterView(progressBar);

        // Starts empty and grows only through FetchItemsTask, so its count marks how far into list
        // the rows have loaded.
        this.adapter = new AdapterMyPost(activity, new ArrayList<NoticiaClass>());
        listView.setAdapter(adapter);

        ((AppCompatActivity) activity).getSupportActionBar().setTitle(R.string.action_social);

        FloatingActionButton fab = view.findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(activity)) {
                    // A login of 0 is treated as signed out. The user goes to LoginActivity
                    // instead of TertiaryActivity, and both intents carry service redesocial.
                    if(session.getLogin() != 0){
                        Intent intent = new Intent(activity.getApplicationContext(), TertiaryActivity.class);
                        intent.putExtra("service", "redesocial");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }else{
                        Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                        intent.putExtra("service", "redesocial");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                } else {
                    Toast.makeText(activity,R.string.connection,Toast.LENGTH_LONG).show();
                }
            }
        });

        return this.view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaced before each load, so a rebuilt view does not use posts from an earlier load.
        this.list = new ArrayList<>();
        HashMap<String, String> parameters = new HashMap<>();
        // loginId keeps the login as it was when the load started.
        this.loginId = this.session.getLogin();
        parameters.put("login", String.valueOf(this.session.getLogin()));
        this.task1 = new MyAsyncTask(parameters);
        this.task1.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fetch runs on while the screen is away, so the list loads when it returns.
        if(task1 != null && task1.getStatus() == AsyncTask.Status.RUNNING){
            // A cancelled task skips onPostExecute, so no scroll listener is installed on a
            // destroyed view.
            task1.cancel(true);
        }
        if(task2 != null && task2.getStatus() == AsyncTask.Status.RUNNING){
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (getActivity() != null) {
            Bundle b = new Bundle();
            //id da noticia, cliente
            b.putString("id", String.valueOf(this.list.get(position).getId()));
            Fragment fragment = new editPost();
            fragment.setArguments(b);
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment, fragment).addToBackStack(null).commit();
        } else {
            FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
            fragTransaction.detach(this).attach(this).commit();
        }
    }

    /**
     * Loads a single further post. It reads list and the adapter's count on the background thread,
     * and onPostExecute appends the result on the UI thread.
     */
    public class FetchItemsTask extends AsyncTask<Void,Void,List<NoticiaClass>> {

        @Override
        protected List<NoticiaClass> doInBackground(Void... voids) {
            List<NoticiaClass> listbitmap = new ArrayList<>();
            int i = adapter.getCount();
            // At most one post per run. With 3 rows shown and 10 posts, i is 3 and end is 4, so
            // only post 3 loads. With 10 of 10 shown, the loop does not run and nothing is added.
            int end = Math.min(i + 1, list.size());
            for (; i < end; i++){
                // The post is added whatever happens to its image: with no thumbnail, no network
                // or a failed download, its bitmap is null and the row shows without a picture.
                if(list.get(i).getThumbnail().equals("")){
                    list.get(i).setBitmap(null);
                } else if(Utils.isNetworkAvailable(activity)){
                    try {
                        // The image comes from the site's /files/social-network/ path plus the
                        // thumbnail name; any exception counts as no image.
                        list.get(i).setBitmap(ConnectHttpURL.getImage(activity, session.getWebsite()+"/files/social-network/" + list.get(i).getThumbnail()));
                    }catch (Exception e){
                        list.get(i).setBitmap(null);
                    }
                } else {
                    list.get(i).setBitmap(null);
                }
                listbitmap.add(list.get(i));
            }
            return listbitmap;
        }

        @Override
        protected void onPostExecute(List<NoticiaClass> results) {
            adapter.addAll(results);
        }
    }

    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        HashMap<String, String> parameters;
        String response = "";

        public MyAsyncTask(HashMap<String, String> parameters) {
            this.parameters = parameters;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Running out of memory leaves list as it was: either the empty list from
            // onActivityCreated or whatever Gson returned. A reply that is not a list of posts
            // leaves list null, as a failed load.
            try {
                String url = session.getWebsite()+"/mobile/panel/posts";
                this.response = ManageGuiaResponse.getResponse(activity, url, parameters,
                        "panelnoticias",
                        session.getLogin(), session.getAuthenticationtoken());
                // A null reply keeps the empty list from onActivityCreated. Gson gives null for an
                // empty reply, which loadMore treats like a failed load.
                if(this.response != null){
                    list = new Gson().fromJson(response,new TypeToken<List<NoticiaClass>>() {}.getType());
                }
            } catch (OutOfMemoryError ignored) {
            } catch (JsonParseException e) {
                list = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The scroll listener is installed only here, after the load, so no thumbnail fetch
            // starts before list holds the reply.
            listView.setOnScrollListener(new LazyListLoader() {
                @Override
                public void loadMore(AbsListView view) {
                    if(list != null){
                        task2 = new FetchItemsTask();
                        // task2 is created on every call but run only while posts remain; once all
                        // of them are shown, the footer spinner is hidden.
                        if(adapter.getCount() < list.size()){
                            //Carrega o próximo item da lista
                            task2.execute();
                        }else{
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        // A failed load also hides the spinner, and the toast appears only when
                        // the network is down.
                        progressBar.setVisibility(View.GONE);
                        if(!Utils.isNetworkAvailable(activity)){
                            Toast.makeText(activity, R.string.connection,Toast.LENGTH_LONG).show();
                        }
                    }
                }

            });
        }
    }



}
