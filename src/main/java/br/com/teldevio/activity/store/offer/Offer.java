/*
 * Shows the details of the offer held in the AppController's current discount: the title in the
 * action bar, prices, description, payment, warranty, expiry and picture. It then shows either the
 * store listing, with its logo and contact list, or the private seller's name and phone. onAttach
 * stores the activity and onCreateView inflates the layout and creates the session and controller,
 * so both must run before onActivityCreated fills the views. Tapping the logo opens StoreActivity
 * for the listing, and contact-list taps are passed to InfoTab. When no offer is loaded, the only
 * feedback is a connection warning when the network is down.
 */
package br.com.teldevio.activity.store.offer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.store.StoreActivity;
import br.com.teldevio.activity.store.loja.InfoTab;
import br.com.privemex.store.delivery.classes.Order;
import br.com.privemex.store.loja.classes.DiscountMobile;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

public class Offer extends ListFragment {

    /**
     * Set in onAttach and used for the application context, the resources and the action bar,
     * which requires it to be an AppCompatActivity.
     */
    Activity activity;
    View view;
    ScrollView scroll;
    SessionManager session;
    AppController controller;

    // Fragment is attached to hosting activity
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    // Triggered after onAttach(), to instantiate the view for the Fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.offer, container, false);
        session = new SessionManager(activity.getApplicationContext());
        controller = (AppController) activity.getApplicationContext();
        scroll = (ScrollView) view.findViewById(R.id.scroll);
        // Because it is focusable in touch mode and uses FOCUS_BEFORE_DESCENDANTS, the scroll view
        // itself is offered focus ahead of its children.
        scroll.setEnabled(false);
        scroll.setFocusableInTouchMode(true);
        scroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Everything below reads controller.getDiscount().getDiscount(), so the outer
        // DiscountMobile must already be set on the controller; only the inner offer is checked
        // for null.
        if (controller.getDiscount().getDiscount() != null) {

            ((AppCompatActivity) activity).getSupportActionBar().setTitle(controller.getDiscount().getDiscount().getTitle());

            TextView id = (TextView) view.findViewById(R.id.id);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView description = (TextView) view.findViewById(R.id.description);
            TextView price = (TextView) view.findViewById(R.id.price);
            TextView obs = (TextView) view.findViewById(R.id.obs);
            TextView payment = (TextView) view.findViewById(R.id.payment);
            TextView warranty = (TextView) view.findViewById(R.id.warranty);
            TextView expiring = (TextView) view.findViewById(R.id.expiring);

            // A promotion shows the discounted value as the price and the regular price in obs
            // with a strike-through. A non-promotional offer with a positive price shows that
            // price, and a zero or negative price hides both views.
            if (controller.getDiscount().getDiscount().getPromocao()) {

                price.setVisibility(View.VISIBLE);

                // With an empty period the value stands alone; otherwise "/" and the period are
                // appended, so a period of "mes" gives the formatted value followed by "/mes".
                if (controller.getDiscount().getDiscount().getPeriod().isEmpty()) {
                    price.setText(Utils.doubleToReal(String.valueOf(controller.getDiscount().getDiscount().getDiscount())));
                } else {
                    price.setText(Utils.doubleToReal(String.valueOf(controller.getDiscount().getDiscount().getDiscount()))
                            + "/" + controller.getDiscount().getDiscount().getPeriod());
                }

                obs.setVisibility(View.VISIBLE);

                if (controller.getDiscount().getDiscount().getPeriod().isEmpty()) {
                    obs.setText(Utils.doubleToReal(String.valueOf(controller.getDiscount().getDiscount().getPrice())));
                } else {
                    obs.setText(Utils.doubleToReal(String.valueOf(controller.getDiscount().getDiscount().getPrice()))
                            + "/" + controller.getDiscount().getDiscount().getPeriod());
                }

                // Strikes through obs so the regular price reads as crossed out beside the
                // promotional one.
                obs.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            } else if (controller.getDiscount().getDiscount().getPrice() > 0) {

                price.setVisibility(View.VISIBLE);

                if (controller.getDiscount().getDiscount().getPeriod().isEmpty()) {
                    price.setText(Utils.doubleToReal(String.valueOf(controller.getDiscount().getDiscount().getPrice())));
                } else {
                    price.setText(Utils.doubleToReal(String.valueOf(controller.getDiscount().getDiscount().getPrice()))
                            + "/" + controller.getDiscount().getDiscount().getPeriod());
                }

                // For a minimum price, obs becomes the plain label "A partir de" with paint flags
                // 0, so no strike-through is drawn on it.
                if (controller.getDiscount().getDiscount().getMinprice()) {
                    obs.setVisibility(View.VISIBLE);
                    obs.setText("A partir de");
                    obs.setPaintFlags(0);
                } else {
                    obs.setVisibility(View.GONE);
                }
            } else {
                price.setVisibility(View.GONE);
                obs.setVisibility(View.GONE);
            }

            id.setText(String.valueOf(controller.getDiscount().getDiscount().getId()));

            title.setText(controller.getDiscount().getDiscount().getTitle());
            description.setText(controller.getDiscount().getDiscount().getDescription());

            payment.setText(controller.getDiscount().getDiscount().getPayment());
            warranty.setText(controller.getDiscount().getDiscount().getWarranty());

            // Only promotions show an expiry line, built from the offer_expiring string and the
            // formatted expiry date.
            if (controller.getDiscount().getDiscount().getPromocao()) {
                expiring.setText(activity.getResources().getString(R.string.offer_expiring) + " " + Utils.getPortugueDate(controller.getDiscount().getDiscount().getExpiring()));
            } else {
                expiring.setVisibility(View.GONE);
            }

            // Without a bitmap, the image view keeps whatever image the layout defines.
            if (controller.getDiscount().getDiscount().getBitmap() != null) {
                imageView.setImageBitmap(controller.getDiscount().getDiscount().getBitmap());
            }

            TextView rules = (TextView) view.findViewById(R.id.rules);
            rules.setVisibility(View.VISIBLE);

            TextView name = (TextView) view.findViewById(R.id.name);
            name.setVisibility(View.VISIBLE);
            TextView contact = (TextView) view.findViewById(R.id.contact);
            ImageView logo = (ImageView) view.findViewById(R.id.logo);

            // A nonzero announce id ties the offer to a store listing. Zero means a private
            // seller, shown by login name with " (Particular)" appended and a phone entry instead
            // of a contact list.
            if (controller.getDiscount().getDiscount().getAnnounce() != 0) {

                name.setText(controller.getDiscount().getAnuncio().getTitle());
                logo.setVisibility(View.VISIBLE);
                contact.setVisibility(View.VISIBLE);

                // A listing without a picture falls back to the map drawable.
                if (controller.getDiscount().getAnuncio().getBitmap() != null) {
                    logo.setImageBitmap(controller.getDiscount().getAnuncio().getBitmap());
                } else {
                    logo.setImageResource(R.drawable.map);
                }

                logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goCompany(controller.getDiscount());
                    }
                });

                // InfoTab fills the contact list, and once a layout pass has run,
                // Utils.setListViewSize is called on the list so that its sizing uses the rows
                // already created.
                ListView listView = (ListView) view.findViewById(android.R.id.list);
                InfoTab.setContactListView(activity, listView, view, controller, session);
                listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        Utils.setListViewSize(listView);
                    }
                });

            } else {

                TextView used = (TextView) view.findViewById(R.id.used);
                used.setVisibility(View.VISIBLE);
                name.setText(controller.getDiscount().getLogin().getName() + " (Particular)");
                logo.setVisibility(View.GONE);
                InfoTab.setPhone(activity, view, controller.getDiscount().getLogin().getPhone(), session);
            }

        } else {
            // With no offer loaded, the views stay unfilled, and a toast appears only when the
            // network is unavailable.
            if (!Utils.isNetworkAvailable(activity))
                Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
        }
    }

    // Redireciona para a StoreActivity
    public void goCompany(DiscountMobile discount) {

        // Choosing a different store id replaces the controller's order with an empty Order, while
        // reopening the same store keeps the order in progress.
        if ((controller.getId() != discount.getAnuncio().getId())) {
            controller.setId(discount.getAnuncio().getId());
            controller.setOrder(new Order());
        }

        // The activity is started from the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK to launch an activity from outside an activity context.
        Intent intent = new Intent(activity.getApplicationContext(), StoreActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.getApplicationContext().startActivity(intent);
    }

    // Click menu
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Contact rows are handled by InfoTab with the same activity, controller and session that
        // were used to build them.
        InfoTab.onContactListItemClick(activity, controller, session, l, v, position, id);
    }
}
