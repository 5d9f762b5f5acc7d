/*
 * Shows the item being added to the order (name, unit subtotal, description and observation) while
 * DeliveryActivity keeps the chosen quantity. The confirm button writes the quantity, trimmed
 * observation and line total onto the shared item, then setTotal stores that item in the order,
 * clears it and recomputes the order's subtotal and total before Cart is opened. setTotal relies
 * on the activity's backbutton flag to tell a first add, which appends, from a return to this
 * screen, which replaces the last entry.
 */
package br.com.teldevio.activity.store.delivery.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.store.DeliveryActivity;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

public class Quantity extends Fragment
{
    Activity activity;

    View view;

    SessionManager session;
    AppController controller;

    EditText obs;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.quantity, container, false);

        session = new SessionManager(activity.getApplicationContext());
        controller = (AppController) activity.getApplicationContext();

        // The activity's quantity is reset each time the view is built; onResume then loads the
        // item's own quantity when an item exists.
        DeliveryActivity activity = (DeliveryActivity) this.activity;
        activity.resetQuantity();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // After onCreate
        // Before onStart
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity) activity).getSupportActionBar().setTitle("Quantidade");

        // Labels and the button listener are set up only while a current item exists; setTotal
        // clears it, so a screen shown afterward stays blank.
        if (controller.getItem() != null)
        {
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(controller.getItem().getName());

            TextView price = (TextView) view.findViewById(R.id.price);

            // Minimum-price items get the "A partir de" prefix on their subtotal.
            if (controller.getItem().getMinprice())
            {
                price.setText("A partir de " + Utils.doubleToReal(String.valueOf(controller.getItem().getSubtotal())));
            }
            else
            {
                price.setText(Utils.doubleToReal(String.valueOf(controller.getItem().getSubtotal())));
            }

            TextView description = (TextView) view.findViewById(R.id.description);
            description.setText(controller.getItem().getDescription());

            obs = (EditText) view.findViewById(R.id.obs);
            obs.setText(controller.getItem().getObs());

            Button button = (Button) view.findViewById(R.id.button);
            button.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    if (getActivity() != null)
                    {
                        DeliveryActivity activity = (DeliveryActivity) Quantity.this.activity;
                        // Quantity comes from the activity, not from this fragment, so both must
                        // refer to the same DeliveryActivity.
                        int quantity = activity.getQuantity();

                        controller.getItem().setQuantity(quantity);
                        controller.getItem().setObs(obs.getText().toString().trim());
                        // Line total is quantity times unit subtotal, e.g. 3 × 12.50 = 37.50.
                        controller.getItem().setTotal(quantity * controller.getItem().getSubtotal());

                        // The order's minimum-price flag is only ever set to true here, never
                        // cleared, so one such item marks the whole order.
                        if (controller.getItem().getMinprice())
                        {
                            controller.getOrder().setMinprice(true);
                        }

                        Cart cart = new Cart();
                        // Must run after the item's fields are set, because setTotal stores the
                        // item as it is, sums the totals and then clears the item.
                        Quantity.setTotal(Quantity.this.activity, controller);

                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment, cart).addToBackStack(null).commit();
                    }
                    else
                    {
                        Quantity.this.activity.onBackPressed();
                    }
                }
            });
        }
    }

    /**
     * Static so other screens can recompute totals; the context must be a DeliveryActivity or the
     * cast throws. When an item is pending it is appended the first time (the flag is then set)
     * and on later calls replaces the last entry, so confirming again after going back does not
     * add a duplicate. Totals are then recomputed from every entry: items of 37.50 and 20.00 with
     * tax 5.00 give subtotal 57.50 and total 62.50.
     */
    public static void setTotal(Context context, AppController controller)
    {
        if (controller.getItem() != null)
        {
            DeliveryActivity activity = (DeliveryActivity) context;
            boolean backbutton = activity.getBackbutton();

            if (!backbutton)
            {
                controller.getOrder().getItemlist().add(controller.getItem());
                activity.setBackbutton(true);
            }
            else
            {
                // lastItem is the list size, so size - 1 is the entry appended on the first call.
                int lastItem = controller.getOrder().getItemlist().size();
                controller.getOrder().getItemlist().set((lastItem - 1), controller.getItem());
            }

            // Clearing the item means the next item starts fresh.
            controller.setItem(null);
        }

        double subtotal = 0;

        for (int i = 0; i < controller.getOrder().getItemlist().size(); i++)
        {
            subtotal += controller.getOrder().getItemlist().get(i).getTotal();
        }

        controller.getOrder().setSubtotal(subtotal);
        controller.getOrder().setTotal(controller.getOrder().getSubtotal() + controller.getOrder().getTax());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Shows the item's quantity and copies it into the activity so its controls start from
        // that value; with no item the text and activity value stay as they were.
        TextView quantity = (TextView) view.findViewById(R.id.quantity);

        if (controller.getItem() != null)
        {
            quantity.setText(String.valueOf(controller.getItem().getQuantity()));

            DeliveryActivity activity = (DeliveryActivity) this.activity;
            activity.setQuantity(controller.getItem().getQuantity());
        }
    }
}
