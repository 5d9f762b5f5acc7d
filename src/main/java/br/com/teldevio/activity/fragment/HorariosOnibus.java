/*
 * Lists every bus route from the site's /mobile/horarios-onibus endpoint, with the user's
 * favourites repeated in a section at the top. An AsyncTask started in onCreateView fetches the
 * reply, parses it as a BusClass and, still in the background, builds indexList as a flat run of
 * title rows and route rows; onPostExecute hands that list to AdapterHorarioOnibus. Favourites are
 * routes whose id maps to "yes" in the SessionManager, the mark the timetable screen sets. Tapping
 * a route row opens BusActivity for it, and the options menu offers sharing and search.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.BusActivity;
import br.com.teldevio.activity.SearchableActivity;
import br.com.teldevio.activity.adapter.AdapterHorarioOnibus;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.privemex.activity.classes.IndexBus;
import br.com.privemex.informative.BusClass;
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

@SuppressWarnings("deprecation")
public class HorariosOnibus extends ListFragment {
	/**
	 * Rows in display order: tag "title" rows carry a heading, tag "horarioonibus" rows carry a
	 * bus and its position in cityList; onListItemClick reads it by list position, so it must stay
	 * in step with the adapter's rows.
	 */
	List<IndexBus> indexList;
	Activity activity;
	View view;
	
	SessionManager session;
	AppController controller;
	ListView listView;
	
	ProgressBar progressBar;
	MyAsyncTask task;
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		this.activity = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.horariosonibus, container, false);
		
		listView = (ListView) view.findViewById(android.R.id.list);
		progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
		// The bar spins until onPostExecute hides it, whatever the outcome of the fetch.
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.VISIBLE);
		
		session = new SessionManager(activity.getApplicationContext());
		controller = (AppController) activity.getApplicationContext();
		
		indexList = new ArrayList<IndexBus>();
		
		// This map is empty and doInBackground swaps it for another empty map, so the request
		// carries no parameters.
		HashMap<String, String> postDataParams = new HashMap<>();
		task = new MyAsyncTask(postDataParams);
		task.execute();
		
		return view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
	}
	
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		String response = "";
		HashMap<String, String> postData;
		public MyAsyncTask(HashMap<String, String> postDataParams) {
			this.postData = postDataParams;
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				String link = session.getWebsite() + "/mobile/horarios-onibus";
				postData = new HashMap<>();
				// Uses service key "horariosonibus" and id 0, where the timetable screen passes
				// the route's own id.
				response = ManageGuiaResponse.getResponse(activity, link, postData, "horariosonibus", 0, "YOUR_API_KEY");
				if (!response.isEmpty()) {
					Gson gson = new Gson();
					Type type = new TypeToken<BusClass>() {}.getType();
					BusClass bc = gson.fromJson(response, type);
					if (bc != null) {
						// FAVORITOS 
						int countFavorite = 0;
						// The first favourite found inserts the section title at position 0, the
						// start of the still-empty list, and every favourite is appended after it;
						// for cities [A, B, C] with only B marked the list becomes [Favourites
						// title, B, cities title, A, B, C], so a favourite shows in both sections.
						for (int count=0; count<bc.cityList.size(); count++) {
							String fav = session.getBus(String.valueOf(bc.cityList.get(count).getId()));
							if (fav.equals("yes")) {
								if (countFavorite == 0) {
									IndexBus index = new IndexBus();
									index.tag = "title";
									index.title = activity.getResources().getString(R.string.action_favorite);
									indexList.add(0, index);
								}
								IndexBus index = new IndexBus();
								// The position in cityList, not the row number in indexList.
								index.index = count;
								index.tag = "horarioonibus";
								index.bus = bc.cityList.get(count);
								indexList.add(index);
								countFavorite++;
							}
						}
						
						// TODOS
						if (bc.cityList.size() > 0) {
							IndexBus index = new IndexBus();
							index.tag = "title";
							// The heading is the action_city string followed by the route count in
							// parentheses, such as " (3)" for three routes.
							index.title = activity.getResources().getString(R.string.action_city) + " (" + bc.cityList.size() + ")";
							indexList.add(index);
							for (int count=0; count<bc.cityList.size(); count++) {
								index = new IndexBus();
								index.index = count;
								index.tag = "horarioonibus";
								index.bus = bc.cityList.get(count);
								indexList.add(index);
							}
						}
					}
				}
			} catch (OutOfMemoryError | JsonParseException e) {
				
			}
			
	        return null;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			
			// The adapter is set only when a reply came and at least one row was built; the toast
			// appears only when the reply was empty and the device reports no network.
			if (!response.isEmpty()) {
				if (indexList != null && indexList.size() > 0) {
					AdapterHorarioOnibus adapter = new AdapterHorarioOnibus(activity, indexList);
					listView.setAdapter(adapter);
				}
			} else if (!Utils.isNetworkAvailable(activity))
				Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// When the fragment has no activity the tap is ignored and the fragment is detached and
		// reattached to rebuild its view.
		if (getActivity() != null) {
			// Title rows do nothing when tapped.
			if (indexList.get(position).tag.equals("horarioonibus")) {
				if (indexList.get(position).bus != null) {
					Intent intent = new Intent(activity.getApplicationContext(), BusActivity.class);
					// Starting an activity from the application context requires
					// FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					// The page name goes to the shared AppController before the launch, while id,
					// database and name travel as strings in the extras.
					controller.setPagename(indexList.get(position).bus.getPagename());
					intent.putExtra("id", String.valueOf(indexList.get(position).bus.getId()));
					intent.putExtra("database", String.valueOf(indexList.get(position).bus.getServer()));
					intent.putExtra("name", String.valueOf(indexList.get(position).bus.getName()));
					intent.putExtra("service", "horariosonibus");
					activity.getApplicationContext().startActivity(intent);
				}
			}
		} else getFragmentManager().beginTransaction().detach(this).attach(this).commit();
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fetch still running when the screen merely stops goes on and fills the list for the
        // user's return; it is cancelled only when the fragment is destroyed.
        if (task != null && task.getStatus() == MyAsyncTask.Status.RUNNING)
        	task.cancel(true);
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// Turns on onCreateOptionsMenu each time the screen resumes, then makes this layout's
		// toolbar the action bar with the bus title.
		setHasOptionsMenu(true);
		
		Toolbar toolbar = view.findViewById(R.id.toolbar);
	    ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
	    ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getResources().getString(R.string.title_bus));
	}
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.menu_home, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getItemId() == R.id.action_share) {
	        Intent intent = new Intent(); 
	        intent.setType("text/plain");
	        intent.setAction(Intent.ACTION_SEND);
	        // Shares the site's bus timetable page address as plain text through ACTION_SEND.
	        intent.putExtra(Intent.EXTRA_TEXT, session.getWebsite() + "/horario-de-onibus"); 
	        startActivity(intent);
	        return true;
	    }
	    
	    if (item.getItemId() == R.id.action_search) {
	    	Intent intent = new Intent(getActivity(), SearchableActivity.class);
	    	intent.putExtra("service", getResources().getString(R.string.search_bus));
	    	// CLEAR_TOP finishes any activities above an existing SearchableActivity in the task.
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(intent);
	    	return true;
	    }
	    
	    return super.onOptionsItemSelected(item);
	}
}
