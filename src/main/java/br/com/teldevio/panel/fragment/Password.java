/*
 * Changes the logged-in user's password. A button click runs four checks in order on the trimmed
 * fields (current, new and confirmation all non-empty, and new equal to confirmation) and shows a
 * toast for the first check that fails. When all pass, MyAsyncTask posts the login and the three
 * values to /mobile/panel/password behind a progress dialog. It reads "success" and "dialog" from
 * the JSON reply and shows the dialog text as a toast. onStop cancels a running request.
 */
package br.com.teldevio.panel.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.panel.PanelActivity;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.SessionManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Password extends Fragment {
	
	Context context;
	MyAsyncTask task;
	
	/**
	 * These are the JSON keys read from the server's reply.
	 */
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_DIALOG = "dialog";

    View view;
    SessionManager session;
	private Button btnUpdatePassword;
	private EditText passwordEditText;
	private EditText newPasswordEditText;
	private EditText confirmPasswordEditText;
	/**
	 * The login id is kept as text, read once in onCreateView.
	 */
	String loginId;
	
	@Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is stored because it is later cast to PanelActivity for the request
        // task, so this fragment must be hosted by PanelActivity.
        this.context = getActivity();
    }
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {    	
		view = inflater.inflate(R.layout.password, container, false);
		session = new SessionManager(context.getApplicationContext());
		loginId = String.valueOf(session.getLogin());
		((AppCompatActivity) context).getSupportActionBar().setTitle("Atualizar Senha");	
		passwordEditText = (EditText) view.findViewById(R.id.password);
		newPasswordEditText = (EditText)  view.findViewById(R.id.newPassword);
		confirmPasswordEditText = (EditText)  view.findViewById(R.id.confirmPassword);
		btnUpdatePassword = (Button) view.findViewById(R.id.updatePassword);
		
    	btnUpdatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {                
                // Connectivity is checked before any field is read, so no request is built while
                // offline.
                if(Utils.isNetworkAvailable(context.getApplicationContext())){
                	String password = passwordEditText.getText().toString().trim();
	            	String newPassword = newPasswordEditText.getText().toString().trim();
	            	String confirmPassword = confirmPasswordEditText.getText().toString().trim();
	            	// The nesting order decides which message appears; for example, with all three
	            	// fields empty only the current-password toast shows.
	            	if (!password.isEmpty()) {	
	            		if (!newPassword.isEmpty()) {
	            			if (!confirmPassword.isEmpty()) {
	            				// The comparison uses the trimmed values, so "abc " and "abc"
	            				// count as equal.
	            				if(newPassword.equals(confirmPassword)){
	    	            			HashMap<String, String> parameters = new HashMap<String, String>(); 
	    	            		 	parameters.put("login", loginId);
	    	            		 	parameters.put("password", password);
	    	            		 	parameters.put("newPassword", newPassword);
	    	            		 	parameters.put("confirmPassord", confirmPassword);
	    	    				 	// This cast requires the host activity to be a PanelActivity.
	    	    				 	task = new MyAsyncTask((PanelActivity) context,session,parameters);
	    	    					task.execute((Void[]) null);
	            				} else {
		            				Toast.makeText(context.getApplicationContext(), R.string.text_login_password, Toast.LENGTH_LONG).show();
		            			}
	            			} else {
	            				Toast.makeText(context.getApplicationContext(), R.string.text_login_confirm_password, Toast.LENGTH_LONG).show();
	            			}
	            		} else {
	            			Toast.makeText(context.getApplicationContext(), R.string.text_login_new_password, Toast.LENGTH_LONG).show();
	            		}
	            	} else {
            			Toast.makeText(context.getApplicationContext(), R.string.text_login_current_password, Toast.LENGTH_LONG).show();
            		}
            	 } else {
            		 if(!Utils.isNetworkAvailable(context))
            	         Toast.makeText(context.getApplicationContext(), R.string.connection, Toast.LENGTH_LONG).show();
            		 }
            }
        });
		return view;    		        
    }
    
    @Override
    public void onStop() {
       super.onStop();	            
       // A task cancelled here does not reach onPostExecute, so no result toast is shown after the
       // screen stops.
       if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){            	
    	  task.cancel(true);            	
       } 
     }
    
    /**
     * The class is static, so it holds no implicit reference to the fragment; the activity and
     * session are passed in explicitly.
     */
    private static class MyAsyncTask extends AsyncTask<Void, Void, Void> {
    	 
    		ProgressDialog pDialog;
    		boolean success = false;
    		String response = "";
    		String dialog = "";
    	 	WeakReference<PanelActivity> weakReference;   
    	 	PanelActivity activity;
    	 	HashMap<String, String> parameters;	 	
    	 	SessionManager session;
    		     
    		public MyAsyncTask(PanelActivity activity,SessionManager session, HashMap<String, String> parameters) { 
    			 weakReference  = new WeakReference<PanelActivity>(activity);
    			 // The activity is read from the weak reference at once and kept in a field for
    			 // the task's whole run.
    			 this.activity = weakReference.get();
    			 this.parameters = parameters;
    			 this.session = session;
    		 }
    			     
    	     @Override
    		 protected void onPreExecute() {
    			super.onPreExecute();
    			pDialog = new ProgressDialog(activity);
  		        pDialog.setMessage("Por favor, espere...");
  		        // The dialog can be cancelled with back, which hides it but does not stop the
  		        // request.
  		        pDialog.setCancelable(true);
  		        pDialog.show();
  			}
    				 
			@Override
			protected Void doInBackground(Void... params) {
				try {
					String url = session.getWebsite() + "/mobile/panel/password";
					response = ConnectHttpURL.postRequest(activity, url,parameters,session.getAuthenticationtoken());
					JSONObject json = new JSONObject(response);				        
			        // success is parsed from the text form; "true" in any case gives true, and
			        // anything else gives false.
			        success =  Boolean.valueOf(json.getString(TAG_SUCCESS)).booleanValue();
			        dialog =  json.getString(TAG_DIALOG);
			        
				} catch (JSONException e) {
					
				} catch (java.lang.OutOfMemoryError e) {
				
				}
				 return null;
    		}
    				 
    		 @Override
    		 protected void onPostExecute(Void result) {
    			 super.onPostExecute(result);
    			 if(pDialog.isShowing()){
    				 pDialog.dismiss();
    			 }
    			 // response keeps its initial "" unless postRequest assigned it. A non-empty reply
    			 // shows the server's dialog text, and an empty one gives the connection toast
    			 // only when offline.
    			 if(response != ""){
    				 Toast.makeText(activity, dialog, Toast.LENGTH_LONG).show();
    			 }else {
		        	 if(!Utils.isNetworkAvailable(activity)){
		 		         Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
		 			}	 
		        }	   
    		}
    }  	
}
