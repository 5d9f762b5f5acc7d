/*
 * Shows the shopping cart held in the shared AppController order as a table of rows, each with
 * minus and plus buttons, the item's quantity, a description and a price, followed by the order
 * subtotal. The quantity buttons and the clear action change that shared order in place and then
 * swap in a fresh Cart, so the whole table is rebuilt from the updated state. Finishing the order
 * first runs OpenTimeAsyncTask against the store's website. Its result decides whether to show a
 * closed-store message, ask for login, pick a delivery fee, or set up a counter pickup and go on
 * to Schedule or Checkout.
 */
package br.com.teldevio.activity.store.delivery.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.teldevio.R;
import br.com.teldevio.activity.store.DeliveryActivity;
import br.com.teldevio.panel.LoginActivity;
import br.com.privemex.store.delivery.classes.AdicionalDelivery;
import br.com.privemex.store.delivery.classes.ComplementoItem;
import br.com.privemex.store.delivery.classes.ComplementoList;
import br.com.privemex.store.delivery.classes.EntregaEnum;
import br.com.privemex.store.delivery.classes.MenuItem;
import br.com.privemex.store.delivery.classes.OpenTime;
import br.com.privemex.store.delivery.classes.Order;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The fragment keeps no cart data of its own: every render and every button reads the order from
 * the application-wide AppController, so changes made here are seen by the later checkout
 * fragments.
 */
public class Cart extends Fragment {

