/*
 * Shows the store's menu as an expandable list and a cart button that carries the current order
 * total. onCreateView inflates the layout, caches the controller and session, and wires the cart
 * button when an order exists. onActivityCreated then starts MyAsyncTask; its background step is
 * empty, so its onPostExecute builds and fills the list on the main thread. onResume refreshes the
 * total, and onDestroyView cancels a running task and drops the view. setCartbutton is static, and
 * StoreTab calls it for its own cart button.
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
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.store.DeliveryActivity;
import br.com.teldevio.activity.store.StoreActivity;
import br.com.teldevio.activity.store.delivery.adapter.AdapterCardapio;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import java.lang.ref.WeakReference;

public class MenuTab extends Fragment {

    Activity activity;
    MyAsyncTask task;
    View view;
    AppController controller;
    SessionManager session;

    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.cardapio, container, false);
        this.controller = (AppController) this.activity.getApplicationContext();
        this.session = new SessionManager(this.activity.getApplicationContext());
        if (this.controller.getOrder() != null) {
            setCartbutton(this.activity, this.view, this.controller);
        }
        return this.view;
    }

    /**
     * Callers must check that controller.getOrder() is non-null first. The total label is
     * formatted through Utils.doubleToReal. A click opens DeliveryActivity with service "resume"
     * only when the subtotal is above zero; a subtotal of 0.0 shows the empty-cart toast.
     */
    public static void setCartbutton(final Context context, View view, final AppController controller) {
        ((TextView) view.findViewById(R.id.total)).setText(Utils.doubleToReal(String.valueOf(controller.getOrder().getTotal())));
        ((RelativeLayout) view.findViewById(R.id.cart)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (controller.getOrder().getSubtotal() > 0.0d) {
                    Intent intent = new Intent(context, DeliveryActivity.class);
                    intent.putExtra("service", "resume");
                    // NEW_TASK lets this start from whatever Context is passed in, including a
                    // non-Activity one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }
                Toast.makeText(context, context.getResources().getText(R.string.text_cart_empty), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must be a StoreActivity. This runs after onCreateView, so controller
        // is already set.
        this.task = new MyAsyncTask((StoreActivity) this.activity, this.controller);
        this.task.execute();
    }

    public void onDestroyView() {
        super.onDestroyView();
        // The load is cancelled with its view, not when the screen merely stops.
        if (this.task != null && this.task.getStatus() == AsyncTask.Status.RUNNING) {
            this.task.cancel(true);
        }
        this.view = null;
    }

    public void onResume() {
        super.onResume();
        // Re-reads the total on every resume, so changes made to the shared order while another
        // screen was in front appear here.
        if (this.controller.getOrder() != null) {
            ((TextView) this.view.findViewById(R.id.total)).setText(Utils.doubleToReal(String.valueOf(this.controller.getOrder().getTotal())));
        }
    }

    private static class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        WeakReference<StoreActivity> activityReference;
        StoreActivity activity;
        AppController controller;

        MyAsyncTask(StoreActivity storeActivity, AppController controller) {
            this.activityReference = new WeakReference(storeActivity);
            this.activity = this.activityReference.get();
            this.controller = controller;
        }

        /**
         * No background work. Returning null leads straight to onPostExecute on the main thread.
         */
        protected Void doInBackground(Void... voids) {
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (this.controller.getStore() != null) {
                AdapterCardapio adapterCardapio = new AdapterCardapio(this.activity);
                // The list is looked up in the whole activity, not in this fragment's view, so the
                // first view with that id in the activity is used.
                ExpandableListView listView = this.activity.findViewById(R.id.list);
                listView.setDividerHeight(2);
                listView.setGroupIndicator(null);
                listView.setClickable(true);
                adapterCardapio.setInflater((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE), this.activity);
                listView.setAdapter(adapterCardapio);
                if (this.controller.getStore().getCategorydeliverylist() != null) {
                    // Expands one group per category index. With 3 categories, groups 0, 1 and 2
                    // open, and nothing expands when the list is null.
                    for (int i = 0; i < this.controller.getStore().getCategorydeliverylist().size(); i++) {
                        listView.expandGroup(i);
                    }
                }
            }
        }
    }
}
