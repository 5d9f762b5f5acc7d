/*
 * A list of job entries loaded from the server, with a fixed entry at the top for opening the job
 * service. Once the activity exists, a background task fetches a JSON array from the session's
 * website plus "/mobile/cv". The task builds rows: a "job" row, a "title" row, then one "category"
 * row per item. It hands the rows to AdapterCv when the fragment is still added. Tapping the first
 * row opens the job service, or the login screen when no login is stored. onDestroy cancels a
 * running load.
 */
package br.com.teldevio.activity.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.TertiaryActivity;
import br.com.teldevio.activity.adapter.AdapterCv;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.teldevio.panel.LoginActivity;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Curriculum extends ListFragment {

	Context context;
	SessionManager session;
	ListView listView;
	MyAsyncTask task;
	/**
	 * Filled by the background task and read by the adapter in onPostExecute; onActivityCreated
	 * replaces it before each load.
	 */
	ArrayList<HashMap<String, String>> categoryList = new ArrayList<>();

	View view;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.profissionais, container, false);
		listView = view.findViewById(android.R.id.list);

		session = new SessionManager(context.getApplicationContext());

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A fresh list per load keeps rows from an earlier load from being appended to again.
		categoryList = new ArrayList<>();
		//Carrega a lista em segundo plano
		task = new MyAsyncTask();
		task.execute();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A load still running when the screen merely stops goes on and fills the list for the return.
		if(task != null) {
			if(task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// Only position 0, the "job" row added first by the task, reacts here; taps on other rows
		// are ignored by this method.
		if(position == 0) {
			if (Utils.isNetworkAvailable(context)) {

				Intent intent;

				// A stored login of 0L counts as not logged in; the login screen gets the same
				// "service" extra as the target screen.
				if(session.getLogin() != 0L) {
					intent = new Intent(context.getApplicationContext(), TertiaryActivity.class);
				} else {
					intent = new Intent(context.getApplicationContext(), LoginActivity.class);
				}

				intent.putExtra("service", "job");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

			} else {
				Toast.makeText(context, R.string.connection, Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * An inner class, so it shares the fragment's context, session, list and listView and can call
	 * isAdded.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {

		String response = "";
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			//Loading
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Por favor, espere...");
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {

                String url = session.getWebsite()+"/mobile/cv";

                HashMap<String, String> parameters = new HashMap<>();

                response = ManageGuiaResponse.getResponse(context, url, parameters, "emprego", 0L, "YOUR_API_KEY");

				if(response != "") {
					JSONArray jArray = new JSONArray(response);

                    // Two fixed rows come first: "job" at index 0, which onListItemClick relies
                    // on, and "title" at index 1. Listings start at index 2, so an array of 3
                    // items gives 5 rows.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("service", "job");
                    categoryList.add(map);

                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("service", "title");
                    categoryList.add(map1);


                    for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObj = jArray.getJSONObject(i);
						// Creating hashmap
						HashMap<String, String> map2 = new HashMap<>();

						// getString throws if a key is missing; the catch below then ends the
						// loop, keeping the rows already added, and the adapter is still set with
						// that partial list.
						map2.put("id", jObj.getString("id"));
						map2.put("position", jObj.getString("position"));
						map2.put("neighborhood", jObj.getString("neighborhood"));
						map2.put("service", "category");

						// Adding hashmap to ArrayList
						categoryList.add(map2);

					}
				}
			} catch (JSONException | OutOfMemoryError e) {}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing())
				pDialog.dismiss();

            // Skips all UI work once the fragment is detached, since getActivity and the list
            // would no longer be usable.
            if(isAdded()) {
                if (response != "") {
                    if (categoryList.size() > 0) {
                        AdapterCv adapter = new AdapterCv(session, getActivity(), categoryList);
                        listView.setAdapter(adapter);
                    }
                } else {
                    // An empty reply shows the connection message only when the network is down;
                    // otherwise the list stays empty without notice.
                    if (!Utils.isNetworkAvailable(context)) {
                        Toast.makeText(context, R.string.connection, Toast.LENGTH_LONG).show();
                    }
                }
            }
		}

	}
}
