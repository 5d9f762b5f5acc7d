/*
 * Shows the shared store's payment methods in a single-choice list and records the chosen method's
 * name on the shared order held by AppController. Choosing "Dinheiro" opens a dialog whose text is
 * stored as the order's change. The continue button goes to Checkout only once a method is
 * selected, and it reopens that dialog while a "Dinheiro" order still has no change text. The
 * activity is captured in onAttach and the controller in onCreateView, and every later callback
 * reads both. onResume re-highlights the order's saved method when the screen comes back from the
 * back stack.
 */
package br.com.teldevio.activity.store.delivery.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.store.delivery.adapter.AdapterPayment;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

public class Payment extends ListFragment
{
    /**
     * Host activity captured in onAttach; later callbacks use it as the context for the title, the
     * dialog, toasts and back navigation.
     */
    Activity activity;

    View view;

    SessionManager session;
    /**
     * Application object cast to AppController; it holds the order and store that this screen and
     * the other delivery screens share.
     */
    AppController controller;

    /**
     * Input shown inside the change dialog; each payMoney call replaces it with a fresh one.
     */
    EditText changeEditText;

    ListView list;
    /**
     * Tracks the selected row; it is created only when the store has a non-empty payment list, so
     * it can stay null.
     */
    AdapterPayment adapter;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.payment, container, false);

        session = new SessionManager(activity.getApplicationContext());
        controller = (AppController) activity.getApplicationContext();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // After onCreate
        // Before onStart
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity) activity).getSupportActionBar().setTitle("Forma de Pagamento");

        if (controller.getOrder() != null)
        {
            changeEditText = new EditText(activity);
            changeEditText.setText(controller.getOrder().getChange());
        }

        // The total, the list and the button listener are set up only when a store is loaded;
        // without one the button has no handler.
        if (controller.getStore() != null)
        {
            TextView totalTextView = (TextView) view.findViewById(R.id.total);

            // A minimum-price order shows its total prefixed with "A partir de", e.g. "Total: A
            // partir de " followed by the formatted total.
            if (controller.getOrder().getMinprice())
            {
                totalTextView.setText("Total: A partir de " + Utils.doubleToReal(String.valueOf(controller.getOrder().getTotal())));
            }
            else
            {
                totalTextView.setText("Total: " + Utils.doubleToReal(String.valueOf(controller.getOrder().getTotal())));
            }

            // An empty or missing payment list leaves the adapter null, so a button press then
            // falls through to the toast below.
            if (controller.getStore().getPaymentlist() != null && controller.getStore().getPaymentlist().size() > 0)
            {
                list = (ListView) view.findViewById(android.R.id.list);
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                adapter = new AdapterPayment(activity, controller.getStore().getPaymentlist());

                list.setAdapter(adapter);
            }

            Button button = (Button) view.findViewById(R.id.button);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A null getActivity means the fragment is no longer attached, so the captured
                    // activity's back press is used instead of a transaction.
                    if (getActivity() != null)
                    {
                        // A selected index of -1, or no list to pick from, means no payment
                        // method is selected yet.
                        if (adapter != null && adapter.getSelectedIndex() > -1)
                        {
                            String change = controller.getOrder().getChange();

                            // A "Dinheiro" order with change "" opens the dialog and stays here;
                            // with change "50" it goes on to Checkout, as does any other method.
                            if (controller.getOrder().getPayment().equals("Dinheiro") && change.isEmpty())
                            {
                                payMoney();
                            }
                            else
                            {
                                // Added to the back stack so Back returns to this screen, where
                                // onResume restores the selection.
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new Checkout()).addToBackStack(null).commit();
                            }
                        }
                        else
                        {
                            // Reached when no row is selected yet, or when there is no list to
                            // choose from.
                            Toast.makeText(activity, activity.getResources().getText(R.string.payment), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        activity.onBackPressed();
                    }
                }
            });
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

        // Position indexes the same payment list the adapter was built from, so the clicked row
        // and the stored name match.
        String payment = controller.getStore().getPaymentlist().get(position).getName();
        controller.getOrder().setPayment(payment);

        // Choosing "Dinheiro" asks for the change right away, before the continue button is
        // pressed.
        if (payment.equals("Dinheiro"))
        {
            payMoney();
        }
    }

    /**
     * Builds a new input pre-filled with the order's current change and shows it in a dialog. OK
     * writes the trimmed text back to the order; Cancel only closes, so the earlier change text
     * stays.
     */
    public void payMoney()
    {
        changeEditText = new EditText(activity);
        changeEditText.setText(controller.getOrder().getChange());

        // The second setView call is the one that counts, so the dialog's content is
        // changeEditText.
        new AlertDialog.Builder(view.getContext()).setTitle(activity.getResources().getText(R.string.text_checkout_change)).setView(null).setView(changeEditText).setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Trimming turns a whitespace-only entry into "", which makes the continue
                        // button open this dialog again.
                        controller.getOrder().setChange(changeEditText.getText().toString().trim());

                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Selects the first payment entry whose name equals the order's payment, e.g. the third
        // entry gets index 2. With no match the adapter's selection is left as it was.
        if (controller.getStore() != null && controller.getStore().getPaymentlist() != null)
        {
            for (int i = 0; i < controller.getStore().getPaymentlist().size(); i++)
            {
                if (controller.getOrder().getPayment().equals(controller.getStore().getPaymentlist().get(i).getName()))
                {
                    adapter.setSelectedIndex(i);
                    adapter.notifyDataSetChanged();

                    break;
                }
            }
        }
    }
}
