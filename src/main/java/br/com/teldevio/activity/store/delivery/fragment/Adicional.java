/*
 * Shows the current item's name, price and description together with the menu's extras in a
 * multi-choice list, then turns the checked extras into the item's extras and subtotal. The
 * checked state lives in DeliveryActivity.checkedlist, whose indexes match the menu's extras list.
 * onResume empties the item's extras and re-checks rows from that array. The button handler then
 * appends each checked extra, adds its price to the base price, and moves on to Complemento or
 * Quantity on the back stack. onCreateView must run first, because the later callbacks use view,
 * list and controller.
 */
package br.com.teldevio.activity.store.delivery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.store.DeliveryActivity;
import br.com.teldevio.activity.store.delivery.adapter.AdapterAdicional;
import br.com.privemex.store.delivery.classes.AdicionalDelivery;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import java.util.ArrayList;

public class Adicional extends ListFragment {

    View view;
    ListView list;
    AppController controller;
    SessionManager session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.adicional, container, false);

        list = view.findViewById(android.R.id.list);

        session = new SessionManager(getActivity().getApplicationContext());
        // The application context is cast to AppController, which holds the order, item and menu
        // read in every later callback.
        controller = (AppController) getActivity().getApplicationContext();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Adicionais");

        // All setup below, including the button's handler, runs only when AppController has a
        // current order.
        if(controller.getOrder() != null) {
            ((TextView) view.findViewById(R.id.name)).setText(controller.getItem().getName());
            ((TextView) view.findViewById(R.id.price)).setText(
                    Utils.doubleToReal(String.valueOf(controller.getItem().getPrice())));
            ((TextView) view.findViewById(R.id.description)).setText(controller.getItem().getDescription());

            if (controller.getMenu() != null
                    && controller.getMenu().getAdicionallist() != null
                    && controller.getMenu().getAdicionallist().size() > 0) {
                // A choice mode is needed for setItemChecked in onResume to have any effect;
                // ListView ignores it when no mode is set. Several extras can be checked at once.
                list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                list.setItemsCanFocus(false);

                AdapterAdicional adapter = new AdapterAdicional(getActivity(), controller.getMenu().getAdicionallist());
                list.setAdapter(adapter);
            }

            Button btn = view.findViewById(R.id.button);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The subtotal starts from the item's base price and adds each checked extra.
                    // For example, a base of 20.00 with checked extras of 3.00 and 2.50 gives
                    // 25.50.
                    double price = controller.getItem().getPrice();

                    DeliveryActivity deliveryActivity = (DeliveryActivity) getActivity();
                    boolean[] checkedlist = deliveryActivity.checkedlist;
                    // Index i of checkedlist is also used as an index into the menu's extras list,
                    // so the array cannot be longer than that list.
                    for (int i = 0; i < checkedlist.length; i++) {
                        boolean checked = checkedlist[i];
                        if (checked) {
                            // Extras are appended to the list that onResume emptied, so returning
                            // here and pressing again does not add them twice.
                            controller.getItem().getAdicionallist().add(controller.getMenu().getAdicionallist().get(i));
                            price = price + controller.getMenu().getAdicionallist().get(i).getPrice();
                        }
                    }

                    controller.getItem().setSubtotal(price);

                    // Complement groups, if the menu has any, come before Quantity.
                    Fragment fragment = controller.getMenu().getMenu().getComplemento() ? new Complemento() : new Quantity();

                    // Adding the step to the back stack lets Back return here, which runs onResume
                    // again and rebuilds the extras from checkedlist.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
    }

    @Override public void onResume() {
        super.onResume();

        // Starting from an empty extras list each time lets the button rebuild the extras from
        // checkedlist alone.
        controller.getItem().setAdicionallist(new ArrayList<AdicionalDelivery>());

        DeliveryActivity deliveryActivity = (DeliveryActivity) getActivity();
        boolean[] checkedlist = deliveryActivity.checkedlist;
        // This restores the check marks from the activity's array, which only works because the
        // list's choice mode was set.
        for (int i = 0; i < checkedlist.length; i++) {
            boolean checked = checkedlist[i];
            list.setItemChecked(i, checked);
        }
    }
}
