/*
 * Lets the signed-in user edit one of their reviews. On creation it loads the review named by the
 * "id" argument and shows its stars and text; the button sends the new rating and description.
 * Both paths go through MyAsyncTask, and which path runs depends on whether it receives a map of
 * changes. Each path adds "id" and the session's login and shows a progress dialog while it runs.
 * Star taps go through setRating, which keeps the chosen value in rating for the check in update.
 */
package br.com.teldevio.panel.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.privemex.store.loja.classes.NoticiaClass;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.SessionManager;

import com.google.gson.JsonParseException;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

// Edita uma avaliação do usuário ("id"): carrega de /mobile/panel/review e envia para /mobile/panel/review/update.
public class editReview extends Fragment {
    /**
     * Taken in onAttach, which runs before onCreateView, so the session and the dialogs can use
     * it.
     */
    Activity activity;
    SessionManager session;
    View view;
    int rating = 0;
    /**
     * Star view ids in display order, so index i stands for i + 1 stars.
     */
    static final int[] stars = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.addreview, container, false);
        session = new SessionManager(activity.getApplicationContext());
        for (int i = 0; i < stars.length; i++) {
            // The listener captures this effectively final copy of i + 1, so the first star gives
            // 1 and the fifth gives 5.
            final int star = i + 1;
            view.findViewById(stars[i]).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setRating(star);
                }
            });
        }
        ((Button) view.findViewById(R.id.button)).setOnClickListener(update);
        ((AppCompatActivity) activity).getSupportActionBar().setTitle(R.string.action_review);
        // A null map selects load mode. The fragment must already have arguments, because the
        // task's constructor reads "id" from them.
        new MyAsyncTask(null).execute();
        return view;
    }

    // Lights the stars up to the rating and darkens the rest.
    void setRating(int rating) {
        // setRating(3), for example, lights indices 0 to 2 and darkens 3 and 4.
        this.rating = rating;
        for (int i = 0; i < stars.length; i++) {
            ((ImageView) view.findViewById(stars[i])).setImageResource(i < rating ? R.drawable.starlight : R.drawable.stardark);
        }
    }

    View.OnClickListener update = new View.OnClickListener() {
        public void onClick(View v) {
            String description = ((EditText) view.findViewById(R.id.description)).getText().toString();
            // A rating of 0 means no star was tapped and none was loaded, because both of those
            // set a value from 1 to 5.
            if (rating == 0) {
                Toast.makeText(activity, "Escolha entre 1 e 5 estrelas", Toast.LENGTH_LONG).show();
            } else if (description.isEmpty()) {
                Toast.makeText(activity, "Informe a descrição", Toast.LENGTH_LONG).show();
            } else {
                // Only the edited values go in here; MyAsyncTask adds the id and the login.
                HashMap<String, String> map = new HashMap<>();
                map.put("rating", String.valueOf(rating));
                map.put("description", description);
                new MyAsyncTask(map).execute();
            }
        }
    };

    // With no changes it loads the review; with changes it sends them.
    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        HashMap<String, String> parameters;
        boolean load;
        String response;
        String dialog = "";
        boolean success = false;
        NoticiaClass review;
        ProgressDialog pDialog;

        MyAsyncTask(HashMap<String, String> changes) {
            // Load mode is chosen only by a null map; an empty map still sends an update.
            load = changes == null;
            // In send mode the caller's own map receives id and login.
            parameters = load ? new HashMap<String, String>() : changes;
            // Arguments are read on the UI thread when the task is built, not in the background.
            parameters.put("id", getArguments().getString("id"));
            parameters.put("login", String.valueOf(session.getLogin()));
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Por favor, espere...");
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (load) {
                response = ManageGuiaResponse.getResponse(activity, session.getWebsite() + "/mobile/panel/review", parameters, "review", 0, session.getAuthenticationtoken());
                // An empty string marks no reply. A reply that does not parse leaves review null,
                // and the check below turns that into no reply.
                if (response != "") {
                    try {
                        review = new Gson().fromJson(response, NoticiaClass.class);
                    } catch (JsonParseException e) {
                    }
                    // A reply that is not a review counts as none.
                    if (review == null) response = "";
                }
            } else {
                // Send mode posts straight to the update path with the session token and does not
                // go through the local response store.
                response = ConnectHttpURL.postRequest(activity, session.getWebsite() + "/mobile/panel/review/update", parameters, session.getAuthenticationtoken());
                try {
                    if (response != "") {
                        JSONObject jsonObject = new JSONObject(response);
                        // The reply must carry both "dialog" and "success". Non-JSON text or a
                        // missing key throws JSONException, which leaves success false and shows
                        // the generic error text.
                        dialog = jsonObject.getString("dialog");
                        success = jsonObject.getBoolean("success");
                    }
                } catch (JSONException e) {
                    dialog = activity.getResources().getString(R.string.error_announce);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissing only while the dialog is shown avoids acting on one that is already
            // closed.
            if (pDialog.isShowing()) pDialog.dismiss();
            // An empty response gives a toast only when the network is down; with a network,
            // nothing is shown.
            if (response == "") {
                if (!Utils.isNetworkAvailable(activity)) Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
            } else if (load) {
                // review is non-null here, because doInBackground blanked response whenever
                // parsing gave no review.
                setRating(review.getRating());
                ((EditText) view.findViewById(R.id.description)).setText(review.getDescription());
            } else {
                // On success the screen is left and the server's message is still shown; on
                // failure the screen stays with that message.
                if (success) getActivity().onBackPressed();
                Toast.makeText(activity, dialog, Toast.LENGTH_LONG).show();
            }
        }
    }
}
