/*
 * Reloads the current store from the web site's "/mobile/store" endpoint, using the id of the
 * store already held by AppController, and shows its services grouped by category in an expandable
 * list. An AsyncTask does the work: a progress dialog appears on the UI thread, then the
 * background step fetches and parses the JSON with Gson, replaces the shared store and downloads
 * the logo of each discount. onPostExecute then builds the adapter. The fragment field store is
 * written on the background thread and read in onPostExecute, and onDestroyView cancels a running
 * task so that onPostExecute never runs without a view.
 */
package br.com.teldevio.activity.store.delivery.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.store.delivery.adapter.AdapterSchedule;
import br.com.privemex.store.loja.classes.StoreMobile;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ScheduleTab extends Fragment
{
    Activity activity;

    SessionManager session;
    AppController controller;

    /**
     * Result of the last load; written by doInBackground and read by onPostExecute.
     */
    StoreMobile store = null;

    /**
     * Kept so onDestroyView can cancel the load that belongs to the current view.
     */
    MyAsyncTask task;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.cardapio, container, false);

        controller = (AppController) activity.getApplicationContext();
        session = new SessionManager(activity.getApplicationContext());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // After onCreate
        // Before onStart
        super.onActivityCreated(savedInstanceState);

        // Cleared before each load, so a failed load shows nothing instead of a previous result.
        store = null;

        HashMap<String, String> params = new HashMap<String, String>();
        // Requires a store already loaded into the controller; its id selects which store the
        // server returns.
        params.put("id", String.valueOf(controller.getStore().getAnuncio().getId()));

        task = new MyAsyncTask(params);
        task.execute();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Stops a running load when the fragment's view goes, which onPostExecute fills; the next
        // view loads again. A load still running while the screen is stopped finishes and fills
        // the list. After cancel, AsyncTask calls onCancelled instead of onPostExecute.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
        {
            task.cancel(true);
        }
    }

    private class MyAsyncTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Cancelable, so Back hides the dialog, but the task keeps running and still fills the
         * list.
         */
        private ProgressDialog pDialog;

        /**
         * Query parameters passed to the request; here only the store id.
         */
        HashMap<String, String> parameters;

        String response;

        public MyAsyncTask(HashMap<String, String> params)
        {
            parameters = params;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Por favor, espere...");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            String url = session.getWebsite() + "/mobile/store";
            String key = "YOUR_API_KEY";

            // Runs on the background thread; an empty reply skips parsing and leaves store null.
            response = ConnectHttpURL.getRequest(activity, url, parameters, key);

            if (!"".equals(response))
            {
                Gson gson = new Gson();
                Type responseType = new TypeToken<StoreMobile>()
                {
                }.getType();
                try
                {
                    store = gson.fromJson(response, responseType);
                }
                catch (JsonParseException e)
                {
                    // A reply that is not a store is handled like one that parses to none.
                }
                if (store != null)
                {
                    // A reloaded store replaces the shared one, so other screens see the reloaded
                    // data; a reply that parses to none keeps the one they show.
                    controller.setStore(store);

                    // Each discount of each service gets its logo downloaded before onPostExecute
                    // runs, so the adapter receives ready bitmaps. For store id 42 and logoname
                    // "a.png" the image is fetched from the website followed by
                    // "/files/guia/42/a.png"; an empty name gives a null bitmap.
                    for (int i = 0; i < store.getServicelist().size(); i++)
                    {
                        for (int j = 0; j < store.getServicelist().get(i).getDiscountlist().size(); j++)
                        {
                            try
                            {
                                String photo = store.getServicelist().get(i).getDiscountlist().get(j).getLogoname();

                                if (!photo.isEmpty())
                                {
                                    Bitmap bitmap = ConnectHttpURL.getImage(activity, session.getWebsite() + "/files/guia/" + store.getAnuncio().getId() + "/" + photo);
                                    store.getServicelist().get(i).getDiscountlist().get(j).setBitmap(bitmap);
                                }
                                else
                                {
                                    store.getServicelist().get(i).getDiscountlist().get(j).setBitmap(null);
                                }
                            }
                            catch (Exception exception)
                            {
                                // Any failure, including a null logoname, leaves that discount's
                                // bitmap null and moves on to the next.
                                store.getServicelist().get(i).getDiscountlist().get(j).setBitmap(null);
                            }
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            // The dialog is closed whether or not the load produced a store.
            if (pDialog.isShowing())
            {
                pDialog.dismiss();
            }

            // A reply that parses to no store is handled like an empty one.
            if (store != null)
            {
                AdapterSchedule adapter = new AdapterSchedule(activity, store.getServicelist(), store.getServicecategorylist());
                // getView is non-null here because onDestroyView cancels a running task, and after
                // that onPostExecute is no longer called.
                ExpandableListView list = getView().findViewById(R.id.list);
                // Thin dividers and no default expand arrow for the groups.
                list.setDividerHeight(2);
                list.setGroupIndicator(null);
                list.setClickable(true);

                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The inflater and activity are handed over before setAdapter, when the list
                // starts asking for rows.
                adapter.setInflater(inflater, activity);

                list.setAdapter(adapter);

                // Starts with one group expanded for each entry of getServicecategorylist().
                for (int i = 0; i < store.getServicecategorylist().size(); i++)
                {
                    list.expandGroup(i);
                }
            }
            else if (!Utils.isNetworkAvailable(activity))
            {
                Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
            }
        }
    }
}
