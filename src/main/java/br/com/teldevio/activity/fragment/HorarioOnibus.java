/*
 * Shows one bus route's timetable: the fragment's arguments give an id and a database name, which
 * an AsyncTask posts to the site's /mobile/horario-onibus endpoint through ManageGuiaResponse, and
 * Gson parses the JSON reply into a HorarioOnibusClass kept in a fragment field. Back on the UI
 * thread that object fills a layout of two cards, one per departure point, each with up to four
 * day labels and WebViews of times, and empty parts are hidden. After a load the user may be
 * offered to mark the route as a favourite in the session. The context set in onAttach and the
 * view set in onCreateView are both in place before the task starts in onActivityCreated, as the
 * fragment lifecycle calls them in that order.
 */
package br.com.teldevio.activity.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.privemex.informative.HorarioOnibusClass;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.gson.JsonParseException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Random;

@SuppressWarnings("deprecation")
public class HorarioOnibus extends Fragment {
	/**
	 * Starts as an empty object in onActivityCreated and is replaced by the parsed reply in
	 * doInBackground; onPostExecute then reads it on the UI thread.
	 */
	HorarioOnibusClass horario;
	Context context;
	/**
	 * Numeric form of the "id" argument, handed to ManageGuiaResponse together with the service
	 * key "horarioonibus".
	 */
	long id;
	View view;
	
