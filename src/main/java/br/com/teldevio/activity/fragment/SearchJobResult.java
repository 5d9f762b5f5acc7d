/*
 * Shows the results of a job search in a list. onActivityCreated turns the "q" and "registro"
 * arguments into POST parameters and starts a background task that sends them to the site's
 * /mobile/vagas-de-emprego/busca endpoint. The task turns the returned JSON array into one string
 * map per job in categoryList, and onPostExecute sets a new AdapterJobs over that list. Tapping a
 * row stores its pagename in the application's AppController and opens JobActivity with the job
 * id.
 */
package br.com.teldevio.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.JobActivity;
import br.com.teldevio.activity.adapter.AdapterJobs;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchJobResult extends ListFragment {
	View view;
	Activity activity;
	SessionManager session;
	AppController controller;
	AdapterJobs adapter;
	ProgressBar progressBar;
	ListView listView;
	MyAsyncTask task;

	/**
	 * Each map holds one job's fields as strings, keyed by the JSON field names plus "service" and
	 * "total". A map's index in the list equals the row position that onListItemClick receives,
	 * since the footer comes after all rows.
	 */
	ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.busca, container, false);
		listView = view.findViewById(android.R.id.list);
		progressBar = new ProgressBar(activity);
		// The progress bar sits as a list footer below the rows and is hidden only in
		// onPostExecute. It is not selectable, so tapping it opens nothing.
		listView.addFooterView(progressBar, null, false);
		adapter = new AdapterJobs(session, getActivity(), categoryList);
		listView.setAdapter(adapter);
		session = new SessionManager(activity.getApplicationContext());
		// This cast throws ClassCastException unless the application object is an AppController.
		controller = (AppController) activity.getApplicationContext();
		((AppCompatActivity) activity).getSupportActionBar().setTitle("Pesquisa");
		return view;
	}
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (Utils.isNetworkAvailable(activity)) {
			Intent intent = new Intent(activity.getApplicationContext(), JobActivity.class);
			// The activity is started from the application context, which Android allows only with
			// FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The pagename goes through the shared AppController rather than the intent, so it
			// must be set before startActivity. Only the id travels as an extra.
			controller.setPagename(categoryList.get(position).get("pagename"));
			intent.putExtra("id", String.valueOf(categoryList.get(position).get("id")));
			activity.getApplicationContext().startActivity(intent);
		} else {
			Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		categoryList = new ArrayList<HashMap<String, String>>();
		Bundle extras = getArguments();
		if (extras != null) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			// Plus signs in the query become spaces, so "analista+java" is sent as "analista
			// java". The "q" argument must be present, or getString returns null and this line
			// throws.
			parameters.put("q", extras.getString("q").replaceAll("\\+"," "));
			parameters.put("registro", extras.getString("registro"));
			// The task is kept in a field so onDestroy can cancel it. Without arguments no search
			// runs and the footer spinner stays visible, because only onPostExecute hides it.
			task = new MyAsyncTask(parameters);
			task.execute();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts the background thread, and a cancelled task skips onPostExecute,
		// so no views are touched after the fragment is destroyed; a stopped screen still gets
		// its results.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
	}
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		String response = "";
		HashMap<String, String> parameters;

		public MyAsyncTask(HashMap<String, String> params) {
			parameters = params;
		}
		protected Void doInBackground(Void... params) {
			try {
				// The endpoint is built from the site address held by the session. onCreateView
				// assigns session, and it runs before onActivityCreated starts this task.
				final String url = session.getWebsite() + "/mobile/vagas-de-emprego/busca";
				response = ConnectHttpURL.postRequest(activity, url, parameters, "YOUR_API_KEY");
				if (response != "") {
					JSONArray jsonArr = new JSONArray(response);
					// Every element must have all the string fields read below. getString throws
					// JSONException on a missing key, which ends the loop and leaves the jobs
					// already parsed in categoryList.
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject jsonObject = jsonArr.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", jsonObject.getString("id"));
						map.put("registration", jsonObject.getString("registration"));
						map.put("position", jsonObject.getString("position"));
						map.put("description", jsonObject.getString("description"));
						map.put("hiring", jsonObject.getString("hiring"));
						map.put("model", jsonObject.getString("model"));
						map.put("name", jsonObject.getString("name"));
						map.put("email", jsonObject.getString("email"));
						map.put("phone", jsonObject.getString("phone"));
						map.put("website", jsonObject.getString("website"));
						map.put("neighborhood", jsonObject.getString("neighborhood"));
						map.put("service", "category");
						map.put("pagename", jsonObject.getString("pagename"));
						map.put("total", String.valueOf(0));
						map.put("publicated", jsonObject.getString("publicated"));
						categoryList.add(map);
					}
				}
			} catch (JSONException e) {
			} catch (OutOfMemoryError oom) {
			}
			return null;
		}
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The spinner is hidden whatever the outcome of the request.
			progressBar.setVisibility(View.GONE);
			if (response != "") {
				if (categoryList.size() > 0) {
					// The rows appear only here: a new AdapterJobs is built over the filled
					// categoryList and set on the list.
					adapter = new AdapterJobs(session, getActivity(), categoryList);
					listView.setAdapter(adapter);
				}
			} else {		
				// The connection message appears only when the device is offline. A failed request
				// while online leaves an empty list with no message.
				if (!Utils.isNetworkAvailable(activity)) {
					Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
