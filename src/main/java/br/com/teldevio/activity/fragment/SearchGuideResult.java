/*
 * Runs a search against the site's "/mobile/busca" endpoint with the "q" and "registro" arguments
 * and shows the result as a list that fills in by pages as the user scrolls. MyAsyncTask parses
 * the reply into indexList, a flat sequence of title rows, each followed by its "company",
 * "oferta" or "usados" rows, and only then installs the scroll listener. Each loadMore call starts
 * a FetchItemsTask that downloads images for the next ten rows of indexList and appends them to
 * the adapter, so the adapter holds the leading rows of indexList. Taps look the row up in
 * indexList by position and open the store or offer screen, writing the chosen server into the
 * shared AppController.
 */
package br.com.teldevio.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.adapter.AdapterCategoria;
import br.com.teldevio.activity.store.OfferActivity;
import br.com.teldevio.activity.store.StoreActivity;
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

public class SearchGuideResult extends ListFragment {

    Activity activity;
    AppController controller;
    SessionManager session;
    AdapterCategoria adapter;
    MyAsyncTask task1;
    FetchItemsTask task2;
    View view;
    ListView listView;
    /**
     * Holds every row of the search reply in display order. The adapter receives rows from its
     * front, so a list position is also an index here. It is replaced with a fresh list before
     * each search starts.
     */
    List<Index> indexList = new ArrayList<>();
    ProgressBar progressBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the Context and resources that the views, the tasks and the click handler need.
        // onCreateView uses it, so it must be set here first.
        this.activity=getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.busca, container, false);
        listView = view.findViewById(android.R.id.list);
        progressBar = new ProgressBar(activity);
        // The progress bar sits in the list footer so it shows below the loaded rows; it is hidden
        // once no more rows remain. It is not selectable, so a tap on it reaches no row.
        listView.addFooterView(progressBar, null, false);
        adapter = new AdapterCategoria(activity);
        listView.setAdapter(adapter);

        session=new SessionManager(activity.getApplicationContext());
        // The application object is cast to AppController. This fragment writes the selected store
        // id, the order, the server and the page name into it for later screens.
        controller = (AppController) activity.getApplicationContext();
        ((AppCompatActivity)activity).getSupportActionBar().setTitle("Pesquisa");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Emptied before a new search so that a recreated view does not keep rows from an earlier
        // reply.
        indexList = new ArrayList<>();
        Bundle bundle = getArguments();
        // Without arguments no search runs and no scroll listener is installed, so the list stays
        // empty.
        if (bundle != null) {
            HashMap<String, String> parametros = new HashMap<>();
            parametros.put("q", bundle.getString("q"));
            parametros.put("registro", bundle.getString("registro"));

            this.task1 = new MyAsyncTask(parametros);
            task1.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the search request is cancelled here, and only when the fragment is destroyed, so a
        // search still running when the screen merely stops shows its results on return.
        if(this.task1 !=null && this.task1.getStatus() == AsyncTask.Status.RUNNING)
            this.task1.cancel(true);
        if(this.task2 !=null && this.task2.getStatus() == AsyncTask.Status.RUNNING) {
            // the page loader is left to finish
        }
    }

    @Override
    public void onListItemClick( ListView l,  View v, int position, long id) {
        // List positions match indexList because the adapter holds its leading rows and the
        // progress bar is a footer after them. Title rows match neither branch, so tapping them
        // does nothing.
        if(indexList.get(position).tag.equals("company")) {
            // Choosing a store other than the one in the controller replaces the order with a new
            // Order. Tapping the same store again keeps the current order.
            if (controller.getId() != indexList.get(position).store.getId()) {
                controller.setId(indexList.get(position).store.getId());
                controller.setOrder(new Order());
            }
            controller.setServer(indexList.get(position).store.getServer());
            controller.setServerurl(indexList.get(position).store.getServerurl());
            Intent intent = new Intent(activity.getApplicationContext(), StoreActivity.class);
            // The activity is started from the application context, which needs
            // FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP closes any activities above an existing
            // StoreActivity instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.getApplicationContext().startActivity(intent);
        }
        else if(indexList.get(position).tag.equals("oferta") || indexList.get(position).tag.equals("usados")) {
            Intent intent = new Intent(activity, OfferActivity.class);
            controller.setServer(indexList.get(position).discount.getServer());
            controller.setServerurl(indexList.get(position).discount.getServerurl());
            // The offer id is read from the tapped row's R.id.id text view rather than from the
            // discount object in indexList.
            intent.putExtra("id",((TextView)v.findViewById(R.id.id)).getText().toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Posts the search and turns the reply into indexList rows on a background thread. Its
     * response field is read later by the scroll listener installed in onPostExecute.
     */
    private class MyAsyncTask extends AsyncTask<Void,Void,Void> {
        HashMap<String,String> parameters;
        /**
         * Stays empty when no reply arrives. The scroll listener uses that to tell a failed
         * request apart from a reply that has rows.
         */
        String response="";

        public MyAsyncTask(HashMap<String, String> parametros) {
            this.parameters = parametros;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String url = session.getWebsite()+"/mobile/busca";
                this.response =ConnectHttpURL.postRequest(activity,url,this.parameters, "YOUR_TOKEN_KEY");
                // Each non-empty list adds one title row and then one row per element, and index
                // records the element's position within its own list. Example: 2 stores, no offers
                // and 1 usados entry give [title, company 0, company 1, title, usados 0], which is
                // five rows.
                if(!response.isEmpty()) {
                    CategoryMobile categoryMobile = new Gson().fromJson(this.response, new TypeToken<CategoryMobile>(){}.getType());
                    if(categoryMobile !=null){
                        if(categoryMobile.getAnunciolist().size() >0) {
                            Index title = new Index();
                            title.tag = "title";
                            title.title = activity.getResources().getString(R.string.title_company);
                            indexList.add(title);
                            for (int i=0;i < categoryMobile.getAnunciolist().size(); i++) {
                                Index index = new Index();
                                index.tag = "company";
                                index.index = i;
                                index.store = categoryMobile.getAnunciolist().get(i);
                                indexList.add(index);
                            }
                        }
                        if(categoryMobile.getDiscountlist().size() >0) {
                            Index title = new Index();
                            title.tag = "title";
                            title.title = activity.getResources().getString(R.string.title_offer);
                            indexList.add(title);
                            for (int i=0;i < categoryMobile.getDiscountlist().size(); i++) {
                                Index index = new Index();
                                index.tag = "oferta";
                                index.index = i;
                                index.discount = categoryMobile.getDiscountlist().get(i);
                                indexList.add(index);
                            }
                        }
                        if(categoryMobile.getUsadoslist().size() >0) {
                            Index title = new Index();
                            title.tag = "title";
                            title.title = activity.getResources().getString(R.string.title_usados);
                            indexList.add(title);
                            for (int i=0;i < categoryMobile.getUsadoslist().size(); i++) {
                                Index index = new Index();
                                index.tag = "usados";
                                index.index = i;
                                index.discount = categoryMobile.getUsadoslist().get(i);
                                indexList.add(index);
                            }
                        }
                    }
                    // A reply that parses to nothing, or has no category, sets no page name.
                    if (categoryMobile != null && categoryMobile.getCategoria() != null)
                        controller.setPagename(categoryMobile.getCategoria().getPagename());
                }

            }catch (OutOfMemoryError | JsonParseException e){

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

                // The listener is installed only after doInBackground has returned, so loadMore
                // always sees the finished indexList.
                listView.setOnScrollListener(new LazyListLoader() {
                    @Override
                    public void loadMore(AbsListView view) {
                        // There are three outcomes. If rows remain unshown, a page fetch starts.
                        // If all rows are shown, the footer is hidden. If there is no reply or no
                        // rows, the footer is hidden and, when the device is offline, a toast
                        // explains it.
                        if(!response.isEmpty()){
                            if(indexList.size()>0){
                                // Example: with 25 rows, successive pages bring the adapter to 10,
                                // 20 and then 25 rows. At 25 the count equals the size, and the
                                // next call hides the footer.
                                if (adapter.getCount()<indexList.size()) {
                                    task2 = new FetchItemsTask();
                                    task2.execute();
                                }
                                else
                                    progressBar.setVisibility(View.GONE);
                            }else{
                                progressBar.setVisibility(View.GONE);
                                if(!Utils.isNetworkAvailable(activity))
                                    Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                            }
                        }else{
                            progressBar.setVisibility(View.GONE);
                            if(!Utils.isNetworkAvailable(activity))
                                Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                        }
                    }
                });
        }
    }

    /**
     * Downloads images for the next page of indexList off the main thread. It hands those rows to
     * the adapter in onPostExecute.
     */
    public  class FetchItemsTask extends AsyncTask<Void,Void,List<Index>> {
        @Override
        protected List<Index> doInBackground(Void... params) {

            final int count = adapter.getCount();
            // A page is at most ten rows. It starts at the adapter's current count and is cut off
            // at the end of indexList.
            final int max =Math.min(count + 10,  indexList.size());
            List<Index> items = new ArrayList<>();
            for (int i = count; i < max; ++i) {
                // Each bitmap is set on the store or discount object that the row itself holds, so
                // the image travels with the row added to the adapter. Title rows pass through
                // without an image.
                if(indexList.get(i).tag.equals("company")){
                    InfoCompany infoCompany = indexList.get(i).store;
                    // An empty thumbnail name, no network or any download exception each leave the
                    // bitmap null. No single image can fail the page.
                    if(infoCompany.getThumbnail().equals(""))
                        infoCompany.setBitmap(null);
                    else{
                        if(Utils.isNetworkAvailable(activity)) {
                            try {
                                // Store images come from the store's own server URL. Discount
                                // images, below, come from the session's website.
                                String url = infoCompany.getServerurl()+"/files/guia/"+infoCompany.getId()+"/"+infoCompany.getThumbnail();
                                Bitmap mIcon = ConnectHttpURL.getImage(activity,url);
                                infoCompany.setBitmap(mIcon);
                            } catch (Exception e) {
                                infoCompany.setBitmap(null);
                            }
                        }else{
                            infoCompany.setBitmap(null);
                        }
                    }
                }else if(indexList.get(i).tag.equals("oferta") || indexList.get(i).tag.equals("usados")) {
                    Discount discount= indexList.get(i).discount;
                    if(discount.getLogoname().equals(""))
                        discount.setBitmap(null);
                    else{
                        if(Utils.isNetworkAvailable(activity)) {
                            String url ="";
                            // An announce of 0 selects the path "/files/usados/<logoname>". Any
                            // other value selects "/files/guia/<announce>/<logoname>".
                            if(discount.getAnnounce() ==0)
                                url =session.getWebsite()+"/files/usados/"+ discount.getLogoname();
                            else
                                url = session.getWebsite()+"/files/guia/" + discount.getAnnounce()+"/" + discount.getLogoname();
                            try {
                                Bitmap mIcon = ConnectHttpURL.getImage(activity,url);
                                discount.setBitmap(mIcon);
                            } catch (Exception e) {
                                discount.setBitmap(null);
                            }
                        }else{
                            discount.setBitmap(null);
                        }
                    }
                }
                items.add(indexList.get(i));
            }
            return items;
        }

        @Override
        protected void onPostExecute(List<Index> items) {
            // Runs on the main thread, which is the only place this fragment adds rows to the
            // adapter.
            adapter.addAll(items);
        }

    }
}
