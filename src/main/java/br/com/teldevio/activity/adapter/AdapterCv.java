/*
 * Builds a list from string maps whose "service" entry picks the row. The row is a fixed
 * "Profissionais Cadastrados" heading, a job-ad row with a button, or by default a CV row showing
 * the "position" and "neighborhood" values. The job button opens the "job" screen, going through
 * the login screen when the session has no login. It does this only when a network is available.
 */
package br.com.teldevio.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.teldevio.R;
import br.com.teldevio.activity.TertiaryActivity;
import br.com.teldevio.panel.LoginActivity;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.SessionManager;

import java.util.HashMap;
import java.util.List;

public class AdapterCv extends BaseAdapter {

    /**
     * Static and shared across instances; each constructor call replaces it.
     */
    private static LayoutInflater inflater;
    private Activity activity;
    private List<HashMap<String, String>> list;
    SessionManager session;

    public AdapterCv(SessionManager session, Activity activity, List<HashMap<String, String>> list) {

        this.activity = activity;
        this.session = session;
        this.list = list;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Every map must contain "service", since a missing entry makes equals throw. Rows are
        // inflated fresh on every call, so the incoming view is never reused.
        if (list.get(position).get("service").equals("title")) {

            view = inflater.inflate(R.layout.item_title, null);
            TextView title = view.findViewById(R.id.title);
            title.setText("Profissionais Cadastrados");

            return view;

        } else if (list.get(position).get("service").equals("job")) {

            view = inflater.inflate(R.layout.item_ads_job, null);
            TextView text = view.findViewById(R.id.text);
            text.setText("Sua vaga de emprego ser\u00e1 enviada para profissionais");

            Button job = view.findViewById(R.id.job);
            job.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Without a network, only a long toast with the connection string is shown and
                    // nothing is started.
                    if (Utils.isNetworkAvailable(activity)) {

                        Intent intent;

                        // sem login, vai primeiro para a tela de login
                        if (session.getLogin() != 0) {
                            intent = new Intent(activity.getApplicationContext(), TertiaryActivity.class);
                        } else {
                            intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                        }

                        // Both targets receive service "job"; TertiaryActivity maps it to the
                        // addJob screen, here without "id" or "database" extras.
                        intent.putExtra("service", "job");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);

                    } else {
                        Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                    }

                }
            });

            return view;

        } else {

            // Any service value other than "title" or "job" falls through to a CV row; missing
            // "position" or "neighborhood" entries leave that text blank.
            view = inflater.inflate(R.layout.item_curriculum, null);

            TextView position2 = view.findViewById(R.id.position);
            position2.setText(list.get(position).get("position"));

            TextView neighborhood = view.findViewById(R.id.neighborhood);
            neighborhood.setText(list.get(position).get("neighborhood"));

            return view;
        }

    }

}
