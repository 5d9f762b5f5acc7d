/*
 * Shows the job terms page. onCreateView starts an AsyncTask that fetches the terms reply in the
 * background, and onPostExecute loads that reply as HTML into the WebView. The view field is set
 * before execute(), so the task always has a view to fill, and onDestroy cancels a load that is
 * still running.
 */
package br.com.teldevio.activity.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import java.util.HashMap;

public class JobTerms extends Fragment {
    View view;

    Context context;
    AppController controller;
    SessionManager session;

    MyAsyncTask task;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running when the screen merely stops goes on and fills the page for the return.
        if(task != null) if(task.getStatus() == AsyncTask.Status.RUNNING) task.cancel(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.termos, container, false);
        session = new SessionManager(context.getApplicationContext());
        controller = (AppController) context.getApplicationContext();

        ((AppCompatActivity) context).getSupportActionBar().setTitle("Termos das Vagas");

        // Started from onCreateView, so the terms are fetched again every time the view is
        // rebuilt, for example on return from the back stack.
        task = new MyAsyncTask();
        task.execute();

        return view;
    }

    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null if the fetch throws an OutOfMemoryError, in which case onPostExecute leaves
         * the WebView empty.
         */
        String response;

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                String webservice = session.getWebsite() + "/mobile/terms/job";
                HashMap<String, String> parameters = new HashMap<>();
                response = ManageGuiaResponse.getResponse(getActivity(), webservice, parameters, "terms", 0, "YOUR_ACCESS_TOKEN");
            } catch (OutOfMemoryError e) {
                // No data to load!
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(response != null) {
                WebView termos = (WebView) view.findViewById(R.id.termos);
                // With a null base URL, relative links in the reply have no base. The reply is
                // read as UTF-8 HTML.
                termos.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
            }
        }
    }
}
