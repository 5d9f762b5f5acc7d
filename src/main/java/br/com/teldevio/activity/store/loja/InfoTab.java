/*
 * Shows a store's announcement details in a list fragment, reading everything from the store held
 * by the application's AppController: contacts, weekly hours, delivery terms, neighborhood fees,
 * payment methods, a gallery and a thumbnail loaded in the background. onAttach must run first,
 * since onCreateView and every row builder use the captured activity. onCreateView inflates the
 * layout and starts the thumbnail task, then onActivityCreated fills or hides the cards. Static
 * helpers turn contacts into string maps for SimpleAdapter, and clicks dispatch on each row's
 * service text. Opening the phone dialog records a view, sent at once when online or stored
 * locally as JSON until later.
 */
package br.com.teldevio.activity.store.loja;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.store.CallPhoneAsyncTask;
import br.com.teldevio.activity.store.CallWhatsappAsyncTask;
import br.com.teldevio.activity.store.SeePhoneAsyncTask;
import br.com.teldevio.database.Contract;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.privemex.store.loja.classes.BusinessTime;
import br.com.privemex.store.loja.classes.InfoCompany;
import br.com.privemex.store.loja.classes.Phone;
import br.com.privemex.store.loja.classes.PhoneCount;
import br.com.privemex.store.loja.classes.StoreMobile;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;
import br.com.privemex.util.twowaygridview.ImageThumbnailAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the views and shared objects found in onCreateView as fields, so onActivityCreated, the
 * click handler and the thumbnail task can reach them later; onActivityCreated relies on view and
 * listView having been set already.
 */
public class InfoTab extends ListFragment {