    View view;
    /**
     * Set in onAttach and used as the Context for every dynamically created view, dialog and
     * toast, and cast to DeliveryActivity or AppCompatActivity where those types are needed.
     */
    Activity activity;
    SessionManager session;
    FragmentManager fragmentManager;
    ScrollView scroll;
    /**
     * The application object cast to AppController; it owns the current store and order shared
     * across screens.
     */
    AppController controller;
    /**
     * Kept so onStop can cancel a still-running opening-hours request.
     */
    Cart.OpenTimeAsyncTask opentimeTask = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Captured here because onCreateView relies on it being set before it builds the session
        // and controller.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.cart, container, false);
        fragmentManager = getActivity().getSupportFragmentManager();
        // Session and controller both come from the application context, so they stay valid beyond
        // this fragment's view.
        session = new SessionManager(activity.getApplicationContext());
        controller = (AppController) activity.getApplicationContext();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView back = (TextView) view.findViewById(R.id.back);
        back.setPaintFlags(back.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        back.setOnClickListener(this.back);

        TextView clean = (TextView) view.findViewById(R.id.clean);
        clean.setPaintFlags(clean.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        clean.setOnClickListener(this.clean);

        TextView finalize = (TextView) view.findViewById(R.id.finish);
        // Checks run from outside in: a missing store, store listing or order silently does
        // nothing, while an empty cart, no network or a store that takes no online orders each
        // show a toast.
        finalize.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (controller.getStore() != null) {
                    if (controller.getStore().getAnuncio() != null) {
                        if (controller.getOrder() != null) {
                            // A subtotal of zero or less counts as an empty cart, even if the item
                            // list still holds entries.
                            if (controller.getOrder().getSubtotal() > 0) {
                                if (Utils.isNetworkAvailable(activity)) {
                                    if (controller.getStore().getAnuncio().getOnlineorder()) {
                                        HashMap<String, String> parameters = new HashMap<String, String>();
                                        parameters.put("id", String.valueOf(controller.getStore().getAnuncio().getId()));
                                        // The store listing id is the only request parameter; the
                                        // task itself shows progress and routes the user from its
                                        // result.
                                        opentimeTask = new OpenTimeAsyncTask((DeliveryActivity)activity, session, controller, parameters);
                                        opentimeTask.execute();
                                    } else {
                                        Toast.makeText(activity, getResources().getString(R.string.onlineorder), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(activity, R.string.text_cart_empty, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        });

        scroll = (ScrollView) view.findViewById(R.id.scroll);
        // The ScrollView takes focus in touch mode before its children, so it does not hand focus
        // to one of the dynamically added rows.
        scroll.setEnabled(false);
        scroll.setFocusableInTouchMode(true);
        scroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        // Without an order, the id, rows and subtotal are left as the layout defines them.
        if (controller.getOrder() != null) {
            ((TextView) view.findViewById(R.id.id)).setText(String.valueOf(controller.getOrder().getId()));
            TableLayout table = (TableLayout) view.findViewById(R.id.order);

            // One TableRow per item, in item-list order; the position stored in each button's tag
            // is this index.
            for (int i = 0; i < controller.getOrder().getItemlist().size(); i++) {
                TableRow row = new TableRow(activity);
                TableRow.LayoutParams rowLP = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

                row.setLayoutParams(rowLP);
                // Final copy of the loop index, needed because the anonymous label lookup below
                // cannot capture the changing loop variable.
                final int index;

                // One 40x40 pixel LayoutParams, centered and weighted, shared by the minus and
                // plus buttons of the row.
                LinearLayout.LayoutParams botonLP = new LinearLayout.LayoutParams(40, 40);
                botonLP.gravity = Gravity.CENTER;
                botonLP.weight = 1.0f;

                LinearLayout essencial = new LinearLayout(activity);
                essencial.setOrientation(LinearLayout.HORIZONTAL);
                essencial.setPadding(3, 3, 3, 3);

                Button menos = new Button(activity);
                // The position travels in the view tag and is read back on click, so the listener
                // uses the index of the row as it was built.
                menos.setTag(Integer.valueOf(i));
                menos.setText("-");
                menos.setLayoutParams(botonLP);
                menos.setPadding(0, 0, 0, 0);
                index = i;
                menos.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (controller.getOrder() != null) {
                            int quantity, position;
                            // The position is valid only because every change rebuilds the table;
                            // a stale row could point past the end of the list.
                            position = (Integer) v.getTag();
                            MenuItem item = controller.getOrder().getItemlist().get(position);
                            quantity = item.getQuantity() - 1;
                            // Going from 1 to 0 asks for confirmation first; answering no leaves
                            // the item and totals untouched.
                            if (quantity == 0) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                                dialog.setTitle(R.string.dialog_remove_item_title).setMessage(R.string.dialog_remove_item_message);
                                dialog.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Cart.removeItem((DeliveryActivity)activity, quantity, position, item, controller);
                                    }
                                });
                                dialog.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.create().show();
                            } else {
                                // Any other decrement is applied at once, with no dialog.
                                Cart.removeItem((DeliveryActivity)activity, quantity, position, item, controller);
                            }
                        }
                    }

                });

                essencial.addView(menos);

                TextView quantidade = new TextView(activity);
                quantidade.setText("" + controller.getOrder().getItemlist().get(i).getQuantity());
                quantidade.setTextColor(Color.BLACK);
                quantidade.setPadding(0, 5, 0, 0);
                essencial.addView(quantidade);

                Button mais = new Button(activity);
                mais.setTag(Integer.valueOf(i));
                mais.setText("+");
                mais.setLayoutParams(botonLP);
                mais.setPadding(0, 0, 0, 0);

                mais.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (controller.getOrder() != null) {
                            int quantity, position;
                            position = (Integer) v.getTag();
                            MenuItem item = controller.getOrder().getItemlist().get(position);
                            quantity = item.getQuantity() + 1;
                            // The item's subtotal acts as its unit price; for example a unit price
                            // of 10.00 at quantity 2 becomes quantity 3 and total 30.00.
                            double price = item.getSubtotal();
                            item.setQuantity(quantity);
                            item.setTotal(quantity * price);

                            // The order subtotal grows by exactly one unit price, and the total is
                            // recomputed as subtotal plus delivery tax.
                            controller.getOrder().setSubtotal(controller.getOrder().getSubtotal() + price);
                            controller.getOrder().setTotal(controller.getOrder().getSubtotal() + controller.getOrder().getTax());

                            // Replacing with a new Cart and then detaching and reattaching it
                            // forces its view to be created again from the updated order.
                            Cart fragment = new Cart();
                            fragmentManager.beginTransaction().replace(R.id.fragment, fragment).detach(fragment).attach(fragment).commit();
                        }
                    }

                });

