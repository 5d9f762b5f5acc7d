/*
 * Lists promotional offers fetched from the site's `/mobile/promocoes` endpoint, loading rows in
 * small batches as the user scrolls. `MyAsyncTask` downloads and parses the whole response once
 * into `indexList`: offer rows, then a title row and product rows. When it finishes it installs a
 * scroll listener, and each `loadMore` starts a `FetchItemsTask`. That task copies the next slice
 * of `indexList`, downloads thumbnails and appends the rows to the adapter. The adapter count is
 * the shared cursor: it marks how far into `indexList` the list has reached. Tapping an offer row
 * stores its server on the `AppController` and opens `OfferActivity`.
 */
package br.com.teldevio.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.SearchableActivity;
import br.com.teldevio.activity.adapter.AdapterCategoria;
import br.com.teldevio.activity.store.OfferActivity;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.privemex.activity.LazyListLoader;
import br.com.privemex.activity.classes.Index;
import br.com.privemex.store.loja.classes.Discount;
import br.com.privemex.store.loja.classes.OfferList;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.gson.JsonParseException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Offers extends ListFragment {
	
	Activity activity;
	AdapterCategoria adapter;
	View view;
	ListView listView;
	MyAsyncTask task1;
	FetchItemsTask task2;
	AppController controller;
	ProgressBar progressBar;
	/**
	 * Every flattened row parsed from the response; the adapter always holds a prefix of it in the
	 * same order.
	 */
	List<Index> indexList;
	SessionManager session;

	@Override
	 public void onAttach(Context context){
		super.onAttach(context);
		this.activity = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.promocoes, container, false);
		// Session Manager
		session = new SessionManager(this.activity.getApplicationContext());
		// `ListFragment` requires the list to carry the id `android.R.id.list`.
		listView = (ListView) view.findViewById(android.R.id.list);
		//set ProgressBar
		progressBar = new ProgressBar(activity);
		progressBar.setVisibility(View.VISIBLE);
		// The footer is added before setAdapter because platform versions before API 19 reject
		// footers added afterwards. It stays visible until loading ends. It is not selectable, so
		// a tap on it reaches no row.
		listView.addFooterView(progressBar, null, false);
		// Adapter
		adapter = new AdapterCategoria(activity);
		listView.setAdapter(adapter);
		// Application Controller
		controller = (AppController) this.activity.getApplicationContext();
		// Instantiate a new Array List to fill
		indexList = new ArrayList<Index>();
		// The offers request is sent with no parameters.
		HashMap<String, String> postData = new HashMap<String, String>();
		task1 = new MyAsyncTask(postData);
		task1.execute();
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the initial fetch is cancelled, and only when the fragment is destroyed, so a fetch
		// still running when the screen merely stops installs the scroll listener for the return.
		if (task1 != null && task1.getStatus() == AsyncTask.Status.RUNNING) {
			task1.cancel(true);
		}
		if (task2 != null){
			task2.getStatus();
		}
	}

	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {

		String response;
		HashMap<String, String> parameters;

		public MyAsyncTask(HashMap<String, String> postData) {
			parameters = postData;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String url = session.getWebsite() + "/mobile/promocoes";
				response = ManageGuiaResponse.getResponse(activity, url, parameters, "promocoes", 0L, 
						"ENCRYPTION_KEY_PLACEHOLDER");
				// With an empty response `indexList` stays empty, and `loadMore` then only hides
				// the spinner.
				if (!response.isEmpty()) {

					Gson g = new Gson();
					OfferList list = g.fromJson(response, new TypeToken<OfferList>() {
					}.getType());

					// `index` is the position within its own source list, so it restarts at 0 for
					// the product rows.
					if (list.getOfferlist().size() > 0) {
						for (int i = 0; i < list.getOfferlist().size(); i++) {
							Index item = new Index();
							item.tag = "oferta";
							item.index = i;
							item.discount = list.getOfferlist().get(i);
							indexList.add(item);
						}
					}
					
					// The title row is added only when products exist, so it never heads an empty
					// section.
					if (list.getProductlist().size() > 0){
						Index index = new Index();
						index.tag = "title";
						index.title = activity.getResources().getString(R.string.other_title_offer);
						indexList.add(index);
						for (int i = 0; i < list.getProductlist().size(); i++) {
							Index item = new Index();
							item.tag = "oferta";
							item.index = i;
							item.discount = list.getProductlist().get(i);
							indexList.add(item);
						}
					}
				}
			} catch (OutOfMemoryError | JsonParseException e) {
				// Ignored
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after parsing is done, so `loadMore` can only fire once
			// `indexList` is fully built.
			listView.setOnScrollListener(new LazyListLoader() {

				@Override
				public void loadMore(AbsListView view) {

					if (!response.isEmpty()) {
						if (indexList.size() > 0) {
							// Rows remain when the adapter holds fewer than `indexList`; otherwise
							// everything is shown and the footer spinner is hidden.
							if (adapter.getCount() < indexList.size()) {
								task2 = new FetchItemsTask();
								task2.execute();
							} else {
								progressBar.setVisibility(View.GONE);
							}
						} else {
							// The response parsed to no rows; the connection toast appears only
							// when the network is down.
							progressBar.setVisibility(View.GONE);
							if (Utils.isNetworkAvailable(activity) == false) {
								Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
							}
						}
					} else {
						progressBar.setVisibility(View.GONE);
						if (Utils.isNetworkAvailable(activity) == false) {
							Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
						}
					}

				}
			});
		}
	}

	public class FetchItemsTask extends AsyncTask<Void, Void, List<Index>> {
		@Override
		protected List<Index> doInBackground(Void... params) {
			List<Index> items = new ArrayList<Index>();
			// The adapter count is where the next slice starts in `indexList`.
			int start = adapter.getCount();
			int size = 1;
			// The first batch takes 7 rows and each later one takes 1, e.g. start 0 → rows 0–6,
			// then start 7 → row 7.
			if (start == 0)
				size = size + 6;
			int section = start + size;
			// The slice is clamped to the list end, e.g. with 5 rows and start 0 the section is 5,
			// not 7.
			if (section > indexList.size()) {
				section = indexList.size();
			}
			for (int i = start; i < section; i++) {
				// Only offer and used-item rows carry a `Discount`; title rows are passed through
				// without an image.
				if (indexList.get(i).tag.equals("oferta") || indexList.get(i).tag.equals("usados")) {
					Discount item = indexList.get(i).discount;
					if (item.getThumbnail().equals("")) {
						item.setBitmap(null);
					} else {
						if (Utils.isNetworkAvailable(activity)) {
							String urlFile = "";
							// An announce of 0 selects the used-items folder; otherwise the image
							// sits under the announce id, e.g. announce 12 and thumbnail "a.jpg"
							// give serverurl + "/files/guia/12/a.jpg".
							if (item.getAnnounce() == 0) {
								urlFile = item.getServerurl() + "/files/usados/" + item.getThumbnail();
							} else {
								urlFile = item.getServerurl() +
										"/files/guia/" + item.getAnnounce() + "/" + item.getThumbnail();
							}
							try {
								Bitmap icon = ConnectHttpURL.getImage(activity, urlFile);
								item.setBitmap(icon);
							} catch (Exception e) {
								item.setBitmap(null);
							}
						} else {
							item.setBitmap(null);
						}
					}
				}
				items.add(indexList.get(i));
			}
			return items;
		}

		@Override
		protected void onPostExecute(List<Index> items) {
			// Appending raises the adapter count, which moves the start of the next batch forward.
			adapter.addAll(items);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The list position maps straight to `indexList` because the adapter rows are its prefix
		// in order, and the footer cannot be selected.
		if (indexList.get(position).tag.equals("oferta")) {
			Intent i = new Intent(activity.getApplicationContext(), OfferActivity.class);
			// Needed because the activity is started from the application context rather than an
			// activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The offer id is read from the row view's `R.id.id` text, not from the `Discount`
			// object.
			TextView text = (TextView) v.findViewById(R.id.id);
			String offerId = text.getText().toString();
			i.putExtra("id", offerId);
			// The offer's server and server URL are stored on the shared controller before the
			// offer screen is launched.
			controller.setServer(indexList.get(position).discount.getServer());
			controller.setServerurl(indexList.get(position).discount.getServerurl());
			activity.getApplicationContext().startActivity(i);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.menu_home, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public void onResume() {
		super.onResume();
		// The toolbar is set as the action bar again on each resume, which also restores this
		// screen's title.
		setHasOptionsMenu(true);
		// Set the toolbar as ActionBar
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		((AppCompatActivity) activity).setSupportActionBar(toolbar);
		((AppCompatActivity) activity).getSupportActionBar().setTitle(activity.getString(R.string.action_offer));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_share) {
			// Share the offers page as plain text
			Intent share = new Intent();
			share.setType("text/plain");
			share.setAction(Intent.ACTION_SEND);
			// Shares the public offers page, the site URL plus "/promocoes", as plain text.
			share.putExtra(Intent.EXTRA_TEXT, session.getWebsite() + "/promocoes");
			startActivity(share);
			return true;
		}
		if (item.getItemId() == R.id.action_search) {
			// Show Searchable Activity
			Intent i = new Intent(getActivity(), SearchableActivity.class);
			i.putExtra("service", getResources().getString(R.string.search_guide));
			// `CLEAR_TOP` reuses an existing search activity on the back stack instead of stacking
			// another.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