    /**
     * Disabled in onCreateView and enabled again only when a contact list adapter is bound.
     */
    ScrollView scroll;
    /**
     * Kept so onDestroyView can cancel a thumbnail download that is still running.
     */
    MyAsyncTask task1;
    /**
     * The application object; its store and announcement are the single source for every card,
     * list and dialog here, and the thumbnail task also writes its bitmap onto that announcement.
     */
    AppController controller;
    /**
     * Root of the inflated layout; set in onCreateView, read by onActivityCreated and
     * onPostExecute, and cleared in onDestroyView.
     */
    View view;
    ListView listView;
    SessionManager session;
    WebView displayYoutubeVideo;
    /**
     * Captured in onAttach and used as the Context by the session, the toasts and every table row
     * and cell builder, so none of them may run before attach.
     */
    Activity activity;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because onCreateView reads it straight away to build the session and cast
        // the application context.
        activity = getActivity();
    }
    public void onPause(){
        super.onPause();
        // Pauses the WebView along with the fragment; the field is assigned in onCreateView, which
        // runs before the fragment can be paused.
        displayYoutubeVideo.onPause();
    }

    public View onCreateView(LayoutInflater infInflater, ViewGroup container, Bundle savedInstaceState){
        view = infInflater.inflate(R.layout.store_info, null);
        displayYoutubeVideo = view.findViewById(R.id.webview);

        // The list uses android.R.id.list so ListFragment treats it as its own list and routes
        // taps to onListItemClick.
        listView = view.findViewById(android.R.id.list);
        // The list sits inside a scroll view, so once a layout pass has happened its height is set
        // by Utils.setListViewSize; the listener removes itself from the root view's observer
        // before doing so.
        ViewTreeObserver vto = listView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Utils.setListViewSize(listView);
            }
        });

        // Both objects come from the application context; the cast only succeeds when the
        // application class is AppController.
        session = new SessionManager(activity.getApplicationContext());
        controller = (AppController)activity.getApplicationContext();

        scroll = view.findViewById(R.id.scroll);
        // Stays disabled until setContactListView binds a list and enables it again.
        scroll.setEnabled(false);
        scroll.setFocusableInTouchMode(true);
        // Focus goes to the scroll view ahead of its children, so the list, which
        // setContactListView also makes unfocusable, does not take focus when the content is first
        // shown.
        scroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        HashMap<String, String> parameters = new HashMap<String, String>();
        getArguments();
        // The thumbnail is loaded only for a store with an announcement; without one the tab keeps
        // the layout's image, as onActivityCreated hides the rest.
        if (controller.getStore() != null && controller.getStore().getAnuncio() != null) {
            // The task reads the store and announcement without null checks, so it may only start
            // inside this check.
            task1 = new MyAsyncTask(parameters);
            task1.execute();
        }

        return view;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // onPostExecute reads this field, so a running task is cancelled with the view (not when
        // the screen merely stops). Once cancelled, AsyncTask calls onCancelled instead of
        // onPostExecute, so the image is not set on a view being torn down.
        if((task1!=null)&&(task1.getStatus()==AsyncTask.Status.RUNNING)) task1.cancel(true);
        // Drops the reference to the destroyed layout; onCreateView assigns a new one when the tab
        // is rebuilt.
        view = null;
    }
    /**
     * Picks one of four cases: no store, no announcement, an unpaid announcement or a paid one.
     * Only a paid announcement shows any card, and only the last two bind the contact list; the
     * first two hide everything and warn about the connection when offline.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int index;
        TextView textView;

        CardView cardViewDescription = view.findViewById(R.id.descriptionCard);
        CardView cardViewTime = view.findViewById(R.id.timeCard);
        CardView cardViewDelivery = view.findViewById(R.id.deliveryCard);
        CardView cardViewNeighborhood = view.findViewById(R.id.neighborhoodCard);
        CardView cardViewPayment = view.findViewById(R.id.paymentCard);
        GridView gridview = view.findViewById(R.id.gridview);
        TextView textViewGridview = view.findViewById(R.id.gallery);
        TextView textViewYouTube = view.findViewById(R.id.video);
        if(controller.getStore()!=null) {
            if(controller.getStore().getAnuncio() != null) {
                textView = view.findViewById(R.id.id);
                textView.setText(String.valueOf(controller.getStore().getAnuncio().getId()));
                // This overload wires the see-phone button to the counting phone dialog and binds
                // rows from getContactList; for an unpaid announcement that list holds at most the
                // address row.
                setContactListView(activity, listView, view, controller, session);

                // An unpaid announcement exposes no phone numbers, so its see-phone button is
                // removed entirely.
                if(!controller.getStore().getAnuncio().getPaid()) {
                    RelativeLayout relativeLayout = view.findViewById(R.id.see_phone);
                    relativeLayout.setVisibility(View.GONE);
                }
                if(controller.getStore().getAnuncio().getPaid()) {
                    if (!controller.getStore().getAnuncio().getDescription().isEmpty()) {
                        cardViewDescription.setVisibility(View.VISIBLE);
                        textView = view.findViewById(R.id.description);
                        textView.setText(controller.getStore().getAnuncio().getDescription());
                    } else {
                        cardViewDescription.setVisibility(View.GONE);
                    }

                    // The hours card needs both the schedule flag and a non-null time object;
                    // either one missing hides it.
                    if(controller.getStore().getAnuncio().getShowschedule()) {
                        if (controller.getStore().getTime() != null) {
                            cardViewTime.setVisibility(View.VISIBLE);
                            TableLayout tableLayout = view.findViewById(R.id.businesstime);
                            tableLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                            index = 0;
                            // The header must be added at index 0 first, because
                            // setBussinessTimeList inserts its first row at index 1, and
                            // ViewGroup.addView throws for an index beyond the current child
                            // count.
                            TableRow tableRow = getBlackRow(activity.getResources().getString(R.string.text_business_time));
                            tableLayout.addView(tableRow, index);
                            setBussinessTimeList(tableLayout, controller.getStore());
                        } else {
                            cardViewTime.setVisibility(View.GONE);
                        }
                    } else {
                        cardViewTime.setVisibility(View.GONE);
                    }

                    if (controller.getStore().getAnuncio().getDelivery()) {

                        cardViewDelivery.setVisibility(View.VISIBLE);

                        TableLayout tableLayout = view.findViewById(R.id.delivery);
                        tableLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));

                        index = 0;
                        TableRow tableRow = getBlackRow("Delivery", "");
                        tableLayout.addView(tableRow, index);
                        // Joins the two bounds into one range, for example a minimum of 30 and a
                        // maximum of 45 give "30 - 45 minutos".
                        String mintime = controller.getStore().getAnuncio().getMintime() + " - " + controller.getStore().getAnuncio().getMaxtime() + " minutos";
                        tableRow = getRow("Tempo de Entrega", mintime);
                        tableLayout.addView(tableRow, ++index);

                        // A zero or negative minimum order counts as no minimum, so its row is
                        // left out and the table keeps only the header and delivery time.
                        if (controller.getStore().getAnuncio().getMinimum() > 0) {
                            String minimum = Utils.doubleToReal(controller.getStore().getAnuncio().getMinimum());
                            tableRow = getRow("Pedido M\u00ednimo", minimum);
                            tableLayout.addView(tableRow, ++index);
                        }

                        // The neighborhood and payment cards are nested inside the delivery
                        // branch, so a store without delivery never shows them even when those
                        // lists have entries.
                        if (controller.getStore().getNeighborhoodlist() != null && controller.getStore().getNeighborhoodlist().size() > 0) {

                            tableLayout = view.findViewById(R.id.neighborhood);
                            tableLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                            cardViewNeighborhood.setVisibility(View.VISIBLE);
                            index = 0;
                            tableRow = getBlackRow("Bairro", "Taxa de Entrega");
                            tableLayout.addView(tableRow, index);
                            // Adds one row per neighborhood after the header, in list order, with
                            // the fee formatted by Utils.doubleToReal in the second cell.
                            for (int i = 0; i < controller.getStore().getNeighborhoodlist().size(); i++) {
                                tableRow = getRow(controller.getStore().getNeighborhoodlist().get(i).getName(), Utils.doubleToReal(controller.getStore().getNeighborhoodlist().get(i).getPrice()));
                                tableLayout.addView(tableRow, ++index);
                            }
                        } else {
                            cardViewNeighborhood.setVisibility(View.GONE);
                        }

                        if (controller.getStore().getPaymentlist() != null && controller.getStore().getPaymentlist().size() > 0) {

                            cardViewPayment.setVisibility(View.VISIBLE);

                            tableLayout = view.findViewById(R.id.payment);
                            tableLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));

                            index = 0;
                            tableRow = getBlackRow("Formas de Pagamento");
                            tableLayout.addView(tableRow, index);
                            // Payment rows carry only the method name, in a single cell under the
                            // one-cell header.
                            for (int i = 0; i < controller.getStore().getPaymentlist().size(); i++) {
                                tableRow = getRow(controller.getStore().getPaymentlist().get(i).getName());
                                tableLayout.addView(tableRow, ++index);
                            }

                        } else {
                            cardViewPayment.setVisibility(View.GONE);
                        }

                    } else {
                        cardViewDelivery.setVisibility(View.GONE);
                        cardViewNeighborhood.setVisibility(View.GONE);
                        cardViewPayment.setVisibility(View.GONE);
                    }

                    boolean netConeection = Utils.isNetworkAvailable(activity);

                    // Video and its label are hidden in this branch whatever the connection state;
                    // nothing here makes them visible again.
                    displayYoutubeVideo.setVisibility(View.GONE);
                    textViewYouTube.setVisibility(View.GONE);
                    if (netConeection) {//com internet

                        // The gallery adapter is set only when online and the list has at least
                        // one image; in every other case the grid and its title are both hidden.
                        if(controller.getStore().getImagegallerylist().size() > 0) {
                            gridview.setAdapter(new ImageThumbnailAdapter(activity, controller.getStore().getImagegallerylist()));
                            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                }
                            });
                        } else {
                            gridview.setVisibility(View.GONE);
                            textViewGridview.setVisibility(View.GONE);
                        }
                    } else {//sem internet
                        gridview.setVisibility(View.GONE);
                        textViewGridview.setVisibility(View.GONE);
                    }
                } else {//nao esta pago
                    // Unpaid announcement: every card, the gallery and the video label are hidden,
                    // leaving only the id, the thumbnail and the contact list.
                    cardViewTime.setVisibility(View.GONE);
                    cardViewPayment.setVisibility(View.GONE);
                    cardViewDelivery.setVisibility(View.GONE);
                    cardViewDescription.setVisibility(View.GONE);
                    cardViewNeighborhood.setVisibility(View.GONE);
                    gridview.setVisibility(View.GONE);
                    textViewGridview.setVisibility(View.GONE);
                    textViewYouTube.setVisibility(View.GONE);
                }
            } else {//anuncio nulo
                cardViewTime.setVisibility(View.GONE);
                cardViewPayment.setVisibility(View.GONE);
                cardViewDelivery.setVisibility(View.GONE);
                cardViewDescription.setVisibility(View.GONE);
                cardViewNeighborhood.setVisibility(View.GONE);
                gridview.setVisibility(View.GONE);
                textViewGridview.setVisibility(View.GONE);
                textViewYouTube.setVisibility(View.GONE);
                // A missing announcement or store may come from a failed download, so the
                // connection toast appears only when the device reports no network.
                if (!Utils.isNetworkAvailable(activity)) Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
            }
        } else {//loja nula
            cardViewTime.setVisibility(View.GONE);
            cardViewPayment.setVisibility(View.GONE);
            cardViewDelivery.setVisibility(View.GONE);
            cardViewDescription.setVisibility(View.GONE);
            cardViewNeighborhood.setVisibility(View.GONE);
            gridview.setVisibility(View.GONE);
            textViewGridview.setVisibility(View.GONE);
            textViewYouTube.setVisibility(View.GONE);

            if (!Utils.isNetworkAvailable(activity)) Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds one row per weekday, Monday to Sunday, at indexes 1 to 7, after the header the caller
     * placed at index 0. Equal opening and closing strings mean the day is closed: "08:00" and
     * "08:00" produce "Fechado", while "08:00" and "18:00" produce "08:00 - 18:00".
     */
    public void setBussinessTimeList(TableLayout tableLayout, StoreMobile storeMobile) {

        BusinessTime businessTime = storeMobile.getTime();
        // Starts at 1 so the first row lands just below the header; each later day pre-increments,
        // so Tuesday goes to 2 and Sunday to 7.
        int index = 1;
        if (businessTime.getSegundaopen().equals(businessTime.getSegundaclose())) {
            TableRow tableRow = getRow("Segunda-feira", "Fechado");
            tableLayout.addView(tableRow, index);
        } else {
            TableRow tableRow = getRow("Segunda-feira", businessTime.getSegundaopen() + " - " + businessTime.getSegundaclose());
            tableLayout.addView(tableRow, index);
        }
        if (businessTime.getTercaopen().equals(businessTime.getTercaclose())) {
            TableRow tableRow = getRow("Ter\u00e7a-feira", "Fechado");
            tableLayout.addView(tableRow, ++index);
        } else {
            TableRow tableRow = getRow("Ter\u00e7a-feira", businessTime.getTercaopen() + " - " + businessTime.getTercaclose());
            tableLayout.addView(tableRow, ++index);
        }
        if (businessTime.getQuartaopen().equals(businessTime.getQuartaclose())) {
            TableRow tableRow = getRow("Quarta-feira", "Fechado");
            tableLayout.addView(tableRow, ++index);
        } else {
            TableRow tableRow = getRow("Quarta-feira", businessTime.getQuartaopen() + " - " + businessTime.getQuartaclose());
            tableLayout.addView(tableRow, ++index);
        }
        if (businessTime.getQuintaopen().equals(businessTime.getQuintaclose())) {
            TableRow tableRow = getRow("Quinta-feira", "Fechado");
            tableLayout.addView(tableRow, ++index);
        } else {
            TableRow tableRow = getRow("Quinta-feira", businessTime.getQuintaopen() + " - " + businessTime.getQuintaclose());
            tableLayout.addView(tableRow, ++index);
        }
        if (businessTime.getSextaopen().equals(businessTime.getSextaclose())) {
            TableRow tableRow = getRow("Sexta-feira", "Fechado");
            tableLayout.addView(tableRow, ++index);
        } else {
            TableRow tableRow = getRow("Sexta-feira", businessTime.getSextaopen() + " - " + businessTime.getSextaclose());
            tableLayout.addView(tableRow, ++index);
        }
        if (businessTime.getSabadoopen().equals(businessTime.getSabadoclose())) {
            TableRow tableRow = getRow("S\u00e1bado", "Fechado");
            tableLayout.addView(tableRow, ++index);
        } else {
            TableRow tableRow = getRow("S\u00e1bado", businessTime.getSabadoopen() + " - " + businessTime.getSabadoclose());
            tableLayout.addView(tableRow, ++index);
        }
        if (businessTime.getDomingoopen().equals(businessTime.getDomingoclose())) {
            TableRow tableRow = getRow("Domingo", "Fechado");
            tableLayout.addView(tableRow, ++index);
        } else {
            TableRow tableRow = getRow("Domingo", businessTime.getDomingoopen() + " - " + businessTime.getDomingoclose());
            tableLayout.addView(tableRow, ++index);
        }
    }

    /**
     * Builds rows in a fixed order: phone rows and then WhatsApp rows when paid, the address row
     * when showaddress is set, then the website, Facebook, Instagram and app links, each only when
     * paid and non-empty. A link row stores its address under "url", which onContactListItemClick
     * opens with ACTION_VIEW.
     */
    public static List<Map<String, ?>> getContactList(Activity activity, InfoCompany item) {

        List<Map<String, ?>> data = new ArrayList<>();

        if(item.getPaid()) {
            data.addAll(getPhoneList(item.getPhonelist()));
        }

        if(item.getShowaddress()) {
            // The address row has an empty url; its name is the full address, e.g. street, " ",
            // number, ". ", neighborhood, " - ", city, "/", state, and a tap sends that text as
            // the navigation query.
            data.add(createContactRow("", "map", R.drawable.location, item.getAddress()+" "+item.getNumbering()+". "+item.getNeighborhood()+" - "+item.getCity()+"/"+item.getState(), 0, 0));
        }

        if(item.getPaid()) {
            if(!item.getWebsite().isEmpty()) data.add(createContactRow(item.getWebsite(), "web", R.drawable.web_dark, activity.getResources().getString(R.string.website), 0, 0));
            if (!item.getFacebook().isEmpty()) data.add(createContactRow(item.getFacebook(), "web", R.drawable.facebook_dark, activity.getResources().getString(R.string.fanpage), 0, 0));
            if (!item.getInstagram().isEmpty()) data.add(createContactRow(item.getInstagram(), "web", R.drawable.instagram_dark, activity.getResources().getString(R.string.instagram), 0, 0));
            if (!item.getAplicativo().isEmpty())    data.add(createContactRow(item.getAplicativo(), "web", R.drawable.play, activity.getResources().getString(R.string.aplicativo), 0, 0));
        }

        return data;
    }

    /**
     * Emits every phone row first, then a WhatsApp row for each flagged phone in the same order.
     * For phones A (WhatsApp), B and C (WhatsApp) the rows are phone A, phone B, phone C, whatsapp
     * A, whatsapp C. getAlert depends on this layout to map a tapped position back to a phone. An
     * empty list gives no rows.
     */
    public static List<Map<String, ?>> getPhoneList(List<Phone> phonelist) {

        List<Map<String, ?>> data = new ArrayList<>();

        for(int i=0;i<phonelist.size();i++) data.add(createContactRow("", "phone", R.drawable.phone, phonelist.get(i).getPhone(), 0, 0));
        for(int i=0;i<phonelist.size();i++) if(phonelist.get(i).getWhatsapp()) data.add(createContactRow("", "whatsapp", R.drawable.whatsapp, phonelist.get(i).getPhone(), 0, 0));

        return data;
    }

    /**
     * Every value is stored as a String under the keys the adapters bind. SimpleAdapter parses a
     * numeric string bound to an ImageView as a resource id, so the icon shows that drawable, and
     * image1 and image2 set to "0" leave those images empty.
     */
    private static Map<String, ?> createContactRow(String url, String service, int icon, String name, int image1, int image2) {
        Map<String, Object> map = new HashMap<>();
        map.put("url", url);
        map.put("service", service);
        map.put("icon", Integer.toString(icon));
        map.put("name", name);
        map.put("image1",Integer.toString(image1));
        map.put("image2",Integer.toString(image2));
        return map;
    }

    /**
     * Binds the see-phone button to the single-number dialog for the given phone, which dials only
     * and records no view.
     */
    public static void setPhone(final Activity activity, View view, final String phone, final SessionManager session ){
        RelativeLayout relativeLayout = view.findViewById(R.id.see_phone);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getAlert(activity, phone, session);
            }
        });
    }

    /**
     * Shows a one-row list with the given number; tapping the row opens the dialer prefilled with
     * a tel: URI, so no call is placed without the user confirming. The back button only
     * dismisses.
     */
    public static void getAlert(final Activity activity, final String phone, final SessionManager session) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setNegativeButton(R.string.action_back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
        data.add(createContactRow("", "phone", R.drawable.phone, phone, 0, 0));

        // These keys and view ids are paired by position, so each array must keep the same order
        // and length; "url" is not bound in this dialog.
        String[] from = new String[] {"service", "icon", "name", "image1", "image2"};
        int[] to = new int[] {R.id.service, R.id.icon, R.id.name, R.id.image1, R.id.image2};
        SimpleAdapter adapter = new SimpleAdapter(activity, data, R.layout.item_phone, from, to);
        alert.setAdapter(adapter, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                String uri = "tel:" + phone.replaceAll("[^0-9]\\+]", "");
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                activity.startActivity(intent);
            }
        });
        alert.create().show();
    }

    /**
     * The see-phone listener reads the store from the controller when tapped, not when bound, so
     * it shows whatever announcement the controller holds at that moment.
     */
    public static void setContactListView(Activity activity, ListView listView, View view, AppController controller, SessionManager session) {

        RelativeLayout relativeLayout = view.findViewById(R.id.see_phone);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getAlert(activity, controller, session);
            }
        });

        List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
        data.addAll(getContactList(activity, controller.getStore().getAnuncio()));
        setContactListView(activity, listView, view, data);
    }

    /**
     * Binds only phone and WhatsApp rows and sets no see-phone listener.
     */
    public static void setPhoneListView(Activity activity, ListView listView, View view, AppController controller, SessionManager session) {

        List<Map<String, ?>> data = getPhoneList(controller.getStore().getAnuncio().getPhonelist());
        setContactListView(activity, listView, view, data);
    }

    /**
     * Lists the announcement's phone and WhatsApp rows as getPhoneList orders them, and records a
     * view as soon as the dialog opens, before any row is tapped. A position below the phone count
     * dials that phone; a higher one sends a WhatsApp message to the matching flagged phone. With
     * phones A (WhatsApp), B and C (WhatsApp), the count is 3 and position 4 gives whatsappRow 1,
     * which selects C.
     */
    public static void getAlert(final Activity activity, final AppController controller, final SessionManager session) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setNegativeButton(R.string.action_back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
        data.addAll(getPhoneList(controller.getStore().getAnuncio().getPhonelist()));

        String[] from = new String[] {"service", "icon", "name", "image1", "image2"};
        int[] to = new int[] {R.id.service, R.id.icon, R.id.name, R.id.image1, R.id.image2};
        SimpleAdapter adapter = new SimpleAdapter(activity, data, R.layout.item_phone, from, to);
        alert.setAdapter(adapter, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                // rows after the phone rows are the whatsapp entries, in phone list order
                int whatsappRow = (which-controller.getStore().getAnuncio().getPhonelist().size());

                // Positions 0 to count-1 are the phone rows, whose order matches the phone list,
                // so the position indexes the list directly.
                if(which<controller.getStore().getAnuncio().getPhonelist().size()) {
                    String uri = "tel:" + controller.getStore().getAnuncio().getPhonelist().get(which).getPhone().replaceAll("[^0-9]\\+]", "");
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(uri));
                    activity.startActivity(intent);
                } else {
                    // Starts at -1 so the first whatsapp-enabled phone counts as 0, matching whatsappRow
                    // for the first whatsapp row. Phones without the flag are skipped because
                    // getPhoneList made no row for them.
                    long index = -1;
                    for (int i = 0; i < controller.getStore().getAnuncio().getPhonelist().size(); i++) {
                        if(controller.getStore().getAnuncio().getPhonelist().get(i).getWhatsapp()) {
                            index++;
                            if(whatsappRow==index) {
                                CallWhatsappAsyncTask.sendWhatsappMessage(activity, controller.getStore().getAnuncio().getPhonelist().get(i).getPhone(), controller.getStore().getAnuncio().getPagename());
                                break;
                            }
                        }
                    }
                }
            }
        });
        alert.create().show();

        // Online, this view is reported at once together with any views saved while offline;
        // offline, the view is stored locally instead.
        if(Utils.isNetworkAvailable(activity)) {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", String.valueOf(controller.getStore().getAnuncio().getId()));
            new SeePhoneAsyncTask(activity, map, session).execute();

            // Views counted offline are sent now, one per stored entry, and the local list is emptied.
            List<PhoneCount> offline = new Gson().fromJson(ManageGuiaResponse.getContract(activity.getApplicationContext(), "phone", 0L).getResponse(), new TypeToken<List<PhoneCount>>() {
            }.getType());
            if (offline != null) {
                for (int i = 0; i < offline.size(); i++) {
                    HashMap<String, String> sent = new HashMap<String, String>();
                    sent.put("id", String.valueOf(offline.get(i).getAnnounce()));
                    new SeePhoneAsyncTask(activity, sent, session).execute();
                }
                // Writes an empty response stamped with today's date; Gson returns null for an
                // empty string, so the next read finds no pending entries.
                ManageGuiaResponse.updateContract(activity.getApplicationContext(), "", "phone", Utils.getOnlyDate(new Date()).toString(), 0L);
            }
        }else{
            //INI contar o click no telefone
            boolean find = false;
            // Offline entries are keyed by announcement id and the day they were recorded.
            long announce = controller.getStore().getAnuncio().getId();
            Contract contract = ManageGuiaResponse.getContract(activity.getApplicationContext(), "phone", 0L);
            Gson gson = new Gson();
            String json = contract.getResponse();
            List<PhoneCount> phoneCounts = gson.fromJson(json, new TypeToken<List<PhoneCount>>() {
            }.getType());

            // Any entry for this announcement dated today means today's view is already stored, so
            // at most one offline view per announcement per day is added. Entries from earlier
            // days stay in the list until the next online flush.
            if (phoneCounts != null) {
                for (int i = 0; i < phoneCounts.size(); i++) {
                    if(phoneCounts.get(i).getAnnounce()==announce) {
                        if (DateUtils.isToday(phoneCounts.get(i).getDate().getTime())) {
                            find = true;
                            break;
                        }
                    }
                }
            } else {
                // Nothing is stored yet or the list was cleared by a flush, so recording starts
                // with an empty list.
                phoneCounts = new ArrayList<PhoneCount>();
            }
            if (!find) {
                PhoneCount count = new PhoneCount();
                Date date = new Date();
                count.setDate(date);
                count.setAnnounce(announce);
                phoneCounts.add(count);
                // The whole list, with the new entry added, is serialized again and replaces the
                // stored response together with today's date.
                String send = gson.toJson(phoneCounts);
                String find_date = Utils.getOnlyDate(new Date()).toString();

                ManageGuiaResponse.updateContract(activity.getApplicationContext(), send, "phone", find_date, 0L);
            }
            //FIM contar o click no telefone
        }
    }

    /**
     * Prepends the phone rows to the getContactList rows and, unlike the session overload, sets no
     * see-phone listener.
     */
    public static void setContactListView(Activity activity, ListView listView, View view, AppController controller) {
        List<Map<String, ?>> data = new ArrayList<>();
        data.addAll(getPhoneList(controller.getStore().getAnuncio().getPhonelist()));
        data.addAll(getContactList(activity, controller.getStore().getAnuncio()));

        setContactListView(activity, listView, view, data);
    }

    /**
     * Binds only the store's phone and WhatsApp rows, taken from the given StoreMobile rather than
     * from the controller.
     */
    public static void setContactListView(Activity activity, ListView listView, View view, StoreMobile ms) {
        List<Map<String, ?>> data = new ArrayList<>();
        data.addAll(getPhoneList(ms.getAnuncio().getPhonelist()));

        setContactListView(activity, listView, view, data);
    }

    public static void setViewPhone(Activity activity, ListView listView, View view, StoreMobile ms) {
        List<Map<String, ?>> data = new ArrayList<>();
        // A single phone-type row whose name is the fixed label "Ver Telefone(s)" instead of a
        // number.
        data.add(createContactRow("", "phone", R.drawable.phone, "Ver Telefone(s)", 0, 0));

        setContactListView(activity, listView, view, data);
    }

    /**
     * Every other setContactListView overload ends here. It binds all six row keys, including url,
     * to item_phone, makes the list unfocusable so the scroll view keeps focus, and enables the
     * scroll view that onCreateView disabled.
     */
    public static void setContactListView(Activity activity, ListView listView, View view, List<Map<String, ?>> data) {

        String[] from = new String[] {"url", "service", "icon", "name", "image1", "image2"};
        int[] to = new int[] {R.id.url, R.id.service, R.id.icon, R.id.name, R.id.image1, R.id.image2};
        ScrollView scroll = (ScrollView)view.findViewById(R.id.scroll);
        listView.setFocusable(false);
        listView.setAdapter(new SimpleAdapter(activity, data, R.layout.item_phone, from, to));
        scroll.setEnabled(true);
    }

    /**
     * Hands the tap to the static handler with this fragment's activity, controller and session.
     */
    public void onListItemClick(ListView listView, View view, int position, long id) {
        onContactListItemClick(activity, controller, session, listView, view, position, id);
    }

    /**
     * Chooses the action from the text in the tapped row's service view, not from the data list,
     * so it relies on item_phone showing the bound service, name and url values. Phone and
     * WhatsApp taps pass the announcement id and server to their tasks; a link opens its url, an
     * address starts navigation, and any other service does nothing.
     */
    public static void onContactListItemClick(Activity activity, AppController controller, SessionManager session, ListView listView,View view, int position, long id){
        Intent intent;
        TextView textView = view.findViewById(R.id.service);
        String service = textView.getText().toString().trim();
        if(service.equals("phone")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", String.valueOf(controller.getStore().getAnuncio().getId()));
            map.put("database", String.valueOf(controller.getStore().getAnuncio().getServer()));
            textView = view.findViewById(R.id.name);
            String phone = textView.getText().toString().trim();
            new CallPhoneAsyncTask(activity, phone, map, session).execute();
        } else if(service.equals("whatsapp")) {
            // Either WhatsApp package is enough; when neither is installed the tap is ignored
            // without any message.
            if(Utils.appInstalled(activity, "com.whatsapp") || Utils.appInstalled(activity, "com.whatsapp.w4b")) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", String.valueOf(controller.getStore().getAnuncio().getId()));
                map.put("database", String.valueOf(controller.getStore().getAnuncio().getServer()));
                textView = view.findViewById(R.id.name);
                String phone = textView.getText().toString().trim();
                new CallWhatsappAsyncTask(activity, phone, controller.getStore().getAnuncio().getPagename(), map, session).execute();
            }
        } else if(service.equals("web")) {
            textView = view.findViewById(R.id.url);
            String url = textView.getText().toString().trim();
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } else if(service.equals("map")) {
            textView = view.findViewById(R.id.name);
            String address = textView.getText().toString().trim();
            intent = new Intent(Intent.ACTION_VIEW);
            // Builds a navigation URI with the row's address text as the destination query.
            intent.setData(Uri.parse("google.navigation:q=" + address));
            activity.startActivity(intent);
        }
    }

    /**
     * Header row with a single black cell; this and the other row builders use the activity as
     * Context, so they need the fragment to be attached.
     */
    protected TableRow getBlackRow(String name) {
        TableRow tableRow = new TableRow(activity);
        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
        tableRow.addView(getBlackCell(name));
        return tableRow;
    }

    /**
     * Single row with one normal-color cell, used for payment methods.
     */
    protected TableRow getRow(String name) {
        TableRow tableRow = new TableRow(activity);
        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
        tableRow.addView(getCell(name));
        return tableRow;
    }

    /**
     * Label in the default text color followed by its value in black.
     */
    protected TableRow getRow(String name, String content) {
        TableRow tableRow = new TableRow(activity);
        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
        tableRow.addView(getCell(name));
        tableRow.addView(getBlackCell(content));
        return tableRow;
    }

    /**
     * Two black cells, used for headers such as the neighborhood and fee columns.
     */
    protected TableRow getBlackRow(String name, String content) {
        TableRow tableRow = new TableRow(activity);
        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
        tableRow.addView(getBlackCell(name));
        tableRow.addView(getBlackCell(content));
        return tableRow;
    }

    /**
     * A black label followed by one cell per parameter; each parameter cell has zero width and
     * weight 0.5, so those cells share the spare width by weight, and two of them get equal
     * halves. An empty list gives a label-only row.
     */
    protected TableRow getRow(String name, List<String> params) {
        TableRow tableRow = new TableRow(activity);
        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
        tableRow.addView(getBlackCell(name));
        for(int i=0;i<params.size();i++)
            tableRow.addView(getCell(params.get(i)), new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
        return tableRow;
    }

    /**
     * setTextSize(float) reads the size in scaled pixels, while the padding values are raw pixels.
     */
    protected TextView getCell(String text) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(15);
        textView.setPadding(5, 5, 5, 5);
        return textView;
    }

    /**
     * Same as a normal cell, with the text color set to black.
     */
    protected TextView getBlackCell(String text) {
        TextView textView = getCell(text);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(15);
        return textView;
    }

    /**
     * Downloads the announcement thumbnail. The bitmap travels through the shared announcement
     * object rather than the task's result: doInBackground stores it there and onPostExecute reads
     * it back.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        HashMap<String, String> parameters;
        public MyAsyncTask(HashMap<String, String> p) {
            parameters = p;
        }
        protected Void doInBackground(Void... unused) {
            // An empty thumbnail name, no network and any download failure all store a null
            // bitmap, which onPostExecute shows as the default map drawable.
            if(controller.getStore().getAnuncio().getThumbnail().equals("")) {
                controller.getStore().getAnuncio().setBitmap(null);
            } else {
                if(Utils.isNetworkAvailable(activity)) {
                    try {
                        // The path is the server URL, then "/files/guia/", the announcement id and
                        // the file name; id 42 with file "a.jpg" gives serverurl +
                        // "/files/guia/42/a.jpg".
                        Bitmap b = ConnectHttpURL.getImage(activity, controller.getStore().getAnuncio().getServerurl()+"/files/guia/" + controller.getStore().getAnuncio().getId() + "/" + controller.getStore().getAnuncio().getThumbnail());
                        controller.getStore().getAnuncio().setBitmap(b);
                    }catch (Exception e){
                        controller.getStore().getAnuncio().setBitmap(null);
                    }
                } else {
                    controller.getStore().getAnuncio().setBitmap(null);
                }
            }
            return null;
        }
        protected void onPostExecute(Void unused) {
            // Runs on the main thread after the download and reads the view field, which
            // onDestroyView clears only after cancelling a running task.
            ImageView imageView = view.findViewById(R.id.imageview);
            if (controller.getStore().getAnuncio().getBitmap() == null) {
                imageView.setImageResource(R.drawable.map);
            } else {
                imageView.setImageBitmap(controller.getStore().getAnuncio().getBitmap());
            }
        }
    }
}
