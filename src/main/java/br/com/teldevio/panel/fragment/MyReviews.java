/*
 * Lists the reviews the signed-in user has written and loads their images one row at a time. After
 * the activity exists, MyAsyncTask sends the login to the site's /mobile/panel/reviews path, and
 * Gson parses the reply into list. Its onPostExecute then installs a LazyListLoader on the
 * ListView. Each loadMore call runs a FetchItemsTask for the next review not yet shown, fetching
 * its image and appending it to adapter, so adapter's count is where loading resumes. Tapping a
 * row opens editReview for that review's id.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.adapter.AdapterMyPost;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.privemex.activity.LazyListLoader;
import br.com.privemex.store.loja.classes.NoticiaClass;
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

public class MyReviews extends ListFragment {

    SessionManager session;
    View view;
    ListView listView;
    AppController controller;
    FetchItemsTask task2;
    MyAsyncTask task1;
    Activity activity;
    /**
     * All reviews from the last load, or null after a reply that was not a review list; only its
     * first adapter.getCount() entries are on screen.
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
        this.view = inflater.inflate(R.layout.my_reviews, container, false);
        this.session = new SessionManager(this.activity.getApplicationContext());
        this.controller = (AppController) this.activity.getApplicationContext();
        this.listView = view.findViewById(android.R.id.list);

        // The footer spinner goes in before setAdapter, as older Android versions require, and
        // stays until loadMore hides it.
        this.progressBar = new ProgressBar(activity);
        this.listView.addFooterView(progressBar);

        // Starts empty and is filled only by FetchItemsTask, one review per run.
        this.adapter = new AdapterMyPost(activity, new ArrayList<NoticiaClass>());
        listView.setAdapter(adapter);

        ((AppCompatActivity) activity).getSupportActionBar().setTitle(R.string.action_reviews);

        return this.view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh list for each load, so a rebuilt view does not use reviews from an earlier load.
        this.list = new ArrayList<>();
        HashMap<String, String> parameters = new HashMap<>();
        this.loginId = this.session.getLogin();
        parameters.put("login", String.valueOf(this.loginId));
        this.task1 = new MyAsyncTask(parameters);
        this.task1.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fetch runs on while the screen is away, so the list loads when it returns.
        if(task1 != null && task1.getStatus() == AsyncTask.Status.RUNNING){
            // Cancelling skips onPostExecute, so a destroyed view never gets the scroll listener.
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
            Fragment fragment = new editReview();
            fragment.setArguments(b);
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment, fragment).addToBackStack(null).commit();
        } else {
            FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
            fragTransaction.detach(this).attach(this).commit();
        }
    }

    /**
     * Appends one more review: the index and image fetch run in the background, and adapter.addAll
     * runs on the UI thread.
     */
    public class FetchItemsTask extends AsyncTask<Void,Void,List<NoticiaClass>> {

        @Override
        protected List<NoticiaClass> doInBackground(Void... voids) {
            List<NoticiaClass> listbitmap = new ArrayList<>();
            int i = adapter.getCount();
            // With 5 rows shown and 8 reviews, i is 5 and end is 6, so only review 5 loads; with 8
            // of 8 shown, nothing is added.
            int end = Math.min(i + 1, list.size());
            for (; i < end; i++){
                if(list.get(i).getThumbnail().equals("")){
                    list.get(i).setBitmap(null);
                } else if(Utils.isNetworkAvailable(activity)){
                    try {
                        // The image path joins the site, /files/guia/, the review's company id and
                        // the thumbnail name; any failure leaves the bitmap null, and the row is
                        // still added.
                        list.get(i).setBitmap(ConnectHttpURL.getImage(activity,
                                session.getWebsite()+"/files/guia/"+
                                        list.get(i).getCompanyid()+
                                        "/" + list.get(i).getThumbnail()));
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
            // On out-of-memory, list keeps its earlier value; a null result from Gson, or a reply
            // that is not a list of reviews, leaves list null, which loadMore handles.
            try {
                String url = session.getWebsite()+"/mobile/panel/reviews";
                this.response = ManageGuiaResponse.getResponse(activity, url, parameters,
                        "review", session.getLogin(), session.getAuthenticationtoken());
                // A null reply keeps the empty list set in onActivityCreated.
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
            // The listener is set only after the load, so image fetches always read the parsed
            // list.
            listView.setOnScrollListener(new LazyListLoader() {
                @Override
                public void loadMore(AbsListView view) {
                    if(list != null){
                        task2 = new FetchItemsTask();
                        // A new task2 is made on every call but started only while reviews remain;
                        // otherwise the spinner is hidden.
                        if(adapter.getCount() < list.size()){
                            //Carrega o próximo item da lista
                            task2.execute();
                        }else{
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        // After a failed load the spinner is hidden, and a toast appears only when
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