	SessionManager session;
	AppController controller;
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Keeps the hosting activity as the context used for the progress dialog, the session, the
		// favourite dialog and the action bar cast in onCreateView.
		this.context = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.horarioonibus, container, false);
		
		session = new SessionManager(context.getApplicationContext());
		// The cast needs the application class to be AppController; any other application class
		// makes it throw ClassCastException.
		controller = (AppController) context.getApplicationContext();
		
		((AppCompatActivity)context).getSupportActionBar().setTitle(R.string.title_bus);
		
		return view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        horario = new HorarioOnibusClass();
        Bundle bundle = this.getArguments();
        // Without arguments no request is made and the layout stays as inflated.
        if (bundle != null) {
        	HashMap<String, String> postDataParams = new HashMap<String, String>();
        	// Long.valueOf throws NumberFormatException unless the "id" argument is a decimal
        	// number string such as "42".
        	id = Long.valueOf(bundle.getString("id"));
        	postDataParams.put("id", bundle.getString("id"));
        	postDataParams.put("database", bundle.getString("database"));
        	// The task is kept in a field so onDestroy can cancel it.
        	task = new MyAsyncTask(postDataParams);
        	task.execute();
        }
	}
	
	MyAsyncTask task;
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		String response = "";
		HashMap<String, String> postData;
		public MyAsyncTask(HashMap<String, String> postDataParams) {
			this.postData = postDataParams;
		}
		ProgressDialog pDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Por favor, espere...");
			// Being cancelable lets back dismiss the dialog without cancelling the task, so the
			// load still finishes and fills the screen.
			pDialog.setCancelable(true);
			pDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				String link = session.getWebsite() + "/mobile/horario-onibus";
				response = ManageGuiaResponse.getResponse(context, link, postData, "horarioonibus", id, "YOUR_API_KEY");
				// Only a non-empty reply is parsed; a malformed one throws JsonParseException,
				// caught below, before the assignment, so horario keeps its earlier value.
				if (!response.isEmpty()) {
					Gson gson = new Gson();
					Type type = new TypeToken<HorarioOnibusClass>() {}.getType();
					horario = gson.fromJson(response, type);
				}
			} catch (OutOfMemoryError | JsonParseException e) {
				
			}
			
	        return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog may already be gone if the user dismissed it with back.
			if (pDialog.isShowing()) pDialog.dismiss();
			
			// A reply that is not a timetable is handled like an empty one.
			if (horario != null) {
				TextView name = (TextView)view.findViewById(R.id.name);
				TextView obs = (TextView)view.findViewById(R.id.obs);
				
				CardView card1 = (CardView)view.findViewById(R.id.card1);
				TextView adeparture = (TextView)view.findViewById(R.id.adeparture);
				TextView a1day = (TextView)view.findViewById(R.id.a1day);
				WebView a1time = (WebView)view.findViewById(R.id.a1time);
				TextView a2day = (TextView)view.findViewById(R.id.a2day);
				WebView a2time = (WebView)view.findViewById(R.id.a2time);
				TextView a3day = (TextView)view.findViewById(R.id.a3day);
				WebView a3time = (WebView)view.findViewById(R.id.a3time);
				TextView a4day = (TextView)view.findViewById(R.id.a4day);
				WebView a4time = (WebView)view.findViewById(R.id.a4time);
				
				CardView card2 = (CardView)view.findViewById(R.id.card2);
				TextView bdeparture = (TextView)view.findViewById(R.id.bdeparture);
				TextView b1day = (TextView)view.findViewById(R.id.b1day);
				WebView b1time = (WebView)view.findViewById(R.id.b1time);
				TextView b2day = (TextView)view.findViewById(R.id.b2day);
				WebView b2time = (WebView)view.findViewById(R.id.b2time);
				TextView b3day = (TextView)view.findViewById(R.id.b3day);
				WebView b3time = (WebView)view.findViewById(R.id.b3time);
				TextView b4day = (TextView)view.findViewById(R.id.b4day);
				WebView b4time = (WebView)view.findViewById(R.id.b4time);
				
				name.setText(horario.getName());
				// The note is HTML and is rendered through Html.fromHtml; a null or empty note
				// hides its TextView.
				if (horario.getObs() != null && !horario.getObs().isEmpty()) {
					obs.setText(Html.fromHtml(horario.getObs()));
				} else obs.setVisibility(View.GONE);
				
				// Card 1 shows only when its departure text is non-empty, and each of its four day
				// rows is then filled or hidden on its own, so an empty day label hides both the
				// label and its times WebView; the B block below repeats this for card 2.
				if (!horario.getAdeparture().isEmpty()) {
					adeparture.setText(horario.getAdeparture());
					
					if (!horario.getA1day().isEmpty()) {
						a1day.setText(horario.getA1day());
						// Times load as HTML with no base URL, wrapped by formatHtml in a grey
						// font tag.
						a1time.loadDataWithBaseURL(null, formatHtml(horario.getA1time()), "text/html", "utf-8", null);
					} else {
						a1day.setVisibility(View.GONE);
						a1time.setVisibility(View.GONE);
					}
					
					if (!horario.getA2day().isEmpty()) {
						a2day.setText(horario.getA2day());
						a2time.loadDataWithBaseURL(null, formatHtml(horario.getA2time()), "text/html", "utf-8", null);
					} else {
						a2day.setVisibility(View.GONE);
						a2time.setVisibility(View.GONE);
					}
					
					if (!horario.getA3day().isEmpty()) {
						a3day.setText(horario.getA3day());
						a3time.loadDataWithBaseURL(null, formatHtml(horario.getA3time()), "text/html", "utf-8", null);
					} else {
						a3day.setVisibility(View.GONE);
						a3time.setVisibility(View.GONE);
					}
					
					if (!horario.getA4day().isEmpty()) {
						a4day.setText(horario.getA4day());
						a4time.loadDataWithBaseURL(null, formatHtml(horario.getA4time()), "text/html", "utf-8", null);
					} else {
						a4day.setVisibility(View.GONE);
						a4time.setVisibility(View.GONE);
					}
				} else card1.setVisibility(View.GONE);
				
				if (!horario.getBdeparture().isEmpty()) {
					bdeparture.setText(horario.getBdeparture());
					
					if (!horario.getB1day().isEmpty()) {
						b1day.setText(horario.getB1day());
						b1time.loadDataWithBaseURL(null, formatHtml(horario.getB1time()), "text/html", "utf-8", null);
					} else {
						b1day.setVisibility(View.GONE);
						b1time.setVisibility(View.GONE);
					}
					
					if (!horario.getB2day().isEmpty()) {
						b2day.setText(horario.getB2day());
						b2time.loadDataWithBaseURL(null, formatHtml(horario.getB2time()), "text/html", "utf-8", null);
					} else {
						b2day.setVisibility(View.GONE);
						b2time.setVisibility(View.GONE);
					}
					
					if (!horario.getB3day().isEmpty()) {
						b3day.setText(horario.getB3day());
						b3time.loadDataWithBaseURL(null, formatHtml(horario.getB3time()), "text/html", "utf-8", null);
					} else {
						b3day.setVisibility(View.GONE);
						b3time.setVisibility(View.GONE);
					}
					
					if (!horario.getB4day().isEmpty()) {
						b4day.setText(horario.getB4day());
						b4time.loadDataWithBaseURL(null, formatHtml(horario.getB4time()), "text/html", "utf-8", null);
					} else {
						b4day.setVisibility(View.GONE);
						b4time.setVisibility(View.GONE);
					}
				} else card2.setVisibility(View.GONE);
				
				// Routes not yet marked "yes" get the favourite prompt one time in ten:
				// nextInt(10) yields 0 to 9, so rand runs 1 to 10 and only a draw of 0 makes it 1.
				if (!session.getBus(String.valueOf(horario.getId())).equals("yes")) {
					Random r = new Random();
					int rand = r.nextInt(10) + 1;
					if (rand == 1) {
						// Posting to the main looper with a 1000 ms delay shows the dialog a
						// second after the timetable appears.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								alert(context, horario.getId());
							}
						}, 1000);
					}
				}
			} else if (!Utils.isNetworkAvailable(context))
				Toast.makeText(context, R.string.connection, Toast.LENGTH_LONG).show();
		}
	}
	
    /**
     * A cancelled AsyncTask skips onPostExecute. Only a running task is cancelled, and only when
     * the fragment is destroyed, so a load still running when the screen merely stops dismisses
     * its dialog and fills the schedule for the user's return.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null && task.getStatus() == MyAsyncTask.Status.RUNNING)
        	task.cancel(true);
    }
    
    /**
     * The dialog has a fixed title; its button marks the schedule "yes" in the session, which the
     * bus list reads for its favourites section.
     */
    public static void alert(final Context context, final long id) {
    	// Only a positive button is set, so declining means dismissing the dialog; nothing is
    	// stored then, and the one-in-ten prompt can come back on a later visit.
    	new AlertDialog.Builder(context)
	    	.setTitle("Favoritos")
	    	.setMessage(context.getResources().getString(R.string.dialog_bus_favorites))
	    	.setPositiveButton("Adicionar", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			// The static method has no fragment fields, so it builds its own
	    			// SessionManager on the application context; the id is stored under its
	    			// decimal string, the same key form HorariosOnibus reads through getBus.
	    			new SessionManager(context.getApplicationContext()).setBus(String.valueOf(id), "yes");
	    		}
	    	})
	    	.show();
	}
    
    /**
     * Wraps the text in a grey font tag without escaping, so it is inserted as HTML; "06:00 07:30"
     * becomes <font color='#acacac'>06:00 07:30</font>.
     */
    public static String formatHtml(String text) {
		return "<font color='#acacac'>" + text + "</font>";
	}
}
