/*
 * Offers two ways to advertise. The company button opens the website's advertising page in a
 * browser. The job button opens the in-app job form for a logged-in user, or LoginActivity
 * otherwise. Both paths first check the network and show the connection toast when offline.
 */
package br.com.teldevio.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.panel.LoginActivity;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

public class AnuncieAqui extends Fragment {

    Context context;
    View view;
    SessionManager session;
    AppController controller;

    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is stored as the context, so the AppCompatActivity cast for the action
        // bar holds.
        this.context = getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.anuncie_aqui, container, false);

        session = new SessionManager(context.getApplicationContext());

        // The cast only succeeds if the application object is an AppController.
        controller = (AppController) context.getApplicationContext();

        ((AppCompatActivity) context).getSupportActionBar().setTitle("Anuncie Aqui");

        // Anunciar a sua loja

        ((Button) view.findViewById(R.id.company)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(context)) {
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    // The URL is the session website followed by "/anuncie-aqui". ACTION_VIEW lets
                    // the system pick the app that opens it.
                    it.setData(Uri.parse(new SessionManager(context.getApplicationContext()).getWebsite() + "/anuncie-aqui"));
                    context.startActivity(it);
                } else {
                    Toast.makeText(context, R.string.connection, Toast.LENGTH_LONG).show();
                }

            }
        });

        //  Anunciar um emprego / vaga

        ((Button) view.findViewById(R.id.job)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(context)) {

                    // A non-zero login value goes straight to the job form. Zero sends the user to
                    // LoginActivity, with the extra service set to "job".
                    if(session.getLogin() != 0){

                        Fragment fragment = new addJob();
                        // Replacing the fragment container with back stack enabled lets Back
                        // return to this screen.
                        getActivity().getSupportFragmentManager()
                                .beginTransaction().replace(R.id.fragment, fragment)
                                .addToBackStack(null)
                                .commit();

                    }else{

                        Intent intent = new Intent(context.getApplicationContext(), LoginActivity.class);
                        intent.putExtra("service", "job");
                        // NEW_TASK is required because the intent is started from the application
                        // context rather than the activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                } else {
                    Toast.makeText(context, R.string.connection, Toast.LENGTH_LONG).show();
                }

            }
        });

        return view;
    }
}
