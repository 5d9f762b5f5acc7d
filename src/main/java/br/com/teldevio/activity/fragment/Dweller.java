/*
 * Shows one resident's profile followed by that resident's posts as a lazily filled list. Once the
 * view exists, the "id" argument starts a background request. Its JSON reply is flattened into
 * indexList as one "dweller" row holding the login, then one "post" row per post. After that
 * request finishes, a scroll listener starts a batch task whenever it asks for more rows. Each
 * batch downloads images for the next ten entries off the main thread and appends those same
 * objects to the adapter, so the adapter's count marks how far indexList has been shown. Tapping a
 * post row opens an offer, a store or the social post screen.
 */
package br.com.teldevio.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.SocialActivity;
import br.com.teldevio.activity.adapter.AdapterDweller;
import br.com.teldevio.activity.classes.DwellerClass;
import br.com.teldevio.activity.classes.DwellerIndex;
import br.com.teldevio.activity.store.OfferActivity;
import br.com.teldevio.activity.store.StoreActivity;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.privemex.activity.LazyListLoader;
import br.com.privemex.store.delivery.classes.Order;
import br.com.privemex.store.loja.classes.Login;
import br.com.privemex.store.loja.classes.NoticiaClass;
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

public class Dweller extends ListFragment
{
	/**
	 * Holds only rows whose images have been prepared; its count is the index of the next
	 * indexList entry to load.
	 */
	AdapterDweller adapter;
    Activity activity;
    ListView listView;
    AppController controller;
    ProgressBar progressBar;
    FragmentManager fragmentManager;
    /**
     * Most recent scroll-driven batch task; each loadMore that still has rows to add replaces it
     * with a new one.
     */
    FetchItemsTask task2 = null;
    SessionManager session;
    /**
     * Every parsed entry for this resident, in display order; filled by the first task's
     * background thread, then read by position by the batch task and the click handler.
     */
    List<DwellerIndex> indexList;

    /**
     * Resident id from the fragment arguments, passed to the response loader along with the
     * request parameters.
     */
    long id;

    View view;

    @Override
    public void onAttach(Context context)
    {
      super.onAttach(context);
      activity = getActivity();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Destroying the fragment cancels the initial load so it does not keep building rows in the
        // background; a load still running when the screen merely stops goes on for the return.
        if(task != null && task.getStatus() == AsyncTask.Status.RUNNING)
		{
			task.cancel(true);
		}

        if(task2 != null && task2.getStatus() == AsyncTask.Status.RUNNING)
        {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.dweller, container, false);

        session = new SessionManager(activity.getApplicationContext());

        listView = view.findViewById(android.R.id.list);
        // Footer spinner stays under the rows until loadMore finds nothing left to add and hides
        // it.
        progressBar = new ProgressBar(activity);
        listView.addFooterView(progressBar);
        adapter = new AdapterDweller(activity);
        listView.setAdapter(adapter);

        // The application object is cast to AppController, so it must be the declared application
        // class; clicks use it to carry server, company and order state to the next screens.
        controller = (AppController)activity.getApplicationContext();

        fragmentManager = getActivity().getSupportFragmentManager();

        session = new SessionManager(getActivity().getApplicationContext());

        // The host must be an AppCompatActivity with a support action bar, or the cast or the
        // setTitle call fails.
        AppCompatActivity appCompatActivity =(AppCompatActivity)activity;
		ActionBar actionBar = appCompatActivity.getSupportActionBar();
		actionBar.setTitle("Morador");

        return view;
    }

    MyAsyncTask task;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Created before the task starts, so the background thread always has a list to fill.
        indexList = new ArrayList<DwellerIndex>();

        Bundle arguments = getArguments();

