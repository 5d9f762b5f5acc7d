/*
 * A contact screen with two actions. The first opens a chat link to the phone number stored in the
 * session, prefilled with a message. The second validates a four-field form and posts it in the
 * background. The background task shows a progress dialog, posts the fields to the session's
 * website plus "/contato", reads "dialog" and "success" from the JSON reply, clears the form on
 * success and shows the server's text. onStop cancels a running submission. The host activity must
 * be an AppCompatActivity for the title and a TertiaryActivity for the submit cast.
 */
package br.com.teldevio.activity.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.TertiaryActivity;
import br.com.privemex.activity.classes.BrPhoneNumberFormatter;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact extends Fragment {

	/**
	 * Host activity captured in onAttach; every listener and the task use it as their context.
	 */
	Context context;
	AppController controller;
	SessionManager session;
	MyAsyncTask task;

	View view;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.contato, container, false);

		session = new SessionManager(context.getApplicationContext());
		controller = (AppController) context.getApplicationContext();

		EditText phone = view.findViewById(R.id.myphone);
		// The formatter receives the field only through a weak reference.
		phone.addTextChangedListener(new BrPhoneNumberFormatter(new WeakReference<>(phone)));
		
		ImageView wp = view.findViewById(R.id.whatsapp);
		wp.setOnClickListener(whatsapp);
		
		Button btn_checkout = view.findViewById(R.id.button);
		btn_checkout.setOnClickListener(checkout);

		((AppCompatActivity)context).getSupportActionBar().setTitle(R.string.action_contact);

		return view;
	}

	@Override
	public void onStop() {
		super.onStop();

		// task stays null until the first submit; cancel(true) interrupts doInBackground, and
		// AsyncTask then calls onCancelled instead of onPostExecute.
		if(task != null) {
			if(task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
		}

	}

	public View.OnClickListener whatsapp = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The standard package is tried first, then the business variant; an empty string
			// means neither is installed and leads to the toast below.
			String app = "com.whatsapp";
			if(!Utils.appInstalled(context, app)) {
				if(Utils.appInstalled(context, "com.whatsapp.w4b")) app = "com.whatsapp.w4b";
				else app = "";
			}
			if(!app.isEmpty()) {
				// Separators are stripped before the prefix is added, so "(11) 9999-0000" becomes
				// "1199990000" and then "551199990000".
				String whatSelected = PhoneNumberUtils.stripSeparators(session.getPhone());
				whatSelected = "55" + whatSelected;
				PackageManager packageManager = context.getPackageManager();
				Intent i = new Intent(Intent.ACTION_VIEW);
				try {
					String msg = context.getResources().getString(R.string.whatsapp1) + " " + session.getGuia();
					// The message is URL-encoded as UTF-8 so spaces and accents survive in the
					// query; an encoding failure lands in the catch and shows the toast.
					String url = "https://wa.me/" + whatSelected + "?text=" + URLEncoder.encode(msg, "UTF-8");
					i.setPackage(app);
					i.setData(Uri.parse(url));
					// If no activity in the chosen package handles the link, the click does
					// nothing and shows no message.
					if (i.resolveActivity(packageManager) != null) {
						context.startActivity(i);
					}
				} catch (Exception e) {
					Toast.makeText(context, context.getResources().getString(R.string.whatsapp2), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, context.getResources().getString(R.string.whatsapp2), Toast.LENGTH_SHORT).show();
			}
		}
	};


	public View.OnClickListener checkout = new View.OnClickListener() {
		@Override public void onClick(View v) {

				HashMap<String, String> parameters = new HashMap<String, String>();

				EditText name = view.findViewById(R.id.myname);
				EditText email = view.findViewById(R.id.myemail);
				EditText myphone = view.findViewById(R.id.myphone);
				EditText message = view.findViewById(R.id.mymessage);

				// Fields are checked in order: name, email, phone, message. Only the first empty
				// one is reported, and nothing is sent. Only emptiness is checked, not format.
				if(!name.getText().toString().isEmpty()) {
					if(!email.getText().toString().isEmpty()) {
						if(!myphone.getText().toString().isEmpty()) {
							if(!message.getText().toString().isEmpty()) {

								parameters.put("name", name.getText().toString());
								parameters.put("email", email.getText().toString());
								parameters.put("phone", myphone.getText().toString());
								parameters.put("message", message.getText().toString());

								// Each valid submit creates a new task and replaces the previous
								// reference, so onStop can cancel only the latest one.
								task = new MyAsyncTask((TertiaryActivity) context, session, parameters);
								task.execute();

							} else {
								Toast.makeText(context, "Informe uma mensagem", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(context, "Informe o telefone", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(context, "Informe o email", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, "Informe o nome", Toast.LENGTH_LONG).show();
				}
		}
	};

	/**
	 * A static nested class, so it holds no reference to the fragment; it receives the activity,
	 * session and form values through its constructor.
	 */
	static private class MyAsyncTask extends AsyncTask<Void, Void, Void> {

		private WeakReference<TertiaryActivity> weakReference;
		TertiaryActivity activity;
		HashMap<String, String> parameters;
		SessionManager session;
		ProgressDialog pDialog;
		String dialog;
		String response;
		boolean success = false;

		public MyAsyncTask(TertiaryActivity activity, SessionManager session, HashMap<String, String> parameters) {
			weakReference = new WeakReference<>(activity);
			this.activity = weakReference.get();
			this.parameters = parameters;
			this.session = session;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(activity);
			pDialog.setMessage("Por favor, espere...");
			// A cancelable dialog can be dismissed with Back while the request keeps running.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {

				String url = session.getWebsite()+"/contato";

				response = ConnectHttpURL.postRequest(activity, url, parameters, "YOUR_API_KEY");

				if(response != "") {
					JSONObject jObj = new JSONObject(response);
					dialog = jObj.getString("dialog");
					// Boolean.valueOf yields true only for "true", ignoring case; any other text,
					// including a missing value, leaves success false.
					success = Boolean.valueOf(jObj.getString("success"));
				}

			} catch (JSONException | OutOfMemoryError e) {
				// A parse failure or out-of-memory error replaces the message with a generic error
				// and leaves success false.
				dialog = "Erro ao enviar pedido";
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (pDialog.isShowing())
				pDialog.dismiss();

			if(response != "") {
				// With a reply, the four fields are cleared only on success, and the server's
				// dialog text is shown in either case.
				if(success) {
					((EditText) activity.findViewById(R.id.myname)).setText("");
					((EditText) activity.findViewById(R.id.myemail)).setText("");
					((EditText) activity.findViewById(R.id.myphone)).setText("");
					((EditText) activity.findViewById(R.id.mymessage)).setText("");
				}
				if(dialog != "") {
					Toast.makeText(activity, dialog, Toast.LENGTH_LONG).show();
				}
			} else {
				// Without a reply, a connection message appears only when the network is down;
				// otherwise the failure is silent.
				if (!Utils.isNetworkAvailable(activity)) {
					Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
				}
			}
		}

	}
}
