/*
 * Lets the user pick a size for the item being ordered from the shared menu's subcategory list.
 * While building the view it resets the activity's option state and shows the item's name, base
 * price and description. A row tap records the selection in the adapter, and the button copies
 * that size's name and price onto the item. It then opens exactly one next screen based on the
 * menu's flags. onResume re-selects the row whose name matches the item's saved subcategory.
 */
package br.com.teldevio.activity.store.delivery.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.store.DeliveryActivity;
import br.com.teldevio.activity.store.delivery.adapter.AdapterSize;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

public class Size extends ListFragment
{
    /**
     * Host activity captured in onAttach; it must be a DeliveryActivity because onCreateView casts
     * it.
     */
    Activity activity;
    View view;

    SessionManager session;
    AppController controller;

    ListView list;
    /**
     * Built only when the menu has subcategories; it holds the selected index the button reads.
     */
    AdapterSize adapter;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.size, container, false);

        session = new SessionManager(activity.getApplicationContext());
        controller = (AppController) activity.getApplicationContext();

        DeliveryActivity deliveryActivity = (DeliveryActivity) activity;
        // Option state in the activity is reset each time this view is built, before any option
        // screen is reached.
        deliveryActivity.resetOption();

        ((AppCompatActivity) activity).getSupportActionBar().setTitle("Tamanhos");

        if (controller.getItem() != null)
        {
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(controller.getItem().getName());

            TextView price = (TextView) view.findViewById(R.id.price);
            // The item's base price is shown with the "A partir de" prefix, because the chosen
            // size sets the real price.
            price.setText("A partir de " + Utils.doubleToReal(String.valueOf(controller.getItem().getPrice())));

            TextView description = (TextView) view.findViewById(R.id.description);
            description.setText(controller.getItem().getDescription());
        }

        Button button = (Button) view.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (getActivity() != null)
                {
                    int index = adapter.getSelectedIndex();

                    if (index > -1)
                    {
                        // The same index is used in subcategorylist and subcategoryitemlist, both
                        // passed to the adapter, so the two lists are read as parallel by
                        // position. Price, subtotal and total all take the size's price; with a
                        // price of 30.00, Quantity later makes total 60.00 for quantity 2.
                        controller.getItem().setSubcategory(controller.getMenu().getSubcategorylist().get(index).getName());
                        controller.getItem().setPrice(controller.getMenu().getSubcategoryitemlist().get(index).getPrice());
                        controller.getItem().setSubtotal(controller.getMenu().getSubcategoryitemlist().get(index).getPrice());
                        controller.getItem().setTotal(controller.getMenu().getSubcategoryitemlist().get(index).getPrice());

                        Fragment fragment = null;

                        // Only one next screen is opened: options take precedence over adicionais,
                        // then complements, and Quantity comes last.
                        if (controller.getMenu().getMenu().getOpcao())
                        {
                            fragment = new Options();
                        }
                        else if (controller.getMenu().getMenu().getAdicional())
                        {
                            fragment = new Adicional();
                        }
                        else if (controller.getMenu().getMenu().getComplemento())
                        {
                            fragment = new Complemento();
                        }
                        else
                        {
                            fragment = new Quantity();
                        }

                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).addToBackStack(null).commit();
                    }
                    else
                    {
                        // No size chosen yet, so the flow stays on this screen.
                        Toast.makeText(activity, "Favor escolher um tamanho", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // Detached fragment: the captured activity's Back is used instead of a
                    // transaction.
                    activity.onBackPressed();
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // After onCreate
        // Before onStart
        super.onActivityCreated(savedInstanceState);

        if (controller.getMenu() != null)
        {
            if (controller.getMenu().getSubcategorylist() != null && controller.getMenu().getSubcategorylist().size() > 0)
            {
                list = (ListView) view.findViewById(android.R.id.list);
                // Not focusable, so taps reach onListItemClick as row selections.
                list.setFocusable(false);
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                adapter = new AdapterSize(activity, controller.getMenu().getSubcategorylist(), controller.getMenu().getSubcategoryitemlist());

                list.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id)
    {
        super.onListItemClick(list, view, position, id);

        // The adapter keeps the selection itself; notifyDataSetChanged redraws the rows so the
        // highlight moves.
        adapter.setSelectedIndex(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (controller.getMenu() != null)
        {
            if (controller.getMenu().getSubcategorylist() != null)
            {
                for (int i = 0; i < controller.getMenu().getSubcategorylist().size(); i++)
                {
                    // The first subcategory whose name equals the item's stored subcategory is
                    // selected; with no match the adapter keeps its current selection.
                    if (controller.getItem().getSubcategory().equals(controller.getMenu().getSubcategorylist().get(i).getName()))
                    {
                        adapter.setSelectedIndex(i);
                        adapter.notifyDataSetChanged();

                        break;
                    }
                }
            }
        }
    }
}
