/*
 * Shows a review form with five clickable stars and a description, and posts the review in a
 * background task for the item held in the application controller. Each star listener lights the
 * stars up to itself, darkens the rest and sets the shared rating field to its own number. insert
 * requires a rating above zero and a non-empty description. The controller's current review
 * decides whether the target is a company or a product. insert keeps the task in task2, which
 * onDestroy cancels if it is still running.
 */
package br.com.teldevio.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class addReview extends Fragment {
    Activity activity;
    SessionManager session;
    AppController controller;
    View view;
    /**
     * Ranges from 0 to 5; 0 means no star has been picked yet, and insert refuses to submit while
     * it stays 0.
     */
    int rating = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached activity, used for context, resources and toasts in the listeners and the task.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.addreview, container, false);

        session = new SessionManager(activity.getApplicationContext());
        // The cast requires the application class to be AppController; insert reads the review
        // target from it.
        controller = (AppController) activity.getApplicationContext();

        ((Button) view.findViewById(R.id.button)).setOnClickListener(this.insert);

        ((ImageView) view.findViewById(R.id.star1)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ImageView) view.findViewById(R.id.star1)).setImageResource(R.drawable.starlight);
                ((ImageView) view.findViewById(R.id.star2)).setImageResource(R.drawable.stardark);
                ((ImageView) view.findViewById(R.id.star3)).setImageResource(R.drawable.stardark);
                ((ImageView) view.findViewById(R.id.star4)).setImageResource(R.drawable.stardark);
                ((ImageView) view.findViewById(R.id.star5)).setImageResource(R.drawable.stardark);
                rating = 1;
            }
        });
        ((ImageView) view.findViewById(R.id.star2)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ImageView) view.findViewById(R.id.star1)).setImageResource(R.drawable.starlight);
                ((ImageView) view.findViewById(R.id.star2)).setImageResource(R.drawable.starlight);
                ((ImageView) view.findViewById(R.id.star3)).setImageResource(R.drawable.stardark);
                ((ImageView) view.findViewById(R.id.star4)).setImageResource(R.drawable.stardark);
                ((ImageView) view.findViewById(R.id.star5)).setImageResource(R.drawable.stardark);
                rating = 2;
            }
        });
        ((ImageView) view.findViewById(R.id.star3)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ImageView) view.findViewById(R.id.star1)).setImageResource(R.drawable.starlight);
                ((ImageView) view.findViewById(R.id.star2)).setImageResource(R.drawable.starlight);
                ((ImageView) view.findViewById(R.id.star3)).setImageResource(R.drawable.starlight);
                ((ImageView) view.findViewById(R.id.star4)).setImageResource(R.drawable.stardark);
                ((ImageView) view.findViewById(R.id.star5)).setImageResource(R.drawable.stardark);
                rating = 3;
            }
        });
        ((ImageView) view.findViewById(R.id.star4)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ImageView) view.findViewById(R.id.star1)).setImageResource(R.drawable.starlight);
                ((ImageView) view.findViewById(R.id.star2)).setImageResource(R.drawable.starlight);
                ((ImageView) view.findViewById(R.id.star3)).setImageResource(R.drawable.starlight);
                ((ImageView) view.findViewById(R.id.star4)).setImageResource(R.drawable.starlight);
                ((ImageView) view.findViewById(R.id.star5)).setImageResource(R.drawable.stardark);
                rating = 4;
            }
        });
        ((ImageView) view.findViewById(R.id.star5)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ImageView) view.findViewById(R.id.star1)).setImageResource(R.drawable.starlight);
                ((ImageView) view.findViewById(R.id.star2)).setImageResource(R.drawable.starlight);
                ((ImageView) view.findViewById(R.id.star3)).setImageResource(R.drawable.starlight);
                ((ImageView) view.findViewById(R.id.star4)).setImageResource(R.drawable.starlight);
                ((ImageView) view.findViewById(R.id.star5)).setImageResource(R.drawable.starlight);
                rating = 5;
            }
        });

        ((AppCompatActivity) activity).getSupportActionBar().setTitle(activity.getResources().getString(R.string.action_review));
        return view;
    }

    /**
     * Checks the star rating first and then the description; only when both pass is the review map
     * built and the task started.
     */
    public View.OnClickListener insert = new View.OnClickListener() {
        public void onClick(View v) {

            EditText description = (EditText) view.findViewById(R.id.description);

            if (rating > 0) {
                if (description.getText().toString().isEmpty()) {
                    Toast.makeText(activity, "Informe a descrição", Toast.LENGTH_LONG).show();
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    HashMap<String, File> files = new HashMap<>();
                    // A non-zero company id makes this a company review; otherwise the product id
                    // is sent as it is, with service "product".
                    if (controller.getReview().getCompanyid() != 0) {
                        map.put("service", "company");
                        map.put("id", String.valueOf(controller.getReview().getCompanyid()));
                    } else {
                        map.put("service", "product");
                        map.put("id", String.valueOf(controller.getReview().getProductid()));
                    }
                    // The session's login id identifies the reviewer.
                    map.put("login", String.valueOf(session.getLogin()));
                    // rating is a number from 1 to 5 here, because the check above rejects 0.
                    map.put("rating", String.valueOf(rating));
                    map.put("description", description.getText().toString());
                    // The files map stays empty; the constructor takes it only to match the shape
                    // of the upload task.
                    task2 = new MyAsyncTask(map, files);
                    task2.execute();
                }
            } else {
                Toast.makeText(activity, "Escolha entre 1 e 5 estrelas", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a running task is cancelled, and only when the fragment is destroyed; a task still
        // running when the screen merely stops goes on, and its onPostExecute closes the screen
        // for the user's return. A cancelled task skips onPostExecute.
        if ((task2 != null) && (task2.getStatus() == AsyncTask.Status.RUNNING)) {
            task2.cancel(true);
        }
    }

    MyAsyncTask task2;

    /**
     * Shows a progress dialog, posts the review in the background and reports the reply; the
     * fields carry the state between these phases.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        boolean success = false;
        String dialog;
        ProgressDialog pDialog;
        HashMap<String, String> parameters;
        HashMap<String, File> files;
        String response;

        public MyAsyncTask(HashMap<String, String> parameters, HashMap<String, File> files) {
            this.parameters = parameters;
            this.files = files;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Por favor, espere...");
            // Back dismisses the dialog but leaves the request running.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Endpoint is the session's site base plus the review path.
                String url = session.getWebsite() + "/avaliacao";
                response = ConnectHttpURL.postRequest(activity, url, parameters, "YOUR_API_TOKEN");
                // Only "dialog" is read from the reply; this task keeps no success flag, so the
                // reply text alone decides the outcome.
                if (!response.isEmpty()) dialog = new JSONObject(response).getString("dialog");
            } catch (JSONException | OutOfMemoryError e) {
                // A malformed reply still counts as non-empty, so the screen closes with this
                // fallback message.
                dialog = activity.getResources().getString(R.string.error_announce);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing()) pDialog.dismiss();
            // Any non-empty reply counts as done and closes the screen, showing the reply's
            // "dialog".
            if (!response.isEmpty()) {
                getActivity().onBackPressed();
                // Uses the cached activity because the screen is being left by the back press just
                // before.
                Toast.makeText(activity, dialog, Toast.LENGTH_LONG).show();
            } else {
                // With an empty reply, a toast appears only when no network is available;
                // otherwise nothing is shown.
                if (!Utils.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Only hands the result to the superclass; this screen starts no activity for a result itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
