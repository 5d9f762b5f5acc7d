/*
 * Lists the store's discount offers with logos loaded lazily in small batches, along with the
 * shared cart button. Tapping an offer turns it into a MenuItem on the controller and opens
 * DeliveryActivity to choose a quantity. onCreateView sets up the list with a progress-bar footer
 * and an empty adapter. onActivityCreated attaches a LazyListLoader that starts FetchItemsTask
 * while the adapter holds fewer items than the discount list. Each task appends the next batch on
 * the main thread. onResume keeps the cart total label current.
 */
package br.com.teldevio.activity.store.loja;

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

import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.adapter.AdapterStore;
import br.com.teldevio.activity.store.DeliveryActivity;
import br.com.privemex.activity.LazyListLoader;
import br.com.privemex.store.delivery.classes.MenuItem;
import br.com.privemex.store.loja.classes.Discount;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class StoreTab extends ListFragment {

    AdapterStore adapter;
    Activity activity;
    FetchItemsTask task;
    ProgressBar progressBar;
    View view;
    ListView listView;
    SessionManager session;
    AppController controller;

    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.store, container, false);
        this.session = new SessionManager(this.activity.getApplicationContext());
        this.controller = (AppController) this.activity.getApplicationContext();
        // Without a store, listView, adapter and progressBar stay null; onActivityCreated checks
        // the same condition.
        if (this.controller.getStore() != null) {
            this.listView = (ListView) this.view.findViewById(android.R.id.list);
            this.progressBar = new ProgressBar(this.activity);
            this.listView.addFooterView(this.progressBar);
            this.adapter = new AdapterStore(this.activity, new ArrayList());
            this.listView.setAdapter(this.adapter);
        }
        if (this.controller.getOrder() != null) {
            // Reuses MenuTab's static helper, so this layout must also contain the total and cart
            // views.
            MenuTab.setCartbutton(this.activity, this.view, this.controller);
        }
        return this.view;
    }

    public void onResume() {
        super.onResume();
        if (this.controller.getOrder() != null) {
            ((TextView) this.view.findViewById(R.id.total)).setText(Utils.doubleToReal(String.valueOf(this.controller.getOrder().getTotal())));
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.controller.getStore() != null) {
            this.listView.setOnScrollListener(new LazyListLoader() {
                public void loadMore(AbsListView view) {
                    if (StoreTab.this.controller.getStore() != null) {
                        // Once every discount is in the adapter, the footer spinner is hidden
                        // instead of starting another task.
                        if (StoreTab.this.adapter.getCount() < StoreTab.this.controller.getStore().getDiscountlist().size()) {
                            StoreTab.this.task = new FetchItemsTask();
                            StoreTab.this.task.execute();
                        } else {
                            StoreTab.this.progressBar.setVisibility(View.GONE);
                        }
                    } else if (!Utils.isNetworkAvailable(StoreTab.this.activity)) {
                        Toast.makeText(StoreTab.this.activity, R.string.connection, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    public void onStop() {
        super.onStop();
        if (this.task != null && this.task.getStatus() == AsyncTask.Status.RUNNING) {
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        this.view = null;
    }

    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Tasks append discounts in index order starting from the adapter count, so a row's
        // position equals its index in the discount list.
        Discount aux = this.controller.getStore().getDiscountlist().get(position);
        MenuItem item = new MenuItem();
        item.setId(aux.getId());
        // Example: title "Pizza" with period "Fri" becomes "Pizza(Fri)"; an empty period leaves
        // just the title.
        if (aux.getPeriod().isEmpty()) {
            item.setName(aux.getTitle());
        } else {
            item.setName(aux.getTitle() + "(" + aux.getPeriod() + ")");
        }
        item.setPrice(aux.getPrice());
        // The subtotal starts equal to the unit price.
        item.setSubtotal(aux.getPrice());
        item.setMinprice(aux.getMinprice());
        item.setDescription(aux.getDescription());
        this.controller.setItem(item);
        Intent intent = new Intent(this.activity.getApplicationContext(), DeliveryActivity.class);
        intent.putExtra("service", "quantity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Started from the application context, which is why the NEW_TASK flag is set above.
        this.activity.getApplicationContext().startActivity(intent);
    }

    public class FetchItemsTask extends AsyncTask<Void, Void, List<Discount>> {
        protected List<Discount> doInBackground(Void... params) {
            List<Discount> itens = new ArrayList();
            try {
                int count = StoreTab.this.adapter.getCount();
                // The first load fetches 7 items, later loads one at a time
                int batch;
                if (count == 0) {
                    batch = 7;
                } else {
                    batch = 1;
                }
                // Example with 10 discounts: the first load takes indices 0 to 6. Later loads add
                // 7, 8 and 9 one at a time, and then loadMore hides the footer.
                int currentTotal = Math.min(count + batch, StoreTab.this.controller.getStore().getDiscountlist().size());
                for (int i = count; i < currentTotal; i++) {
                    // An empty logo name skips the request entirely. Otherwise the URL is the
                    // controller's server URL, then "/files/guia/", the announce value, "/" and
                    // the logo name.
                    if (StoreTab.this.controller.getStore().getDiscountlist().get(i).getLogoname().equals("")) {
                        StoreTab.this.controller.getStore().getDiscountlist().get(i).setBitmap(null);
                    } else {
                        try {
                            if (Utils.isNetworkAvailable(StoreTab.this.activity)) {
                                StoreTab.this.controller.getStore().getDiscountlist().get(i).setBitmap(
                                        ConnectHttpURL.getImage(
                                                StoreTab.this.activity,
                                                StoreTab.this.controller.getServerurl()
                                                        + "/files/guia/"
                                                        + StoreTab.this.controller.getStore().getDiscountlist().get(i).getAnnounce()
                                                        + "/"
                                                        + StoreTab.this.controller.getStore().getDiscountlist().get(i).getLogoname()
                                        )
                                );
                            } else {
                                StoreTab.this.controller.getStore().getDiscountlist().get(i).setBitmap(null);
                            }
                        } catch (Exception e) {
                            // A failed image keeps the discount in the batch with a null bitmap.
                            StoreTab.this.controller.getStore().getDiscountlist().get(i).setBitmap(null);
                        }
                    }
                    itens.add(StoreTab.this.controller.getStore().getDiscountlist().get(i));
                }
            } catch (Exception e) {
            }
            // If the outer try fails, the discounts collected so far are still returned.
            return itens;
        }

        protected void onPostExecute(List<Discount> result) {
            // Runs on the main thread and appends the controller's own Discount objects, so row
            // positions keep matching list indices.
            StoreTab.this.adapter.addAll(result);
        }
    }
}
