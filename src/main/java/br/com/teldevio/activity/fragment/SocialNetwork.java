/*
 * Shows a feed of social-network posts that fills in gradually. onCreateView starts a task that
 * fetches the whole post list from /mobile/posts through ManageGuiaResponse and parses it with
 * Gson into newsList. When that task finishes, it installs a LazyListLoader scroll listener. Each
 * loadMore call starts a FetchItemsTask that downloads images for the next posts after those
 * already in the adapter and appends them, so the adapter count serves as the offset into
 * newsList. The toolbar, title and share menu are set up in onResume.
 */
package br.com.teldevio.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.adapter.AdapterPost;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.privemex.activity.LazyListLoader;
import br.com.privemex.store.loja.classes.NoticiaClass;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.gson.JsonParseException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SocialNetwork extends ListFragment {
	View view;
	Context context;
	Activity activity;
	AppController controller;
	SessionManager session;
	AdapterPost adapter;
	/**
	 * The adapter holds a leading part of this list in the same order, and FetchItemsTask relies
	 * on that to find the next posts.
	 */
	List<NoticiaClass> newsList = new ArrayList<>();
	ListView listView;
	MyAsyncTask task1;
	FetchItemsTask task2;
	ProgressBar progressBar;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = getActivity();
		activity = getActivity();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_share) {
			Intent sharingIntent = new Intent();
			sharingIntent.setType("text/plain");
			sharingIntent.setAction(Intent.ACTION_SEND);
			// The shared text is the address of the site's social-network page, built from the
			// session's website.
			sharingIntent.putExtra(Intent.EXTRA_TEXT, session.getWebsite() + "/rede-social");
			startActivity(sharingIntent);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_social, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	@Override
	public void onResume() {
		super.onResume();
		// The options menu is requested on every resume, so onCreateOptionsMenu adds the share
		// item from menu_social.
		setHasOptionsMenu(true);
		// The toolbar from this fragment's layout becomes the activity's action bar each time the
		// fragment resumes, before the title is set on it.
		Toolbar mToolbar = view.findViewById(R.id.toolbar);
		((AppCompatActivity) context).setSupportActionBar(mToolbar);
		String title = getActivity().getResources().getString(R.string.action_social);
		((AppCompatActivity) context).getSupportActionBar().setTitle(title);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.socialnetwork, container, false);
		session = new SessionManager(activity.getApplicationContext());
		controller = (AppController) activity.getApplicationContext();
		listView = view.findViewById(android.R.id.list);
		progressBar = new ProgressBar(activity);
		listView.addFooterView(progressBar);
		// The adapter starts empty. Posts reach it only through FetchItemsTask's addAll.
		adapter = new AdapterPost(activity, controller, new ArrayList<NoticiaClass>());
		listView.setAdapter(adapter);
		newsList = new ArrayList<>();
		task1 = new MyAsyncTask();
		// Each newly created view starts a new fetch of the full post list.
		task1.execute();
		return view;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The first fetch is cancelled only when the fragment is destroyed. One still running when
		// the screen merely stops goes on, so its onPostExecute installs the scroll listener for
		// the user's return.
		if (task1 != null && task1.getStatus() == AsyncTask.Status.RUNNING) {
			task1.cancel(true);
		}
		if (task2 != null && task2.getStatus() == AsyncTask.Status.RUNNING) {
		}
	}
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		String response = "";

		protected Void doInBackground(Void... paramVarArgs) {
			try {
				final String url = session.getWebsite() + "/mobile/posts";
				// A null response leaves newsList as the empty list from onCreateView, so loadMore
				// later just hides the spinner.
				response = ManageGuiaResponse.getResponse(activity, url, new HashMap<String, String>(), "noticias", 0L, "YOUR_API_KEY");
				if (response != null) {
					Type type = new TypeToken<List<NoticiaClass>>() { }.getType();
					// Gson replaces the list. A parse error or running out of memory is swallowed
					// and leaves the previous list in place.
					newsList = new Gson().fromJson(response, type);
				}
			} catch (OutOfMemoryError | JsonParseException oom) {
			}
			return null;
		}
		protected void onPostExecute(Void paramVoid) {
			// No post is shown until the listener's loadMore runs. The adapter count then decides
			// between loading another batch and hiding the spinner.
			listView.setOnScrollListener(new LazyListLoader() {
				@Override
				public void loadMore(AbsListView view) {
					if (newsList != null) {
						// Example: with 10 posts and 3 shown, a task is started for post 3. With
						// all 10 shown, the spinner is hidden instead.
						if (adapter.getCount() < newsList.size()) {
							task2 = new FetchItemsTask();
							task2.execute();
						} else {
							progressBar.setVisibility(View.GONE);
						}
					} else {
						// A null newsList means parsing produced no list. The offline message
						// appears only when there is no network.
						progressBar.setVisibility(View.GONE);
						if (!Utils.isNetworkAvailable(activity)) {
							Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
						}
					}
				}
			});
		}
	}
	public class FetchItemsTask extends AsyncTask<Void, Void, List<NoticiaClass>> {

		protected List<NoticiaClass> doInBackground(Void... v) {
			List<NoticiaClass> items = new ArrayList<>();
			// The adapter count is the index of the first post not yet shown.
			int j = adapter.getCount();
			// The first batch has up to three posts and each later batch one. With 10 posts,
			// counts 0, 3 and 4 give ranges 0-2, 3 and 4. Math.min caps the end, so with only 2
			// posts the first batch is 0-1.
			int max = j == 0 ? 3 : 1;
			for (int i = j, n = Math.min(j + max, newsList.size()); i < n; i++) {
				// A post with an empty thumbnail gets no image. Other thumbnails are downloaded
				// only when online, and any download exception leaves the bitmap null.
				if (newsList.get(i).getThumbnail().equals("")) {
					newsList.get(i).setBitmap(null);
				} else {
					if (Utils.isNetworkAvailable(activity)) {
						try {
							// Reviewed posts take their image from the guide folder named by
							// companyid, and the others from the social-network folder.
							if (newsList.get(i).getReview()) {
								newsList.get(i).setBitmap(ConnectHttpURL.getImage(activity, session.getWebsite() + "/files/guia/" + newsList.get(i).getCompanyid() + "/" + newsList.get(i).getThumbnail()));
							} else {
								newsList.get(i).setBitmap(ConnectHttpURL.getImage(activity, session.getWebsite() + "/files/social-network/" + newsList.get(i).getThumbnail()));
							}
						} catch (Exception e) {
							newsList.get(i).setBitmap(null);
						}
					} else {
						newsList.get(i).setBitmap(null);
					}
				}
				// When the post has a photo, the author's picture is read from the user folder as
				// <login>.png. Otherwise the user bitmap is cleared.
				if (newsList.get(i).getPhoto()) {
					newsList.get(i).setUserbitmap(ConnectHttpURL.getImage(activity, session.getWebsite() + "/files/usuario/" + newsList.get(i).getLogin() + ".png"));
				} else {
					newsList.get(i).setUserbitmap(null);
				}
				// The objects handed to the adapter are the same ones held in newsList, now
				// carrying their bitmaps.
				items.add(newsList.get(i));
			}
			return items;
		}
		@Override
		protected void onPostExecute(List<NoticiaClass> list) {
			// Appending raises the adapter count, which moves the next FetchItemsTask one batch
			// further into newsList.
			adapter.addAll(list);
		}
	}
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// A tap does nothing while the activity reference is set. When it is null, detaching and
		// reattaching the fragment rebuilds its view, which reruns onCreateView and its fetch.
		if (activity == null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.detach(this).attach(this).commit();
		}
	}
}