                essencial.addView(mais);
                row.addView(essencial);

                TextView label = new TextView(activity);
                // Uses the captured index, so the label reflects this row's item at build time.
                label.setText(Cart.getDescription(index, controller));
                label.setPadding(3, 3, 3, 3);
                TableRow.LayoutParams headerLayoutParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.6f);
                row.addView(label, headerLayoutParams);

                TextView price = new TextView(activity);
                price.setGravity(Gravity.RIGHT);
                // Items flagged minprice show their total with a "from" prefix, since the price is
                // only a lower bound.
                if (controller.getOrder().getItemlist().get(i).getMinprice()) {
                    price.setText("A partir de " + Utils.doubleToReal(String.valueOf(controller.getOrder().getItemlist().get(i).getTotal())));
                } else {
                    price.setText("" + Utils.doubleToReal(String.valueOf(controller.getOrder().getItemlist().get(i).getTotal())));
                }
                price.setPadding(3, 3, 3, 3);
                row.addView(price);
                // Rows are inserted from index 1, so the table must already hold at least one
                // child, and each new row follows the previous one.
                table.addView(row, i + 1);
            }

            TextView subtotal = (TextView) view.findViewById(R.id.subtotal);
            subtotal.setGravity(Gravity.RIGHT);
            // The order-level minprice flag, kept up to date by removeItem, decides whether the
            // subtotal gets the same prefix.
            if (controller.getOrder().getMinprice()) {
                subtotal.setText("A partir de " + Utils.doubleToReal(String.valueOf(controller.getOrder().getSubtotal())));
            } else {
                subtotal.setText(Utils.doubleToReal(String.valueOf(controller.getOrder().getSubtotal())));
            }

        }

    }

    /**
     * Clearing swaps the controller's order for a new empty Order after confirmation; the negative
     * button only closes the dialog.
     */
    public View.OnClickListener clean = new View.OnClickListener() {
        public void onClick(View view) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(R.string.dialog_clean_order_title).setMessage(R.string.dialog_clean_order_message);
            dialog.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Every other screen that reads the controller sees the empty order from now
                    // on.
                    controller.setOrder(new Order());

                    Cart fragment = new Cart();
                    fragmentManager.beginTransaction().replace(R.id.fragment, fragment).detach(fragment).attach(fragment).commit();
                }
            });
            dialog.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            dialog.create().show();
        }
    };

    /**
     * Both this link and the back key in onResume close the hosting activity rather than popping a
     * fragment.
     */
    public View.OnClickListener back = new View.OnClickListener() {
        public void onClick(View view) {
            activity.finish();
        }
    };

    /**
     * Applies a new, lower quantity to the item at position and updates order totals; the caller
     * passes quantity as the current quantity minus one.
     */
    public static void removeItem(DeliveryActivity activity, int quantity, int position, MenuItem item, AppController controller) {
        // Same unit-price rule as the plus button: with unit price 10.00 and new quantity 1, the
        // item total becomes 10.00 and the order subtotal drops by 10.00.
        double price = item.getSubtotal();
        item.setQuantity(quantity);
        item.setTotal(quantity * price);

        // The order subtotal loses one unit price, and the total is recomputed from the new
        // subtotal plus tax.
        controller.getOrder().setSubtotal(controller.getOrder().getSubtotal() - price);
        controller.getOrder().setTotal(controller.getOrder().getSubtotal() + controller.getOrder().getTax());

        // At zero the item is removed by index, which shifts later items down; the rebuild below
        // renumbers the row tags.
        if (quantity == 0) {
            controller.getOrder().getItemlist().remove(position);
        }

        // The order minprice flag is recomputed by scanning the remaining items, so removing the
        // last flagged item clears it.
        boolean minprice = false;
        for (int i = 0; i < controller.getOrder().getItemlist().size(); i++) {
            if (controller.getOrder().getItemlist().get(i).getMinprice()) {
                minprice = true;
                break;
            }
        }
        controller.getOrder().setMinprice(minprice);

        // Uses the activity's fragment manager because this static method has no fragment
        // instance, and rebuilds the cart the same way as the buttons do.
        Cart fragment = new Cart();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).detach(fragment).attach(fragment).commit();
    }

    /**
     * Builds one line of text for the item at index from its name, option, subcategory, add-ons,
     * checked complements and note; these strings must be non-null. For example name Pizza, option
     * Grande, empty subcategory, add-on Bacon and note "sem cebola" gives "Pizza - Grande - Adc.:
     * Bacon . Obs.: sem cebola".
     */
    public static String getDescription(int index, AppController controller) {
        String label = controller.getOrder().getItemlist().get(index).getName();
        // Empty option and subcategory strings are skipped, so no stray separators appear.
        if (!controller.getOrder().getItemlist().get(index).getOpcao().isEmpty()) {
            label += (" - " + controller.getOrder().getItemlist().get(index).getOpcao());
        }

        if (!controller.getOrder().getItemlist().get(index).getSubcategory().isEmpty()) {
            label += (" - " + controller.getOrder().getItemlist().get(index).getSubcategory());
        }

        if (controller.getOrder().getItemlist().get(index).getAdicionallist().size() > 0) {
            label += " - Adc.:";
            for (int j = 0; j < controller.getOrder().getItemlist().get(index).getAdicionallist().size(); j++) {
                label += (" " + controller.getOrder().getItemlist().get(index).getAdicionallist().get(j).getName());
            }
        }

        // Complementos
        boolean showComplement = true;
        // Walks every complement group and adds only checked entries; the " - Compl.:" heading is
        // written once, before the first checked entry, and is left out when none is checked.
        for (int j = 0; j < controller.getOrder().getItemlist().get(index).getComplementolistlist().size(); j++) {
            for (int k = 0; k < controller.getOrder().getItemlist().get(index).getComplementolistlist().get(j).getList().size(); k++) {
                if (controller.getOrder().getItemlist().get(index).getComplementolistlist().get(j).getList().get(k).getChecked()) {
                    if (showComplement) {
                        label +=  " - Compl.:";
                        showComplement = false;
                    }
                    label +=  (" " + controller.getOrder().getItemlist().get(index).getComplementolistlist().get(j).getList().get(k).getName());
                }
            }
        }

        // Obs
        if (!controller.getOrder().getItemlist().get(index).getObs().isEmpty()) {
            label += (" . Obs.: " + controller.getOrder().getItemlist().get(index).getObs());
        }

        return label;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling with interruption stops a pending request when the fragment stops; a
        // cancelled AsyncTask does not run onPostExecute, so no navigation happens afterwards.
        if (opentimeTask != null && opentimeTask.getStatus() == AsyncTask.Status.RUNNING) {
            opentimeTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity)activity).getSupportActionBar().setTitle("Carrinho");

        // The root view must be focusable and focused to receive the key events handled below.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only the key release is handled, and it finishes the activity; every other key
                // event returns false so normal handling continues.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ){
                    activity.finish();
                    return true;
                }
                return false;
            }
        } );
    }

    /**
     * Static nested class, so it holds no implicit reference to the fragment; it works only
     * through the activity, session and controller passed in.
     */
    private static class OpenTimeAsyncTask extends AsyncTask<Void, Void, Void> {

        WeakReference<DeliveryActivity> weakReference;
        DeliveryActivity activity;
        AppController controller;
        SessionManager session;
        HashMap<String, String> parameters;
        ProgressDialog pDialog;
        String response = "";
        OpenTime opentime = null;

        public OpenTimeAsyncTask(DeliveryActivity activity, SessionManager session, AppController controller, HashMap<String, String> parameters) {
            weakReference = new WeakReference<>(activity);
            // The activity is taken from the weak reference once and then held directly for the
            // life of the task.
            this.activity = weakReference.get();
            this.parameters = parameters;
            this.controller = controller;
            this.session = session;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Por favor, espere...");
            // The dialog can be dismissed by the user, but the request keeps running and
            // onPostExecute still acts on its result.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                // The endpoint is built from the session's website base, and the parameters map
                // carrying the store id is sent with the request.
                String urlBuilder = session.getWebsite()
                        + "/mobile/delivery/"
                        + "opentime";

                String webkey = "YOUR_WEB_KEY";

                // Mandando parametros via GET
                response = ConnectHttpURL.getRequest(activity, urlBuilder, parameters, webkey);
                // The reply is parsed only when it is not empty. An empty reply or one that is not
                // an OpenTime leaves opentime null, and onPostExecute then only shows the
                // connection message if the network is down.
                if (response != ""){
                    opentime = new Gson().fromJson(response, new TypeToken<OpenTime>() {}.getType());
                }

            } catch (OutOfMemoryError | JsonParseException e) {
                // A reply too large to parse or not valid JSON leaves opentime null, which
                // onPostExecute treats like no reply.
                opentime = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Checked before dismissing because the user may already have closed the cancelable
            // dialog.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // Each null case below, whether missing opening hours, store or listing, ends with a
            // connection toast only when the network is down and otherwise does nothing.
            if (opentime != null) {
                // Se a resposta trouxe o horário de funcionamento
                if (controller.getStore() != null) {
                    if (controller.getStore().getAnuncio() != null) {
                        // Se um anuncio foi carregado
                        if (!controller.getStore().getAnuncio().getSchedule() && !opentime.getOpened()) {
                            // Loja sem agendamento e fechada: mostrar a mensagem de funcionamento
                            Toast.makeText(activity, opentime.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            // Senão, seguir com o pedido
                            double minimum = controller.getStore().getAnuncio().getMinimum();
                            // The minimum is compared with the subtotal, not the total, so the
                            // delivery fee does not count toward it.
                            if (controller.getOrder().getSubtotal() >= minimum) {
                                // Se cliente não estiver logado
                                if (session.getLogin() == 0) {
                                    // Chamar login
                                    Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                                    // The "checkout" service extra is passed to LoginActivity.
                                    intent.putExtra("service", "checkout");
                                    // NEW_TASK is required because the login screen is started
                                    // from the application context, not from an activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.getApplicationContext().startActivity(intent);
                                } else {
                                    // Cliente logado
                                    if (controller.getStore().getAnuncio().getDelivery()) {
                                        // Escolher a taxa de entrega, caso seja DELIVERY
                                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new DeliveryTax()).addToBackStack(null).commit();
                                    } else {
                                        // Caso seja BALCAO
                                        controller.getOrder().setEntrega(EntregaEnum.BALCAO);
                                        // Counter pickup: the address becomes the BALCAO label and
                                        // no delivery tax applies, so the total equals the
                                        // subtotal.
                                        controller.getOrder().setAddress(EntregaEnum.BALCAO.getLabel());
                                        controller.getOrder().setTax(0);
                                        // Recomputed after setting tax to 0 so a fee left from an
                                        // earlier delivery choice does not remain in the total.
                                        controller.getOrder().setTotal(controller.getOrder().getSubtotal() + controller.getOrder().getTax());
                                        controller.getOrder().setChange("");
                                        controller.getOrder().setWhendelivery("");
                                        // Payment defaults to the in-cash text, and change and
                                        // delivery time are cleared for pickup.
                                        controller.getOrder().setPayment(activity.getResources().getString(R.string.text_incash));
                                        // A store that schedules pickups asks for it before checkout.
                                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment, controller.getStore().getAnuncio().getSchedule() ? new Schedule() : new Checkout()).addToBackStack(null).commit();
                                    }
                                }
                            } else {
                                // For example with a minimum of 20.00 and a subtotal of 15.00,
                                // this toast shows the minimum-order text followed by the
                                // formatted minimum.
                                Toast.makeText(activity, activity.getResources().getText(R.string.text_checkout_min_order) + " " + Utils.doubleToReal(String.valueOf(minimum)), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // The listing being missing is reported only as a connection problem, and
                        // only when the network is actually down.
                        if (!Utils.isNetworkAvailable(activity)) {
                            Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (!Utils.isNetworkAvailable(activity)) {
                        Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Reached when the reply was empty or unparsable; with the network available the
                // tap ends silently.
                if (!Utils.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                }
            }
        }

    }

}
