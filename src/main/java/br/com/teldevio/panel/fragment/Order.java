/*
 * Shows one delivery order and keeps its status label current. After the activity is created it
 * fetches the full order for the id in its arguments on a background task, then fills the layout's
 * fields and item table. Every two minutes it asks the same endpoint for the status text alone, as
 * long as an Order is the visible fragment in the R.id.fragment container. The fragment fields
 * activity, session, view and pedido are shared by the lifecycle methods, both tasks and the
 * refresh runnable. onAttach must set activity before onCreateView, and onCreateView must build
 * the view before the tasks write into it. While the order is "Processando", a contact button
 * opens a WhatsApp chat with a summary built by getMessage.
 */
package br.com.teldevio.panel.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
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
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.teldevio.panel.PanelActivity;
import br.com.privemex.store.delivery.classes.EntregaEnum;
import br.com.privemex.store.delivery.classes.StatusDelivery;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Order extends Fragment {

    View view;
    AppController controller;
    ScrollView scroll;
    SessionManager session;
    Activity activity;
    /**
     * Order id string from the arguments, kept so each refresh sends the same id that the first
     * load used.
     */
    String pedido;
    /**
     * Kept only so onDestroy can cancel it if it is still running.
     */
    OrderAsyncTask orderTask;
    /**
     * Replaced by a new instance on every refresh tick, so onDestroy can only cancel the latest
     * one.
     */
    StatusAsyncTask statusTask;
    /**
     * Built with the no-argument constructor, so callbacks run on the looper of the thread that
     * creates the fragment. The runnable, onStart and onStop all share this one handler, which is
     * what lets removeCallbacks find the posted runnable.
     */
    Handler handler = new Handler();
    Runnable runnable;
    /**
     * Refresh interval in milliseconds for postDelayed: 120000 ms is two minutes.
     */
    long DELAY = 120000;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached here because onCreateView and both tasks use it for the session, dialogs, toasts
        // and resources.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Inflated without attaching; this same view is later handed to each StatusAsyncTask,
        // which looks up R.id.status in it.
        view = inflater.inflate(R.layout.pedido, container, false);
        session = new SessionManager(activity.getApplicationContext());
        // The application object must be an AppController, or this cast throws ClassCastException.
        controller = (AppController)activity.getApplicationContext();

        ((AppCompatActivity) activity).getSupportActionBar().setTitle("Pedido");

        // R.id.status is this Button. The tasks later set its text through a TextView cast, which
        // works because Button extends TextView. A tap opens a dialog built from the status_dialog
        // layout; no order data is passed to it.
        Button button = (Button)view.findViewById(R.id.status);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setView(R.layout.status_dialog);
                dialog.setTitle("Status do Pedido");
                dialog.create().show();
            }
        });

        scroll = (ScrollView)view.findViewById(R.id.scroll);
        // Disabled but focusable in touch mode. With FOCUS_BEFORE_DESCENDANTS the ScrollView
        // itself is offered focus before any of its children.
        scroll.setEnabled(false);
        scroll.setFocusableInTouchMode(true);
        scroll.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);

        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = this.getArguments();
        // Without arguments nothing is loaded and no refresh is scheduled, so runnable stays null
        // and onStart does nothing.
        if (bundle != null) {
            HashMap<String, String> map = new HashMap<>();
            pedido = bundle.getString("id");
            // The id must be a decimal string: "123" gives 123, while null or other text makes
            // Long.valueOf throw NumberFormatException.
            long id = Long.valueOf(bundle.getString("id"));
            map.put("id", pedido);
            map.put("login", String.valueOf(session.getLogin()));
            orderTask = new OrderAsyncTask(id, map);
            orderTask.execute();

            // Refreshes the order status periodically while this fragment stays visible
            runnable = new Runnable() {
                public void run() {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", pedido);
                    // Same id and login as the first load, plus announce set to "0".
                    // StatusAsyncTask reads only success and text from the reply.
                    map.put("announce", String.valueOf(0));
                    map.put("login", String.valueOf(session.getLogin()));

                    // A new task is built on every tick because an AsyncTask instance can execute
                    // only once. The view and session are passed in because the static task class
                    // cannot reach the fragment's fields.
                    statusTask = new StatusAsyncTask((PanelActivity) activity, view, session, map);
                    statusTask.execute();

                    // The request above starts before this check. So a tick that finds another
                    // fragment in the container still sends one request, and only the following
                    // ticks stop.
                    FragmentManager fragmentManager = getFragmentManager();
                    Fragment currentFragment = fragmentManager.findFragmentById(R.id.fragment);
                    if (currentFragment == null) {
                        handler.removeCallbacks(runnable);
                    } else {
                        if (currentFragment instanceof Order) {
                            if (currentFragment.isVisible()) {
                                // Reposting this same runnable forms a chain: one request per
                                // DELAY for as long as an Order is current and visible.
                                handler.postDelayed(this, DELAY);
                            } else {
                                handler.removeCallbacks(runnable);
                            }
                        } else {
                            handler.removeCallbacks(runnable);
                        }
                    }
                }
            };
            // The first refresh comes a full DELAY after creation, since the full order request
            // above already brings the current status.
            handler.postDelayed(runnable, DELAY);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The refresh chain that onStop ends starts again, a full DELAY later, when the fragment
        // comes back. The callback posted by onActivityCreated is removed first, so only one
        // refresh is ever pending.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, DELAY);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the pending callback here ends the refresh chain while the fragment is
        // stopped; onStart posts it again.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tasks run on while the fragment is only stopped, so the order still fills in.
        if(statusTask != null){
            if(statusTask.getStatus() == AsyncTask.Status.RUNNING){
                // cancel(true) may interrupt the request thread. A cancelled AsyncTask calls
                // onCancelled instead of onPostExecute, so the views are not touched after destroy.
                statusTask.cancel(true);
            }
        }
        if(orderTask != null){
            if(orderTask.getStatus() == AsyncTask.Status.RUNNING){
                // Cancelled for the same reason as the status task. Its onPostExecute writes many
                // views and reads the activity, and a cancelled task skips it.
                orderTask.cancel(true);
            }
        }
    }

    /**
     * Inner, non-static task, so it reads the fragment's activity, session and view directly. It
     * fetches the whole order once, maps it to a StatusDelivery in the background, and fills the
     * screen on the main thread.
     */
    private class OrderAsyncTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog pDialog;
        HashMap<String, String> parameters;
        /**
         * Stays null when the reply is empty or fails to parse; onPostExecute treats null as the
         * failed case.
         */
        StatusDelivery status = null;
        String response = "";
        long id = 0;

        public OrderAsyncTask(long id, HashMap<String, String> map){
            this.parameters = map;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Por favor, espere...");
            // Back dismisses the dialog, but no cancel listener is set, so the request goes on and
            // onPostExecute still fills the screen.
            pDialog.setCancelable(true);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Only OutOfMemoryError and JsonParseException are caught here; either one leaves
            // status null.
            try {
                String url = session.getWebsite() + "/mobile/panel/delivery/pedido";
                // Goes through ManageGuiaResponse with the tag "pedido" and the numeric id, while
                // the refresh posts to the same URL through ConnectHttpURL.
                response = ManageGuiaResponse.getResponse(activity, url, parameters, "pedido", id, session.getAuthenticationtoken());
                if(response != "") {
                    Gson gson = new Gson();
                    // The whole reply maps onto StatusDelivery; its order part (getPedido) and its
                    // phone list drive the screen.
                    status = gson.fromJson(response, new TypeToken<StatusDelivery>() {}.getType());
                }
            } catch (OutOfMemoryError | JsonParseException e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissed first, so the dialog is closed whether the screen is then filled or an
            // error path is taken.
            if (pDialog.isShowing())
                pDialog.dismiss();

            if(status != null) {

                if(status != null){

                    // A reply that parses but has no order takes the same path as a failed one: a
                    // connection toast only when the network is down, and otherwise no change at
                    // all.
                    if(status.getPedido() != null) {

                        ((TextView) view.findViewById(R.id.status)).setText("Status: " + status.getPedido().getStatus());
                        ((TextView) view.findViewById(R.id.user)).setText(session.getLoginname());
                        ((TextView) view.findViewById(R.id.phone)).setText(session.getLoginphone());
                        ((TextView) view.findViewById(R.id.pedido)).setText(String.valueOf(status.getPedido().getId()));
                        ((TextView) view.findViewById(R.id.time)).setText(Utils.getBrazilian(status.getPedido().getDatahora()));
                        ((TextView) view.findViewById(R.id.name)).setText(status.getPedido().getCompany());

                        // Optional rows are hidden when empty; for example, an empty delivery time
                        // hides scheduleLine. getWhendelivery must not be null, since isEmpty is
                        // called on it.
                        if (!status.getPedido().getWhendelivery().isEmpty()) {
                            ((TextView) view.findViewById(R.id.scheduletext)).setText(status.getPedido().getWhendelivery());
                        }else{
                            ((TableRow)view.findViewById(R.id.scheduleLine)).setVisibility(View.GONE);
                        }
                        // DELIVERY shows the address row. Any other mode hides it and shows the
                        // pickup row, labelled "Retirada:".
                        if(status.getPedido().getEntrega().equals(EntregaEnum.DELIVERY)){
                            if(status.getPedido() != null){
                                ((TextView) view.findViewById(R.id.address)).setText(status.getPedido().getAddress());
                            }else{
                                ((TableRow)view.findViewById(R.id.addressLine)).setVisibility(View.GONE);
                            }
                        }else{
                            ((TableRow)view.findViewById(R.id.addressLine)).setVisibility(View.GONE);
                            ((TableRow)view.findViewById(R.id.getLocal)).setVisibility(View.VISIBLE);
                            ((TextView) view.findViewById(R.id.local)).setText("Retirada:");
                            TextView retirada = ((TextView) view.findViewById(R.id.localName));
                            // For MESA the address field carries the table, so "12" is shown as
                            // "Mesa 12". A mode that is neither BALCAO nor MESA keeps the layout's
                            // own text in localName.
                            if(status.getPedido().getEntrega().equals(EntregaEnum.BALCAO)){
                                retirada.setText(activity.getResources().getString(R.string.text_checkout_balcao));
                            }else if(status.getPedido().getEntrega().equals(EntregaEnum.MESA)){
                                retirada.setText("Mesa " + status.getPedido().getAddress());
                            }
                        }

                        // A "Dinheiro" payment adds the change in parentheses when there is one:
                        // change "50,00" gives "Dinheiro (50,00)". Any other non-empty payment is
                        // shown as is, and an empty payment hides the row.
                        if(status.getPedido().getPayment().equals("Dinheiro")) {
                            TextView textView = (TextView) view.findViewById(R.id.payment);
                            if(status.getPedido().getChange().isEmpty()) {
                                textView.setText(status.getPedido().getPayment());
                            }else{
                                textView.setText(status.getPedido().getPayment() + " (" + status.getPedido().getChange() + ")");
                            }
                        }else if(!status.getPedido().getPayment().isEmpty()) {
                            ((TextView) view.findViewById(R.id.payment)).setText(status.getPedido().getPayment());
                        }else{
                            ((TableRow)view.findViewById(R.id.paymentLine)).setVisibility(View.GONE);
                        }

                        if(status.getPedido().getObservation().isEmpty()){
                            ((TableRow)view.findViewById(R.id.obsLine)).setVisibility(View.GONE);
                        }else{
                            ((TextView) view.findViewById(R.id.observation)).setText(status.getPedido().getObservation());
                        }

                        // Item rows are added to the layout's R.id.order table. This runs once per
                        // OrderAsyncTask, and the fragment starts only one.
                        TableLayout tableLayout = view.findViewById(R.id.order);

                        // Each item becomes a row of quantity, name and total. Only the name
                        // column gets zero width with weight 0.6, so it takes the width left over
                        // by the other two.
                        for (int i = 0; i < status.getPedido().getItemlist().size(); i++) {
                            TableRow tr = new TableRow(activity);
                            tr.setLayoutParams(new TableRow.LayoutParams(
                                    TableRow.LayoutParams.MATCH_PARENT,
                                    TableRow.LayoutParams.WRAP_CONTENT, 1.0f));

                            TextView col1 = new TextView(activity);
                            col1.setText("" + status.getPedido().getItemlist().get(i).getQuantity());
                            col1.setPadding(3, 3, 3, 3);
                            tr.addView(col1);

                            TextView col2 = new TextView(activity);
                            col2.setText("" + status.getPedido().getItemlist().get(i).getName());
                            col2.setPadding(3, 3, 3, 3);
                            tr.addView(col2, new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.6f));

                            TextView col3 = new TextView(activity);
                            // An item flagged minprice shows its total as a starting price with
                            // the prefix "A partir de". Subtotal and total below follow the
                            // order-level minprice flag in the same way.
                            if (status.getPedido().getItemlist().get(i).getMinprice()) {
                                col3.setText("A partir de " + Utils.doubleToReal(String.valueOf(status.getPedido().getItemlist().get(i).getTotal())));
                            } else {
                                col3.setText("" + Utils.doubleToReal(String.valueOf(status.getPedido().getItemlist().get(i).getTotal())));
                            }
                            col3.setPadding(3, 3, 3, 3);
                            col3.setGravity(Gravity.RIGHT);
                            tr.addView(col3);

                            // Row 0 of the table is its header
                            tableLayout.addView(tr, (i + 1));
                        }

                        // Subtotal and tax rows appear only when the tax is above zero. With a tax
                        // of 0.0 both rows are hidden and only the total is shown.
                        if (status.getPedido().getTax() > 0.0) {
                            TextView tx = (TextView) view.findViewById(R.id.subtotal);
                            if (status.getPedido().getMinprice()) {
                                tx.setText("A partir de " + Utils.doubleToReal(String.valueOf(status.getPedido().getSubtotal())));
                            } else {
                                tx.setText(Utils.doubleToReal(String.valueOf(status.getPedido().getSubtotal())));
                            }
                            ((TextView) view.findViewById(R.id.tax)).setText(Utils.doubleToReal(String.valueOf(status.getPedido().getTax())));
                        } else {
                            ((TableRow) view.findViewById(R.id.subtotalLine)).setVisibility(View.GONE);
                            ((TableRow) view.findViewById(R.id.taxLine)).setVisibility(View.GONE);
                        }

                        TextView textView = (TextView) view.findViewById(R.id.total);
                        if (status.getPedido().getMinprice()) {
                            textView.setText("A partir de " + Utils.doubleToReal(String.valueOf(status.getPedido().getTotal())));
                        } else {
                            textView.setText(Utils.doubleToReal(String.valueOf(status.getPedido().getTotal())));
                        }

                        // The contact button is only handled when the store lists at least one
                        // phone; with an empty list its visibility stays as the layout sets it.
                        if (status.getPhonelist().size() > 0) {
                            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.whatsapp);

                            // The button is shown only while the status label is "Processando".
                            // The label comes from this first load, so later refreshes that change
                            // the status text do not show or hide it.
                            if (status.getPedido().getStatus().getLabel().equals("Processando")) {
                                layout.setVisibility(View.VISIBLE);

                                layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String telephone = "";

                                        // Uses the first phone that has WhatsApp
                                        for (int i = 0; i < status.getPhonelist().size(); i++) {
                                            if (status.getPhonelist().get(i).getWhatsapp()) {
                                                telephone = status.getPhonelist().get(i).getPhone();
                                                break;
                                            }
                                        }

                                        // status is this task's field, read when the click
                                        // happens; the chosen phone number and the parsed order go
                                        // on to build the chat link.
                                        sendWhatApp(status, telephone);

                                    }
                                });
                            } else {
                                layout.setVisibility(View.GONE);
                            }
                        }

                    }else {
                        if(!Utils.isNetworkAvailable(activity)){
                            Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                        }
                    }

                }else{
                    if(!Utils.isNetworkAvailable(activity)){
                        Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                    }
                }

            }else{
                if(!Utils.isNetworkAvailable(activity)){
                    Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Static, so it holds no implicit reference to the fragment; everything it uses arrives
     * through the constructor. It posts the refresh request, reads success and text from the JSON
     * reply, and writes them into the status label.
     */
    private static class StatusAsyncTask extends AsyncTask<Void, Void, Void> {
        WeakReference<PanelActivity> weakReference;
        PanelActivity activity;
        HashMap<String, String> parameters;
        boolean success = false;
        String status_pedido = "";
        SessionManager session;
        String response = "";
        View view;

        public StatusAsyncTask(PanelActivity activity, View view, SessionManager session, HashMap<String, String> params) {
            weakReference = new WeakReference<>(activity);
            // The activity is read from the weak reference once and stored in a plain field, which
            // the request, the network check and the toast all use.
            this.activity = weakReference.get();
            this.parameters = params;
            this.session = session;
            this.view = view;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                String url = session.getWebsite() + "/mobile/panel/delivery/pedido";
                response = ConnectHttpURL.postRequest(activity, url, parameters, session.getAuthenticationtoken());
                if(response != "") {
                    JSONObject jObj = new JSONObject(response);
                    // success arrives as a string. Boolean.valueOf is true only for "true" in any
                    // letter case, so values such as "1" count as false.
                    success = Boolean.valueOf(jObj.getString("success"));

                    if (success) {
                        // If text is missing, getString throws after success is already true, so
                        // onPostExecute writes "Status: " with an empty label.
                        status_pedido = jObj.getString("text");
                    }
                }
            }catch (JSONException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A non-empty reply without success leaves the label unchanged and shows nothing. The
            // connection toast only appears for an empty reply while the network is down.
            if(response != "") {

                if (success) {
                    ((TextView) view.findViewById(R.id.status)).setText("Status: " + status_pedido);
                }

            }else{
                if(!Utils.isNetworkAvailable(activity)){
                    Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Opens a chat with the given phone through a wa.me link aimed at the com.whatsapp package,
     * with getMessage's summary as the prefilled text. If that package is not installed, only a
     * toast is shown.
     */
    public void sendWhatApp(StatusDelivery status, String telefone) {

        boolean appInstalled = Utils.appInstalled(activity,"com.whatsapp");
        if (!appInstalled) {
            Toast.makeText(activity, activity.getResources().getString(R.string.whatsapp2), Toast.LENGTH_LONG).show();
            return;
        }

        String textosToSend = telefone;
        // Separators are stripped and 55 is put in front: "(11) 98765-4321" becomes
        // "5511987654321".
        textosToSend = "55" + PhoneNumberUtils.stripSeparators(textosToSend);

        SessionManager session = new SessionManager(activity.getApplicationContext());

        PackageManager packageManager = activity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // URLEncoder encodes form-style, so spaces in the message become "+" and line breaks
            // become "%0A" in the text parameter.
            String url = "https://wa.me/"+ textosToSend +"?text=" + URLEncoder.encode(getMessage(status), "UTF-8");
            intent.setPackage("com.whatsapp");
            intent.setData(Uri.parse(url));
            // If no activity in that package handles the link, nothing happens and no toast is
            // shown. The catch covers encoding and launch errors with the same toast as a missing
            // app.
            if (intent.resolveActivity(packageManager) != null) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.whatsapp2), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the plain-text order summary sent in the chat; the asterisks around the header and
     * the "Pedido" title mark bold text in WhatsApp. The Data line uses the time the message is
     * built, not the order's own datahora.
     */
    String getMessage(StatusDelivery status) {
        String contentMessage = "*Pedido Online - " + session.getGuia() + "*\n\n";
        contentMessage += "Data: " + Utils.getTimeDate(new Date()) + "\n";
        contentMessage += "Cliente: " + session.getLoginname() + "\n";
        contentMessage += "Telefone: " + session.getLoginphone() + "\n";
        if(!status.getPedido().getWhendelivery().isEmpty()){
            contentMessage += activity.getResources().getString(R.string.hint_time) + ": " + status.getPedido().getWhendelivery() + "\n";
        }
        // Any mode other than DELIVERY and MESA is written as the balcao pickup text. The screen,
        // by contrast, leaves such a mode without a pickup label.
        if(status.getPedido().getEntrega().equals(EntregaEnum.DELIVERY)) {
            contentMessage += activity.getResources().getString(R.string.action_address) + ": " + status.getPedido().getAddress() + "\n";
        }else if(status.getPedido().getEntrega().equals(EntregaEnum.MESA)){
            contentMessage += "Mesa: " + status.getPedido().getAddress() + "\n";
        }else{
            contentMessage += "Entrega: "+ activity.getResources().getString(R.string.text_checkout_balcao) + "\n";
        }
        if(!status.getPedido().getPayment().isEmpty()){
            contentMessage += "Pagamento: " + status.getPedido().getPayment() + "\n";
            // Unlike the screen, the Troco line is added for every "Dinheiro" payment, even when
            // the change is empty.
            if(status.getPedido().getPayment().equals("Dinheiro")){
                contentMessage += "Troco: " + status.getPedido().getChange() + "\n";
            }
        }
        contentMessage += "\n";
        contentMessage += "*Pedido*\n";
        // One line per item: quantity, name, then the total, with "A partir de" before it when the
        // item is flagged minprice.
        for (int i = 0; i < status.getPedido().getItemlist().size(); i++) {
            if (status.getPedido().getItemlist().get(i).getMinprice()) {
                contentMessage += status.getPedido().getItemlist().get(i).getQuantity()
                        + " " + status.getPedido().getItemlist().get(i).getName()
                        + " A partir de " + Utils.doubleToReal(status.getPedido().getItemlist().get(i).getTotal())
                        + "\n";
            } else {
                contentMessage += status.getPedido().getItemlist().get(i).getQuantity()
                        + " " + status.getPedido().getItemlist().get(i).getName()
                        + " " + Utils.doubleToReal(status.getPedido().getItemlist().get(i).getTotal())
                        + "\n";
            }
        }
        // Same rule as the screen: subtotal and delivery fee lines are added only when the tax is
        // above zero.
        if (status.getPedido().getTax() > 0.0) {
            if (status.getPedido().getMinprice()) {
                contentMessage += "\nSubtotal: A partir de " + Utils.doubleToReal(status.getPedido().getSubtotal()) + "\n";
            } else {
                contentMessage += "\nSubtotal: " + Utils.doubleToReal(status.getPedido().getSubtotal()) + "\n";
            }

            contentMessage += "Taxa de Entrega: " + Utils.doubleToReal(status.getPedido().getTax()) + "\n";
        }
        if (status.getPedido().getMinprice()) {
            contentMessage += "Total: A partir de " + Utils.doubleToReal(status.getPedido().getTotal()) + "\n";
        } else {
            contentMessage += "Total: " + Utils.doubleToReal(status.getPedido().getTotal()) + "\n";
        }

        return contentMessage;
    }
}
