/*
 * Shows when the local data was last updated and offers a button that clears the cache and
 * restarts the app. The date comes from the session; if it is missing or blank, a default date is
 * stored first, so the label always shows a value. The click handler acts only when Wi-Fi is
 * available. It clears the cache, resets the stored date to the default, and relaunches the app's
 * launch activity. The fields set in onAttach and onCreateView are shared with the listener, so
 * the listener relies on the fragment having been attached and its view created.
 */
package br.com.teldevio.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

public class Config extends Fragment {

    /**
     * Host activity captured in onAttach; onCreateView and the click listener reach resources,
     * context and the action bar through it.
     */
    Activity activity;
    AppController controller;
    SessionManager session;

    View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.config, container, false);

        session = new SessionManager(activity.getApplicationContext());
        // The cast succeeds only if the application object is an AppController; otherwise it
        // throws ClassCastException.
        controller = (AppController) activity.getApplicationContext();

        ((AppCompatActivity)activity).getSupportActionBar().setTitle(R.string.config);

        TextView date = view.findViewById(R.id.date);

        // Null and empty are tested in separate branches because calling isEmpty on a null value
        // would throw; either case stores the default date.
        if(session.getDatabaseupdate() == null) {
            session.setDatabaseupdate(Utils.getOnlyDate(Utils.getDefaultdate()));
        } else if(session.getDatabaseupdate().isEmpty()) {
            session.setDatabaseupdate(Utils.getOnlyDate(Utils.getDefaultdate()));
        }

        date.setText(activity.getResources().getString(R.string.last_update)+": "+session.getDatabaseupdate());

        final Button btn_update = view.findViewById(R.id.button);
        btn_update.setOnClickListener(update);

        return view;
    }

    public View.OnClickListener update = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if(Utils.isWiFiAvailable(activity.getApplicationContext())) {

                // The stored date is reset to the default, so after the restart the label shows
                // the default date instead of the previous one.
                Utils.deleteCache(activity.getApplicationContext());
                session.setDatabaseupdate(Utils.getOnlyDate(Utils.getDefaultdate()));

                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance of the
                // launch activity, and finish closes this one, which together amount to a restart.
                Intent i = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                activity.finish();

            } else {
                // Without Wi-Fi nothing is cleared or reset; only a message is shown.
                Toast.makeText(activity.getApplicationContext(), R.string.wifi, Toast.LENGTH_LONG).show();
            }
        }
    };

}
