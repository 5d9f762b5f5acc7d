/*
 * Fetches the privacy policy from the site on a background thread and shows the returned HTML in a
 * WebView. onCreateView inflates the layout and starts MyAsyncTask, whose onPostExecute writes
 * into that layout. onDestroy cancels the task if it is still running.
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

public class Privacy extends Fragment {
	Context context;
	MyAsyncTask task;
	View view;
	SessionManager session;
	AppController controller;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Captured here because onCreateView uses it for the session, the controller and the
		// action bar.
		this.context = getActivity();
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
        // The load is cancelled when the fragment is destroyed, so onPostExecute does not touch the
        // view afterwards; a load still running when the screen merely stops goes on for the return.
        if(task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.privacidade, container, false);
		
		session = new SessionManager(context.getApplicationContext());
		controller = ((AppController)context.getApplicationContext());
		
		((AppCompatActivity)context).getSupportActionBar().setTitle("Política de Privacidade");
		
		// Started from onCreateView, so each time the view is recreated the policy is fetched
		// again.
		task = new MyAsyncTask();
		task.execute();

		return view;
	}
	
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		String response;
		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				String url = session.getWebsite() + "/mobile/policy";
				response = ManageGuiaResponse.getResponse(getActivity(), url, new HashMap<String, String>(), "terms", 0L, "YOUR_RESPONSE_KEY");
			} catch (OutOfMemoryError e){}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void res) {
			if (response != null) {
				WebView mWebView = view.findViewById(R.id.privacy);
				// A null base URL leaves relative links in the HTML with no site to resolve
				// against.
				mWebView.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
			}
		}
	}
}
