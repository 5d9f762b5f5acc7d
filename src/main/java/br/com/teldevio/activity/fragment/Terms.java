/*
 * Shows the terms of use in a WebView. Each time the view is created, a background task fetches
 * the HTML from the site's /mobile/terms endpoint through ManageGuiaResponse, and onPostExecute
 * loads it into the termos WebView.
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

public class Terms extends Fragment {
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
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.termos, container, false);
		// The session supplies the website address that the task builds its URL from, so it is set
		// before the task starts.
		session = new SessionManager(context.getApplicationContext());
		controller = (AppController) context.getApplicationContext();
		((AppCompatActivity) context).getSupportActionBar().setTitle("Termos de Uso");
		// The fetch runs each time the view is created. onDestroy cancels it, so onPostExecute is
		// then skipped.
		task = new MyAsyncTask();
		task.execute();
		return view;
	}
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		String response;

		protected Void doInBackground(Void... paramVarArgs) {
			try {
				final String url = session.getWebsite() + "/mobile/terms";
				// Running out of memory is swallowed, which leaves response null.
				response = ManageGuiaResponse.getResponse(getActivity(), url, new HashMap<String, String>(), "terms", 0L, "YOUR_API_KEY");
			} catch (OutOfMemoryError oom) {
			}
			return null;
		}
		protected void onPostExecute(Void paramVoid) {
			// A null response leaves the WebView untouched.
			if (response != null) {
				WebView webView = view.findViewById(R.id.termos);
				// With a null base URL, the HTML is rendered straight from the string as UTF-8
				// text/html.
				webView.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
			}
		}
	}
}
