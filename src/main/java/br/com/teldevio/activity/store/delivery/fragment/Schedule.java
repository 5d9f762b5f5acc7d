/*
 * Sets the pickup-scheduling title and wires one button that replaces the content area with
 * Checkout, keeping this screen on the back stack.
 */
package br.com.teldevio.activity.store.delivery.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

public class Schedule extends Fragment
{
    Activity activity;
    View view;

    SessionManager session;
    AppController controller;

    /**
     * Kept as a field, but only used inside onCreateView to attach the listener.
     */
    Button btnCheckout;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.schedule, container, false);

        session = new SessionManager(activity.getApplicationContext());
        controller = (AppController) activity.getApplicationContext();

        ((AppCompatActivity) activity).getSupportActionBar().setTitle("Agendamento de Retirada");

        btnCheckout = (Button) view.findViewById(R.id.btnCheckout);
        btnCheckout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // A null getActivity means the fragment is detached, so the captured activity
                // handles Back instead of starting a transaction.
                if (getActivity() != null)
                {
                    Checkout checkout = new Checkout();

                    // addToBackStack(null) lets Back from Checkout come back to this screen.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment, checkout).addToBackStack(null).commit();
                }
                else
                {
                    activity.onBackPressed();
                }
            }
        });

        return view;
    }
}