        // Without arguments no request is made, no scroll listener is installed and the footer
        // spinner keeps showing.
        if (arguments != null) 
		{
		  	HashMap<String, String> parameters = new HashMap<String, String>();

			// The "id" value must be a decimal string; a missing or non-numeric value makes
			// Long.valueOf throw NumberFormatException.
			id = Long.valueOf(arguments.getString("id"));
		  	
		    parameters.put("id", arguments.getString("id"));
		    
		    task = new MyAsyncTask(parameters);
	        
	        task.execute();
		}
    }

    /**
     * Loads the resident once and only fills indexList; even the first rows reach the adapter
     * through a batch task started from the scroll listener.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void>
    {
    	ProgressDialog pDialog;
    	String response;
    	HashMap<String, String> parameters;
    	
    	public MyAsyncTask(HashMap<String, String> parameters)
    	{
    		super();
    		this.parameters = parameters;
    	}
    	
        @Override
        protected Void doInBackground(Void... params)
        {
        	try
            {
                DwellerClass dwellerClass = null;
        	        	
	        	String URL = session.getWebsite()+"/mobile/dweller";
	
	        	String key = "YOUR_API_KEY";
	        	
	        	// Sends the tag "dweller" and the resident id along with the URL and parameters;
	        	// the reply text is kept in response for the scroll listener's checks.
	        	response = ManageGuiaResponse.getResponse(activity, URL, parameters, "dweller", id, key);
	
	           	if(response != "")
	           	{
		            Gson gson = new Gson();
		    
		            java.lang.reflect.Type type = new TypeToken<DwellerClass>()
		           	{}.getType();

		            dwellerClass = gson.fromJson(response, type);
	           	}
	            
	            // A null parse result leaves indexList empty, which the scroll listener handles
	            // like a failed load.
	            if(dwellerClass != null)
	            {
	            	 // The resident's own row comes first, at position 0; with three posts
	            	 // indexList becomes dweller, post, post, post.
	            	 DwellerIndex index = new DwellerIndex();
		             index.tag = "dweller";
			         index.login = dwellerClass.getLogin();
			         indexList.add(index);
		               
		             // getList() must not be null here; posts keep the order the server sent them
		             // in.
		             for(int i = 0; i < dwellerClass.getList().size(); i++)
		             {
			            index = new DwellerIndex();
			            index.tag = "post";
			            index.post = dwellerClass.getList().get(i);
			        	indexList.add(index);
		         	}
                }
        	}
            catch (OutOfMemoryError | JsonParseException ex)
            {
            }
        	
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            
            // Installed only after parsing ends, so no batch can read indexList while it is still
            // being filled.
            listView.setOnScrollListener(new LazyListLoader()
            {
                @Override
                public void loadMore(AbsListView view)
                {
                    if(response != "")
                    {
                    	if(indexList.size() > 0)
                    	{
                            // Example: with 23 entries and 20 already in the adapter, a batch
                            // starts for entries 20 to 22; once the adapter holds all 23, the
                            // spinner is hidden instead.
                            if(adapter.getCount() < indexList.size())
	                        {
	                            task2 = new FetchItemsTask();
	                            task2.execute();
	                        }
	                        else
	                        {
	                            progressBar.setVisibility(View.GONE);
	                        }
                    	}
                    	else
                    	{
                            progressBar.setVisibility(View.GONE);
                            // With no entries the spinner is hidden, and the connection message
                            // appears only when the device is offline.
                            if(!Utils.isNetworkAvailable(activity))
                            {
                                Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                            }
                    	}
	                }
	                else
	                {
		            	progressBar.setVisibility(View.GONE);        					
		        		if(!Utils.isNetworkAvailable(activity))
		            	{
                            Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
		            	}
	                }
		        }
            });
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        if(getActivity()!=null)
        {
            // Only post rows react; position indexes indexList directly because the list has no
            // header views, so the resident row at position 0 is ignored.
            if(indexList.get(position).tag.equals("post"))
            {
                // Copies the session's database and website into the shared controller before any
                // target screen opens.
                controller.setServer(session.getDatabase());
                controller.setServerurl(session.getWebsite());
                
                if(indexList.get(position).post.getReview())
                {
                    if(indexList.get(position).post.getProductid() != 0)
                    {
                        // Started from the application context, which is why
                        // FLAG_ACTIVITY_NEW_TASK is set; Android requires it when an activity is
                        // launched from outside an activity.
                        Intent intent = new Intent(activity.getApplicationContext(), OfferActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("id", String.valueOf(indexList.get(position).post.getProductid()));
                        activity.getApplicationContext().startActivity(intent);
                    }
                    else
                    {
                        // Moving to another company resets the order, so items picked in one
                        // company's store are not carried into another's; the same company keeps
                        // its current order.
                        if(controller.getId() != indexList.get(position).post.getCompanyid())
                        {
                            controller.setId(indexList.get(position).post.getCompanyid());
                            controller.setOrder(new Order());
                        }

                        Intent intent = new Intent(activity.getApplicationContext(), StoreActivity.class);
                        // CLEAR_TOP removes any activities above an existing StoreActivity in the
                        // task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.getApplicationContext().startActivity(intent);
                    }
                }
                else
                {
                    Intent intent = new Intent(activity.getApplicationContext(), SocialActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The controller carries the post author's login, while the extras carry the
                    // post id and the service name.
                    controller.setId(indexList.get(position).post.getLogin());
                    intent.putExtra("id", String.valueOf(indexList.get(position).post.getId()));
                    intent.putExtra("service", "post");
                    activity.getApplicationContext().startActivity(intent);
                }
            }
        }
    }

    /**
     * Prepares the next batch of at most ten entries: images download on the background thread,
     * and the same entry objects, now holding their images, go to the adapter on the main thread.
     */
    public class FetchItemsTask extends AsyncTask<Void,Void,List<DwellerIndex>>
    {
        @Override
        protected List<DwellerIndex> doInBackground(Void... params)
        {
            List<DwellerIndex> indexList2 = new  ArrayList<DwellerIndex>();
            
            // Starts where the adapter stops, because the adapter only grows in onPostExecute.
            int i = adapter.getCount();
            
            // Caps the batch at ten and at the end of the list: starting at 20 with 23 entries,
            // end is 23 and three entries are prepared.
            int end = Math.min(i + 10,  indexList.size());
            
            for(; i < end; i++)
            {
            	if(indexList.get(i).tag.equals("dweller"))
            	{
            		Login login = indexList.get(i).login;
                    
                    // Only logins that report a photo get a download, with the file named by the
                    // login id; an offline device or any exception leaves the file null.
                    if(login.getPhoto())
                    {
	            		try
	            		{
	            			String url = session.getWebsite()+"/files/usuario/" + login.getId() + ".png";
	
	                        if(Utils.isNetworkAvailable(activity))
	                    	{
	                            login.setFile(ConnectHttpURL.getImage(activity, url));
	                    	}
	                        else
	                        {
	                            login.setFile(null);
	                        }
	            		}
	                    catch(Exception e)
	                    {
	                        login.setFile(null);
	                    }
                    }
                    else
                    {
                    	login.setFile(null);
                    }
            	}
            	else if(indexList.get(i).tag.equals("post"))
            	{
            		NoticiaClass post = indexList.get(i).post;
            		
            		// An empty thumbnail name means no image; getThumbnail must not return null,
            		// or equals throws.
            		if(post.getThumbnail().equals(""))
            		{
            			post.setBitmap(null);
            		}
	                else
	                {
                        if(Utils.isNetworkAvailable(activity))
                        {
    	            				try
    	                    	    {
    	                    	    		// Review posts keep their images in a per-company
    	                    	    		// folder under files/guia, and other posts in the
    	                    	    		// shared files/social-network folder.
    	                    	    		if(post.getReview())
    	                    	    		{
    	               					        post.setBitmap(ConnectHttpURL.getImage(activity, session.getWebsite() + "/files/guia/" + post.getCompanyid() + "/" + post.getThumbnail()));
    	                    	    		}
    	                    	    		else
    	                    	    		{
    	                    	    			post.setBitmap(ConnectHttpURL.getImage(activity, session.getWebsite() + "/files/social-network/" + post.getThumbnail()));
    	                    	    		}
	                    	    		}
    	                    	    	catch(Exception e)
    	                    	    	{
    	                    	    		// A download error leaves the post without a bitmap
    	                    	    		// instead of ending the batch.
    	                    	    		post.setBitmap(null);
    	                    	    	}
	                        }
	                        else
	                        {
	                            post.setBitmap(null);
	                        }
	                }
            	}
                
                // The entry is added whether or not its image loaded, so a failed download still
                // shows the row.
                indexList2.add(indexList.get(i));
            }
            
            return indexList2;
        }
       
        @Override
        protected void onPostExecute(List<DwellerIndex> indexList)
        {
            // Appending grows the adapter count, which moves the start of the next batch forward.
            adapter.addAll(indexList);
        }
    }
}
