/*
 * Shows one category as a paged list. onActivityCreated reads the "id" argument and starts
 * MyAsyncTask, which fetches the category JSON and parses it into CategoryMobile. That task
 * flattens companies, offers, used items and subcategories into indexList, putting a "title"
 * header row before each group that is present. Its onPostExecute sets the action bar title and
 * installs a LazyListLoader. Each loadMore starts a FetchItemsTask, which loads thumbnails for the
 * next slice of indexList and appends it to the adapter. Row clicks dispatch on the row's tag.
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
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.adapter.AdapterCategoria;
import br.com.teldevio.activity.store.OfferActivity;
import br.com.teldevio.activity.store.StoreActivity;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.privemex.activity.LazyListLoader;
import br.com.privemex.activity.classes.Index;
import br.com.privemex.store.delivery.classes.Order;
import br.com.privemex.store.loja.classes.CategoryMobile;
import br.com.privemex.store.loja.classes.Discount;
import br.com.privemex.store.loja.classes.InfoCompany;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.gson.JsonParseException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Category extends ListFragment {

    Activity activity;
    View view;
    /**
     * The adapter always holds a leading slice of indexList in the same order. So list position i
     * is indexList entry i, which both the click handler and FetchItemsTask depend on.
     */
    List<Index> indexList;
    AppController controller;
    SessionManager session;
    /**
     * Both are written on the background thread in doInBackground and read in onPostExecute.
     */
    String title, pagename;

    ActionBar actionBar;
    ListView listView;
    ProgressBar progressBar;
    AdapterCategoria adapter;
    /**
     * Holds the most recent paging task; each loadMore that needs more rows starts a new one.
     */
    FetchItemsTask task2;

    long categoryId = 0;

    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.categoria, container, false);

        listView = view.findViewById(android.R.id.list);

        // The footer spinner stays visible until loadMore finds nothing left to page in. It is not
        // selectable, so a tap on it reaches no row.
        progressBar = new ProgressBar(activity);
        // The footer is added before setAdapter, which older ListView versions require for footer
        // views.
        listView.addFooterView(progressBar, null, false);

        // The adapter starts empty. Only FetchItemsTask adds rows to it.
        adapter = new AdapterCategoria(activity);
        listView.setAdapter(adapter);

        session = new SessionManager(activity.getApplicationContext());

        // The cast assumes the application object is an AppController. It carries the selected
        // company id, the order and the server values set when a row is clicked.
        controller = (AppController) activity.getApplicationContext();

        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        actionBar = ((AppCompatActivity)activity).getSupportActionBar();

        // The list is rebuilt from scratch each time this runs, so a recreated view fetches again.
        indexList = new ArrayList<Index>();

        HashMap<String, String> hashMap = new HashMap<>();

        // Id category
        Bundle bundle = getArguments();
        // The arguments must hold "id" as a numeric string, or Long.valueOf throws. The same
        // string is sent as the request's "id" parameter.
        categoryId = Long.valueOf(bundle.getString("id"));
        hashMap.put("id", bundle.getString("id"));

        // Running

        task1 = new MyAsyncTask(hashMap);
        task1.execute();
    }

    /**
     * Kept so onDestroy can cancel the initial load.
     */
    MyAsyncTask task1;

    public void onDestroy() {
        super.onDestroy();

        // Only MyAsyncTask is cancelled, and only when the fragment is destroyed. A load still
        // running when the screen merely stops goes on, so its onPostExecute installs the scroll
        // listener for the user's return.
        if(task1 != null && task1.getStatus() == AsyncTask.Status.RUNNING) {
            task1.cancel(true);
        }

        if(task2 != null) {
            if (task2.getStatus() == AsyncTask.Status.RUNNING) {

            }
        }
    }

    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        HashMap<String, String> hashMap;
        public MyAsyncTask(HashMap<String, String> hashMap) {
            this.hashMap = hashMap;
        }

        /**
         * The raw JSON, read later on the UI thread by loadMore. An empty string means nothing was
         * loaded.
         */
        String response;

        protected Void doInBackground(Void... params) {

            try {

            String url = session.getWebsite() +"/mobile/category";

            // equals is called on the result, so it must not be null. Only a non-empty response is
            // parsed.
            response = ManageGuiaResponse.getResponse(activity, url, hashMap, "category", categoryId, CODE);

            if(!response.equals("")){

                // Converts
                CategoryMobile categoryMobile = new Gson().fromJson(response, new TypeToken<CategoryMobile>(){}.getType());

                if(categoryMobile != null){

                    // Header loaded anuncie
                    title = categoryMobile.getCategoria().getName();
                    pagename = categoryMobile.getCategoria().getPagename();

                    // Loaded anuncie
                    if(categoryMobile.getAnunciolist().size() > 0){

                        Index index = new Index();
                        index.tag = "title";
                        // Company and offer headers carry their counts. For example, three
                        // companies give the header title_company followed by " (3)" and then
                        // three "company" rows. The used-items and subcategory headers have no
                        // count.
                        index.title = activity.getResources().getString(R.string.title_company) + " (" + categoryMobile.getAnunciolist().size() + ")";
                        indexList.add(index);

                        for (int i = 0; i < categoryMobile.getAnunciolist().size(); i++) {

                            Index index2 = new Index();
                            index2.tag = "company";
                            // index is the position inside its own source list, not inside
                            // indexList.
                            index2.index = i;
                            index2.store = categoryMobile.getAnunciolist().get(i);

                            indexList.add(index2);
                        }
                    }

                    // Loaded discounts
                    if(categoryMobile.getDiscountlist().size() > 0){

                        Index index = new Index();
                        index.tag = "title";
                        index.title = activity.getResources().getString(R.string.title_offer) + " (" + categoryMobile.getDiscountlist().size() + ")";
                        indexList.add(index);

                        for (int i = 0; i < categoryMobile.getDiscountlist().size(); i++) {

                            Index index2 = new Index();
                            // Offers and used items both fill the discount field; only the tag
                            // tells them apart.
                            index2.tag = "oferta";
                            index2.index = i;
                            index2.discount = categoryMobile.getDiscountlist().get(i);

                            indexList.add(index2);
                        }
                    }

                    // Loaded usados
                    if(categoryMobile.getUsadoslist().size() > 0){

                        Index index = new Index();
                        index.tag = "title";
                        index.title = activity.getResources().getString(R.string.title_usados);
                        indexList.add(index);

                        for (int i = 0; i < categoryMobile.getUsadoslist().size(); i++) {

                            Index index2 = new Index();
                            index2.tag = "usados";
                            index2.index = i;
                            index2.discount = categoryMobile.getUsadoslist().get(i);

                            indexList.add(index2);
                        }
                    }

                    // Loaded category
                    if(categoryMobile.getSubcategorylist().size() > 0){

                        Index index = new Index();
                        index.tag = "title";
                        index.title = activity.getResources().getString(R.string.title_category);
                        indexList.add(index);

                        for (int i = 0; i < categoryMobile.getSubcategorylist().size(); i++) {

                            Index index2 = new Index();
                            index2.tag = "category";
                            index2.index = i;
                            index2.subcategory = categoryMobile.getSubcategorylist().get(i);

                            indexList.add(index2);
                        }
                    }

                    // Setting page name on the controller
                    controller.setPagename(categoryMobile.getCategoria().getPagename());
                }

            }
            } catch (OutOfMemoryError | JsonParseException e) {

            }
            // An OutOfMemoryError or a JSON parse error is swallowed. Rows already added stay in
            // indexList and onPostExecute still runs.
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground. A cancelled task gets onCancelled instead,
         * so no scroll listener is installed.
         */
        protected void onPostExecute(Void result) {

            // Header  ***********

            actionBar.setTitle(title);

            // Exect the list

            listView.setOnScrollListener(new LazyListLoader() {
                @Override
                public void loadMore(AbsListView view) {

                    // With no response, or with an empty indexList, paging stops. The connection
                    // toast appears only when the device is offline.
                    if (!response.isEmpty()) {

                        if (indexList.size() > 0) {

                            // Store
                            if (adapter.getCount() < indexList.size()) {
                                // The adapter is still shorter than indexList, so the next slice
                                // is fetched.
                                task2 = new FetchItemsTask();
                                task2.execute();
                            } else {
                                // Every row is already shown, so the footer spinner is hidden.
                                progressBar.setVisibility(View.GONE);
                            }

                        } else {
                            progressBar.setVisibility(View.GONE);
                            if (!Utils.isNetworkAvailable(activity)) {
                                Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                            }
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

    @Override
    public void onListItemClick(final ListView l, View v, final int position, long id) {

        // Itens Index ################################################################

        // Load company

        if (indexList.get(position).tag.equals("company")) {

            // Save on controller the id company
            if(controller.getId() != indexList.get(position).store.getId()){
                // Switching to a different company resets the order to a new Order. Reopening the
                // same company keeps its order.
                controller.setId(indexList.get(position).store.getId());
                controller.setOrder(new Order());
            }

            // The server values are updated on every click, whether or not the company changed.
            controller.setServer(indexList.get(position).store.getServer());
            controller.setServerurl(indexList.get(position).store.getServerurl());

            // Open StoreActivity
            Intent intent = new Intent(activity.getApplicationContext(), StoreActivity.class);
            // NEW_TASK is needed to start from the application context. CLEAR_TOP finishes
            // activities above an existing StoreActivity in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.getApplicationContext().startActivity(intent);

        // Load offers

        } else if (indexList.get(position).tag.equals("oferta") || indexList.get(position).tag.equals("usados")) {

            // Without an activity the fragment does not navigate; it detaches and re-attaches
            // itself.
            if (getActivity() != null) {

                Intent intent = new Intent(activity.getApplicationContext(), OfferActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Set server adress
                controller.setServer(indexList.get(position).discount.getServer());
                // The id extra is read from the clicked row's R.id.id TextView rather than from
                // indexList.
                controller.setServerurl(indexList.get(position).discount.getServerurl());

                // Set id company offer
                intent.putExtra("id", ((TextView) v.findViewById(R.id.id)).getText().toString());

                activity.getApplicationContext().startActivity(intent);

            } else {

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.detach(this);
                ft.attach(this).commit();
            }

        // Load the category *****************************************

        } else if (indexList.get(position).tag.equals("category")) {

            if (getActivity() != null) {

                // A new Category instance receives the subcategory id and loads its own data.
                // Adding it to the back stack lets Back return here.
                Bundle parameters = new Bundle();
                // pega o id da categoria
                parameters.putString("id", String.valueOf(indexList.get(position).subcategory.getId()));
                Fragment fragment = new Category();
                fragment.setArguments(parameters);

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).addToBackStack(null).commit();

            } else {

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.detach(this);
                ft.attach(this).commit();
            }
        }

    }

    /**
     * Takes the next slice of indexList after the adapter's current count, loads images for
     * company, offer and used rows, and appends the slice.
     */
    public class FetchItemsTask extends AsyncTask<Void,Void,List<Index>> {

        public FetchItemsTask() {
            super();
        }

        protected List<Index> doInBackground(Void... params) {

            List<Index> list = new ArrayList<>();

            int adapter_count = adapter.getCount();
            // The first page holds 5 rows (1 + 4) and each later call adds 1. Example: with 12
            // rows, an adapter count of 0 gives c = min(5, 12) = 5, so rows 0–4 load. Then a count
            // of 5 gives c = 6, so row 5 loads, and at count 11 the last row loads.
            int pageSize = 1;

            if(adapter_count == 0)
                pageSize = pageSize + 4;

            int c = Math.min(adapter_count + pageSize, indexList.size());

            for (int i = adapter_count; i < c; i++) {

                // ######################################################

                // Company
                if (indexList.get(i).tag.equals("company")) {

                    // The bitmap is stored on the model object, which is the same object the
                    // adapter row displays.
                    InfoCompany anuncio = indexList.get(i).store;

                    // An empty thumbnail name skips the download. getThumbnail must not be null.
                    if (anuncio.getThumbnail().equals("")) {
                        anuncio.setBitmap(null);
                    } else {

                        // When offline or when any download error occurs, the bitmap is set to
                        // null and the row is still added.
                        if (Utils.isNetworkAvailable(activity)) {

                            try {
                                // The path is serverurl/files/guia/<company id>/<thumbnail>.
                                anuncio.setBitmap(ConnectHttpURL.getImage(activity, anuncio.getServerurl() + "/files/guia/" + anuncio.getId() + "/" + anuncio.getThumbnail()));
                            } catch (Exception e) {
                                anuncio.setBitmap(null);
                            }
                        } else {
                            anuncio.setBitmap(null);
                        }
                    }

                // Offer | produto usado

                } else if (indexList.get(i).tag.equals("oferta") || indexList.get(i).tag.equals("usados")) {

                    Discount discount = indexList.get(i).discount;

                    if (discount.getThumbnail().equals("")) {
                        discount.setBitmap(null);
                    } else {

                        if (Utils.isNetworkAvailable(activity)) {

                            String url = "";

                            // Produto usado
                            if(discount.getAnnounce() == 0){
                                // Used products (announce 0) come from
                                // serverurl/files/usados/<thumbnail>. Store offers come from
                                // serverurl/files/guia/<announce>/<thumbnail>; for example,
                                // announce 42 and "a.jpg" give serverurl/files/guia/42/a.jpg.
                                url = discount.getServerurl() + "/files/usados/" + discount.getThumbnail();
                            }
                            // Store offer
                            else{
                                url = discount.getServerurl() + "/files/guia/" + discount.getAnnounce() + "/" + discount.getThumbnail();
                            }

                            try {
                                discount.setBitmap(ConnectHttpURL.getImage(activity, url));
                            } catch (Exception e) {
                                discount.setBitmap(null);
                            }
                        } else {
                            discount.setBitmap(null);
                        }
                    }
                }

                // Every row in the range is added, including headers and subcategories, which need
                // no image.
                list.add(indexList.get(i));
            }

            return list;
        }

        protected void onPostExecute(List<Index> result) {
            // Runs on the UI thread. It grows the adapter's leading slice, so the next loadMore
            // computes the following range.
            adapter.addAll(result);
        }
    }

    // ***** hash key ********************
    private static final String CODE = "YOUR_HASH_KEY";

}
