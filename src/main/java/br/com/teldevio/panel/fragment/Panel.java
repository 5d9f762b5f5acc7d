/*
 * Builds the account panel screen for the logged-in user. onCreateView posts the session login to
 * the site's /mobile/panel/account endpoint through MyAsyncTask, which parses the reply into the
 * shared counter field and may download the user's photo. Its onPostExecute then fills the count
 * labels, the circular avatar and the greeting. Each tile opens PanelActivity with a different
 * "service" extra. onResume installs the toolbar and, when the application's updatePhoto flag is
 * set, refreshes the greeting and reloads the avatar through UpdateLogoAsyncTask. The menu's
 * "Sair" item stores login 0 and goes back.
 */
package br.com.teldevio.panel.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.teldevio.R;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.teldevio.panel.PanelActivity;
import br.com.privemex.activity.classes.Counter;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class Panel extends Fragment {
	
	/**
	 * Holds the host activity, not the context passed to onAttach, because later code casts it to
	 * AppCompatActivity; the host must therefore be an AppCompatActivity.
	 */
	Context context;
	MyAsyncTask task;
	UpdateLogoAsyncTask logoTask;
	
	View view;
	FragmentManager fragmentManager;
	NavigationView navigationView;
	/**
	 * The parsed reply shared by both tasks: written on the background thread in doInBackground
	 * and read on the UI thread in onPostExecute and onResume. It stays null until a reply parses.
	 */
	Counter counter;
	AppController controller;
	SessionManager session;
    ProgressBar progressBar;
	
	 @Override
	 public void onAttach(Context context) {
	        super.onAttach(context);
	        this.context = getActivity();
	 }
	
	 @Override
	 public void onDestroy() {
	    super.onDestroy();
	    // Cancelled only when the panel is destroyed, so a load still running when the screen is
	    // left fills the counts when it returns.
	    if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){            	
	    	task.cancel(true);            	
	    } 
	    if(logoTask != null && logoTask.getStatus() == AsyncTask.Status.RUNNING){            	
	    	logoTask.cancel(true);            	
	    } 
	   }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		// Id 0 is the "Sair" item added in onCreateOptionsMenu; any other id goes to the
		// superclass.
		int id = item.getItemId();
		switch (id) {
		case 0:			
			// Storing 0 as the session login before going back means the next load of this panel
			// sends "0" as the login.
			session.setLogin(0L);
			getActivity().onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	 }
	 
	 @Override
	 public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
 		inflater.inflate(R.menu.menu_panel, menu);
 		MenuItem itemaccount = menu.findItem(R.id.action_menu);
 		// R.menu.menu_panel must give R.id.action_menu a submenu, or getSubMenu returns null and
 		// the add below fails.
 		SubMenu submenu = itemaccount.getSubMenu();
 		// The item id 0 given here is the value that onOptionsItemSelected matches.
 		submenu.add(Menu.NONE,0, 0, "Sair");
 		super.onCreateOptionsMenu(menu,inflater);
 	 }
	 
	@Override
	public void onResume() {
		super.onResume(); 		
		// Without this call, onCreateOptionsMenu is never invoked for this fragment and the "Sair"
		// item does not appear.
		setHasOptionsMenu(true);
		// view was set in onCreateView, which runs before onResume, so the toolbar lookup finds
		// the inflated layout.
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		((AppCompatActivity) context).setSupportActionBar(toolbar);
		((AppCompatActivity)context).getSupportActionBar().setTitle("Minha Conta");
		if(controller.updatePhoto){
			// The flag is cleared before the refresh, so one set of the flag gives one refresh.
			controller.updatePhoto = false;
			TextView name = (TextView) view.findViewById(R.id.name);
			// The greeting is taken from the session name here, while the full load takes it from
			// the parsed counter.
			name.setText( context.getResources().getString(R.string.text_hello) + " " + session.getLoginname());
			// Without a loaded counter there is no login to fetch the photo for; a counter load
			// still running fetches the photo itself.
			if(counter != null) {
				logoTask = new UpdateLogoAsyncTask();
		 	    logoTask.execute((Void[]) null);
			}
		} 		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {    	
		view = inflater.inflate(R.layout.panel, container, false);
		session = new SessionManager(context.getApplicationContext());
		fragmentManager = getActivity().getSupportFragmentManager();
		navigationView = (NavigationView) ((AppCompatActivity)context).findViewById(R.id.navigation_view);
		session = new SessionManager(getActivity().getApplicationContext());
		controller = (AppController) getActivity().getApplicationContext();
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
	    progressBar.setIndeterminate(true);
	    progressBar.setVisibility(View.VISIBLE);
	    HashMap<String, String> parameters = new HashMap<String, String>();
	    // The login id is sent as its decimal text; for example, login 42 is sent as "42".
	    parameters.put("login", String.valueOf(session.getLogin()));
		// The task is kept in a field so onDestroy can cancel it.
		task = new MyAsyncTask(parameters);
		task.execute((Void[]) null);        		
        
        LinearLayout pedidos = (LinearLayout) view.findViewById(R.id.pedidos);
		pedidos.setOnClickListener(this.pedidos);
        
		LinearLayout reviews = (LinearLayout) view.findViewById(R.id.reviews);
        reviews.setOnClickListener(this.reviews);
        view.findViewById(R.id.posts).setOnClickListener(this.posts);
        
        LinearLayout jobs = (LinearLayout) view.findViewById(R.id.jobs);
        // The jobs tile is clickable only when the session allows jobs; otherwise it is hidden and
        // gets no listener.
        if(session.getJob()){
        	jobs.setOnClickListener(this.jobs); 
        }else{
        	jobs.setVisibility(View.GONE);
        }
        view.findViewById(R.id.cv).setOnClickListener(this.cv);
                
        LinearLayout account = (LinearLayout) view.findViewById(R.id.account);
        account.setOnClickListener(this.account);
        
        LinearLayout address = (LinearLayout) view.findViewById(R.id.address);
        address.setOnClickListener(this.address);
        
        LinearLayout chats = (LinearLayout) view.findViewById(R.id.chats);
        chats.setOnClickListener(this.chats);
        
        LinearLayout password = (LinearLayout) view.findViewById(R.id.password);
        password.setOnClickListener(this.password);
        
        ImageView imagem = (ImageView) view.findViewById(R.id.imageView);
        // Tapping the avatar opens the same account section as the account tile.
        imagem.setOnClickListener(this.account);
       	        
        return view;    		        
    }
    
	/**
	 * This listener and those below differ only in the "service" extra they put on the
	 * PanelActivity intent, here "conta".
	 */
	public View.OnClickListener account = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context.getApplicationContext(), PanelActivity.class);
			intent.putExtra("service","conta");
			startActivity(intent);			
		}
	};
	
	public View.OnClickListener chats = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context.getApplicationContext(), PanelActivity.class);
			intent.putExtra("service","chats");
			startActivity(intent);
		}
	};
	
	public View.OnClickListener address = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context.getApplicationContext(), PanelActivity.class);
			intent.putExtra("service","address");
			startActivity(intent);
		}
	};
	
	public View.OnClickListener jobs = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context.getApplicationContext(), PanelActivity.class);
			intent.putExtra("service","job");
			startActivity(intent);
		}
	};
	
	public View.OnClickListener cv = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context.getApplicationContext(), PanelActivity.class);
			intent.putExtra("service","cv");
			startActivity(intent);
		}
	};
	
	public View.OnClickListener password = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context.getApplicationContext(), PanelActivity.class);
			intent.putExtra("service","password");
			startActivity(intent);
		}
	};
	
	public View.OnClickListener pedidos = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context.getApplicationContext(), PanelActivity.class);
			intent.putExtra("service","pedidos");
			startActivity(intent);
		}
	};
	
	public View.OnClickListener reviews = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context.getApplicationContext(), PanelActivity.class);
			intent.putExtra("service","review");
			startActivity(intent);
		}
	};
	
	public View.OnClickListener posts = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context.getApplicationContext(), PanelActivity.class);
			intent.putExtra("service","redesocial");
			startActivity(intent);
		}
	};
	
	/**
	 * Loads the panel data for one login: it fetches and parses the reply, downloads the photo
	 * when the login has one, and then fills the screen. It runs once per created view.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		 	 
		 String response;
		 HashMap<String, String> parameters;	     
			     
		 public MyAsyncTask(HashMap<String, String> parameters) { 			 
			 this.parameters = parameters;			 
		 }
			 	     
		 @Override
		 protected Void doInBackground(Void... params) {
			 try {
				String url = session.getWebsite() + "/mobile/panel/account";
				// response is assigned inside the test so onPostExecute can check it later. The
				// reply is parsed only when it is not "".
				if((response = ManageGuiaResponse.getResponse(context,url,parameters,"panel",session.getLogin(),session.getAuthenticationtoken())) != ""){
					// The TypeToken gives Gson the Counter type. A malformed reply throws
					// JsonParseException, which is caught below and leaves counter unset.
					counter = new Gson().fromJson(response, new TypeToken<Counter>(){}.getType());
				}
				if(counter != null)   {
					// The photo is fetched only when the login says it has one. Otherwise the file
					// is cleared, so the avatar falls back to the placeholder.
					if(counter.getLogin().getPhoto()){
			            try {			            	
			            	// The URL is built from the site, the login id and a .png suffix; for
			            	// example, id 15 gives <website>/files/usuario/15.png.
			            	String image = session.getWebsite() + "/files/usuario/"+counter.getLogin().getId()+".png";
			            	// When offline, or when the download throws, the file is set to null
			            	// instead of failing the whole load.
			            	if(Utils.isNetworkAvailable(context)){
		            			counter.getLogin().setFile(ConnectHttpURL.getImage(context, image));
			            	} else {
			            		counter.getLogin().setFile(null);
			            	}
			            }
			            catch (Exception e) {
			            	counter.getLogin().setFile(null);
			            }
					} else {
		                counter.getLogin().setFile(null);
		             }        
				}
			 }catch (java.lang.OutOfMemoryError | JsonParseException e) {
				 
				 }
			    return null;
			}
			 
			@Override
		    protected void onPostExecute(Void result) {
				 super.onPostExecute(result);
				 // The spinner is hidden whatever the outcome.
				 progressBar.setVisibility(View.GONE);
				 if(response != ""){
					if (counter != null) {
						LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
						layout.setVisibility(View.VISIBLE);
						TextView orders = (TextView) view.findViewById(R.id.orderText);
						// The count is appended to the label's current text; for example, a label
						// reading "Pedidos" with 3 orders becomes "Pedidos (3)".
						orders.setText(orders.getText() + " (" +  counter.getOrders() + ")");												
						TextView reviews = (TextView) view.findViewById(R.id.reviewText);
						reviews.setText(reviews.getText() + " (" + counter.getReviews() + ")");
						TextView job = (TextView) view.findViewById(R.id.jobText);
						job.setText(job.getText() + " (" + counter.getJobs() + ")");
						TextView address = (TextView) view.findViewById(R.id.addressText);
						address.setText(address.getText());
						ImageView imagem = (ImageView) view.findViewById(R.id.imageView);
						Bitmap src;
						// The downloaded photo is used when present, otherwise the gray person
						// drawable.
						if(counter.getLogin().getFile() != null)		    	
							src = counter.getLogin().getFile();
						else {
							src = BitmapFactory.decodeResource(getResources(), R.drawable.person_gray);
						}
						RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(context.getResources(), src);
				        dr.setCircular(true);
				        // The radius is half the larger side; for example, a 200x150 bitmap gets a
				        // radius of 100.
				        dr.setCornerRadius(Math.max(src.getWidth(), src.getHeight()) / 2.0f);
				        imagem.setImageDrawable(dr);
				        TextView name = (TextView) view.findViewById(R.id.name);
						name.setText(context.getResources().getString(R.string.text_hello) + " " + counter.getLogin().getName());
					}
				 } else {
					 // An empty reply gives a toast only when the device is offline; otherwise the
					 // screen stays without counts.
					 if(!Utils.isNetworkAvailable(context)){
				         Toast.makeText(context, R.string.connection, Toast.LENGTH_LONG).show();
					 }	
				 }						
			}
	}
	
	/**
	 * Downloads the user's photo again into the counter's login and redraws the avatar. It reads
	 * counter without a null check, so it must only start once counter is set, as onResume
	 * ensures.
	 */
	private class UpdateLogoAsyncTask extends AsyncTask<Void, Void, Void> {
	 		 	     
		 @Override
		 protected Void doInBackground(Void... params) {
			 try {
	            	String image = session.getWebsite() + "/files/usuario/"+counter.getLogin().getId()+".png";
	            	if(Utils.isNetworkAvailable(context)){
	            		counter.getLogin().setFile(ConnectHttpURL.getImage(context, image));
	            	} else {
	            		counter.getLogin().setFile(null);
	            	}
	            }
	            catch (Exception e) {
	            	// A failed download clears the file, so onPostExecute draws the placeholder
	            	// instead of the previous photo.
	            	counter.getLogin().setFile(null);
	            }			
			    return null;
			}
			 
			@Override
		    protected void onPostExecute(Void result) {
				 super.onPostExecute(result);
				 ImageView imagem = (ImageView) view.findViewById(R.id.imageView);
				 Bitmap src;
				 // This uses the same fallback and circular cropping as MyAsyncTask.onPostExecute.
				 if(counter.getLogin().getFile() != null)		    	
					 src = counter.getLogin().getFile();
				 else {
					 src = BitmapFactory.decodeResource(getResources(), R.drawable.person_gray);
				 }
				 RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(context.getResources(), src);
				 dr.setCircular(true);
				 dr.setCornerRadius(Math.max(src.getWidth(), src.getHeight()) / 2.0f);
				 imagem.setImageDrawable(dr);
			}
	}
}
