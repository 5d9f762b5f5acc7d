/*
 * Runs the sign-up screen: it collects name, email, password, phone, a newsletter choice and an
 * optional avatar, checks them, and submits them. Before submitting, it fetches a Firebase Cloud
 * Messaging token, then starts MyAsyncTask, which posts a multipart request to the session's
 * website plus "/registro". When the server accepts, the task stores the returned user data in the
 * session and navigates according to the host activity's "service" extra. The field file is set by
 * onActivityResult after an image pick and read at submit time. The field task is kept so onStop
 * can cancel it. onAttach must run before onCreateView, because the views and listeners use
 * activity.
 */
package br.com.teldevio.panel.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.MainActivity;
import br.com.teldevio.activity.TertiaryActivity;
import br.com.teldevio.activity.store.DeliveryActivity;
import br.com.teldevio.panel.LoginActivity;
import br.com.teldevio.panel.PanelActivity;
import br.com.privemex.activity.classes.BrPhoneNumberFormatter;
import br.com.privemex.store.delivery.classes.EntregaEnum;
import br.com.privemex.util.MultipartUtility;
import br.com.privemex.util.PathFromURI;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Fragment {
	
	/**
	 * Stays null until a gallery pick resolves to a path; submit then sends "checklogo" as "true"
	 * or "false" and adds the "logo" part only when this is non-null.
	 */
	File file = null;
	/**
	 * Set in onAttach; every later use depends on that callback having run first.
	 */
	Activity activity;
	View view;
	SessionManager session;
	AppController controller;
	/**
	 * Tags the gallery request so onActivityResult can tell its result apart from others.
	 */
	public static final int PICK_IMAGE_REQUEST = 1;
	/**
	 * Holds the running submission so onStop can cancel it.
	 */
	MyAsyncTask task;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.register, container,false);
		session = new SessionManager(activity.getApplicationContext());
		controller = (AppController) activity.getApplicationContext();

		inputFullName = (EditText) view.findViewById(R.id.name);
		inputEmail = (EditText) view.findViewById(R.id.email);
		inputPassword = (EditText) view.findViewById(R.id.password);
		inputPhone = (EditText) view.findViewById(R.id.phone);
		newsletterCheckBox = (CheckBox) view.findViewById(R.id.newsletter);
		btnRegister = (Button) view.findViewById(R.id.btnRegister);
		btnLinkToLogin = (Button) view.findViewById(R.id.btnLinkToLoginScreen);

		TextView textView = (TextView) view.findViewById(R.id.terms);
		// A SpannableString copy of the terms text so the link and color spans can be attached
		// before setting it back on the view.
		SpannableString ss = new SpannableString(textView.getText().toString());

		// Termos de Uso
		ClickableSpan clickableSpanTermsOfUse = new ClickableSpan() {
			@Override
			public void onClick(@NonNull View textView) {
				Intent intent = new Intent(getActivity(), TertiaryActivity.class);
				intent.putExtra("service","terms");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		};

		// 13 is the length of "Termos de Uso" (6+1+2+1+3), so the span covers exactly that phrase;
		// the layout text must contain it, since indexOf returns -1 otherwise.
		int start = textView.getText().toString().indexOf("Termos de Uso");
		int end = start + 13;
		ss.setSpan(clickableSpanTermsOfUse, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Reads the theme's colorAccent (0 if the theme lacks it); the TypedArray must be recycled
		// after use.
		TypedArray a = activity.obtainStyledAttributes(new int[]{R.attr.colorAccent });
		int color = a.getColor(0, 0);
		a.recycle();

		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
		ss.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Política de Privacidade
		ClickableSpan clickableSpanPrivacyPolicy = new ClickableSpan() {
			@Override
			public void onClick(@NonNull View textView) {
				Intent intent = new Intent(getActivity(), TertiaryActivity.class);
				intent.putExtra("service","privacidade");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		};

		start = textView.getText().toString().indexOf("Política de Privacidade");
		// 23 is the length of "Política de Privacidade" (8+1+2+1+11).
		end = start + 23;
		ss.setSpan(clickableSpanPrivacyPolicy, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		a = activity.obtainStyledAttributes(new int[]{R.attr.colorAccent });
		color = a.getColor(0, 0);
		a.recycle();

		// A new span instance is needed, because setting the same span object again on this
		// Spannable would move it away from the first phrase.
		foregroundColorSpan = new ForegroundColorSpan(color);
		ss.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		textView.setText(ss);
		// Without LinkMovementMethod, the TextView does not deliver taps to the ClickableSpans.
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		// Reformats the phone as the user types; the length check on submit relies on this
		// formatted text.
		BrPhoneNumberFormatter addLineNumberFormatter = new BrPhoneNumberFormatter(new WeakReference<EditText>(inputPhone));
		inputPhone.addTextChangedListener(addLineNumberFormatter);

		imageView = (ImageView) view.findViewById(R.id.imageView);
		// Shows a gray placeholder avatar with a fixed 70px corner radius until the user picks an
		// image.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.person_gray);
		RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
		roundedBitmapDrawable.setCornerRadius(70.0f);
		roundedBitmapDrawable.setAntiAlias(true);
		imageView.setImageDrawable(roundedBitmapDrawable);
		imageView.setOnClickListener(upload);
		Utils.verifyStoragePermissions(activity);

		// Register Button Click event
		btnRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
				// Validation only runs when a network is available.
				if (Utils.isNetworkAvailable(activity.getApplicationContext())) {
					final String name = inputFullName.getText().toString().trim();
					final String password = inputPassword.getText().toString().trim();
					final String phone = inputPhone.getText().toString().trim();
					final String email = inputEmail.getText().toString().trim();
					// The server receives the checkbox as the strings "on" or "off".
					final String newsletter = newsletterCheckBox.isChecked() ? "on":"off";

					// Check for empty data in the form
					if (!name.isEmpty()) {
						if (!email.isEmpty()) {
							if (!password.isEmpty()) {
								if (!phone.isEmpty()) {
									// 14 characters matches a formatted 8-digit number such as
									// "(11) 9876-5432"; the 9-digit form "(11) 98765-4321" has 15.
									if(phone.length() >= 14){
										// The request is only built inside this asynchronous
										// callback, after the token arrives.
										FirebaseMessaging.getInstance().getToken()
												.addOnCompleteListener(new OnCompleteListener<String>() {
													@Override
													public void onComplete(@NonNull Task<String> task) {
														// On token failure, nothing is sent and no message
														// is shown.
														if (!task.isSuccessful()) {
															return;
														}

														// Store the FCM registration token
														session.setToken(task.getResult());

														HashMap<String, String> parameters = new HashMap<>();
														parameters.put("token", session.getToken());
														parameters.put("name", name);
														parameters.put("email", email);
														parameters.put("phone", phone);
														parameters.put("password", password);
														parameters.put("newsletter", newsletter);
														// Sent as the text "true" or "false", depending on
														// whether an image was picked.
														parameters.put("checklogo", String.valueOf(file != null));

														HashMap<String, File> files = new HashMap<>();
														if (file != null) {
															files.put("logo", file);
														}

														// The host's "service" extra decides where
														// onPostExecute navigates after a successful
														// registration; without one it stays "login".
														String service = "login";
														if(activity.getIntent() != null && activity.getIntent().getStringExtra("service") != null) {
															service = activity.getIntent().getStringExtra("service");
														}

														// Requires the host to be a LoginActivity; any other
														// host fails this cast.
														Register.this.task = new MyAsyncTask((LoginActivity) activity, session, controller, service, parameters, files);
														Register.this.task.execute();
													}
												});
									} else {
										Toast.makeText(activity, "Informe o telefone no formato (99) 99999-9999", Toast.LENGTH_LONG).show();
									}
								} else {
									// Prompt user to enter credentials
									Toast.makeText(activity, "Por favor, informe o telefone", Toast.LENGTH_LONG).show();
								}
							} else {
								// Prompt user to enter credentials
								Toast.makeText(activity, "Por favor, informe a senha", Toast.LENGTH_LONG).show();
							}
						} else {
							// Prompt user to enter credentials
							Toast.makeText(activity, "Por favor, informe o email", Toast.LENGTH_LONG).show();
						}
					} else {
						// Prompt user to enter credentials
						Toast.makeText(activity, "Por favor, informe seu nome", Toast.LENGTH_LONG).show();
					}
				} else {
					if (!Utils.isNetworkAvailable(activity)) {
						Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
					}
				}
            }
        });

		// Link to Login Screen
		btnLinkToLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	// Returns to the login screen by popping back, not by starting a new activity.
            	activity.onBackPressed();
            }
        });

		return view;
	}

	public View.OnClickListener upload = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			/* sends the user to the gallery */
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Calling the fragment's own startActivityForResult routes the picked image back to
			// this fragment's onActivityResult.
			startActivityForResult(intent, PICK_IMAGE_REQUEST);
		}
	};

    /**
     * A static nested class, so it holds no implicit reference to the fragment; it uses only the
     * objects passed to its constructor.
     */
    private static class MyAsyncTask extends AsyncTask<Void, Void, Void> {

		LoginActivity activity;
		SessionManager session;
		AppController controller;
		WeakReference<LoginActivity> weakReference;
		/**
		 * Written in doInBackground and read in onPostExecute to choose between navigating and
		 * showing an error.
		 */
		boolean success = false;
		HashMap<String, String> parameters;
		HashMap<String, File> files;
		ProgressDialog pDialog;
		String service = "";
		/**
		 * Stays "" when the upload yields nothing, which sends onPostExecute to the connectivity
		 * branch.
		 */
		String response = "";
		/**
		 * The message toasted on failure: the server's "dialog" field, the connection string, or
		 * "O registro falhou".
		 */
		String dialog = "";

		public MyAsyncTask(LoginActivity context, SessionManager session, AppController controller, String service, HashMap<String, String> parameters, HashMap<String, File> files) {
			weakReference = new WeakReference<LoginActivity>(context);
			// The activity is read from the weak reference once, here, and kept for the task's
			// whole life.
			activity = weakReference.get();
			this.parameters = parameters;
			this.files = files;
			this.controller = controller;
			this.session = session;
			this.service = service;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(activity);
			pDialog.setMessage("Por favor, espere...");
			// The dialog is cancelable, but dismissing it does not stop the request.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs off the main thread; it sends the form fields, the optional logo file and
				// the stored authentication token.
				response = MultipartUtility.upload(session.getWebsite() + "/registro", parameters, files, session.getAuthenticationtoken());
				if (response != "") {
					JSONObject json = new JSONObject(response);
					// Check the success flag in json
					success = Boolean.valueOf(json.getString("success"));
					if (success) {
						// user successfully logged in
						session.setLogin(Long.valueOf(json.getString("id")));
						session.setLoginname(json.getString("name"));
						session.setLoginphone(json.getString("phone"));
						session.setLoginemail(json.getString("email"));
						session.setAuthenticationtoken(json.getString("authenticationtoken"));
					} else {
						dialog = json.getString("dialog");
					}
				} else {
					// With an empty response and the device online, dialog stays empty and no
					// message is produced.
					if (!Utils.isNetworkAvailable(activity)) {
						dialog = activity.getResources().getString(R.string.connection);
					}
				}
			} catch (JSONException | OutOfMemoryError e) {
				dialog = "O registro falhou";
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void data) {
			super.onPostExecute(data);

			// The dialog may already be gone if the user cancelled it.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			if (response != "") {
				if (success) {
					// For checkout, a store that delivers goes to DeliveryActivity to compute the
					// fee. Otherwise the order becomes a counter pickup with zero tax, so a
					// subtotal of 25.50 gives a total of 25.50, and the payment is set to the cash
					// text.
					if (service.equals("checkout")) {
						Intent intent2 = new Intent(activity,DeliveryActivity.class);
						if(controller.getStore().getAnuncio().getDelivery()) {
							intent2.putExtra("service","tax");
						} else {
							controller.getOrder().setEntrega(EntregaEnum.BALCAO);
							controller.getOrder().setAddress(EntregaEnum.BALCAO.getLabel());
							controller.getOrder().setTax(0.0);
							controller.getOrder().setTotal(controller.getOrder().getSubtotal() + controller.getOrder().getTax());
							controller.getOrder().setChange("");
							controller.getOrder().setWhendelivery("");
							controller.getOrder().setPayment(activity.getResources().getString(R.string.text_incash));
							intent2.putExtra("service","checkout");
						}

						// NEW_TASK is set because the start happens from a background callback
						// path.
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent2);
						activity.finish();
					} else if(service.equals("cv")){
						Intent intent1 = new Intent(activity,TertiaryActivity.class);
						intent1.putExtra("service","cv");
						intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent1);
						activity.finish();
					} else if(service.equals("job")){
						Intent intent1 = new Intent(activity,TertiaryActivity.class);
						intent1.putExtra("service","job");
						intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent1);
						activity.finish();
					} else if(service.equals("review")){
						// Unlike the other branches, review keeps LoginActivity open and builds
						// the intent from the application context.
						Intent intent1 = new Intent(activity.getApplicationContext(),TertiaryActivity.class);
						intent1.putExtra("service","review");
						intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent1);
					} else if(service.equals("redesocial")){
						Intent intent1 = new Intent(activity,TertiaryActivity.class);
						intent1.putExtra("service","redesocial");
						intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent1);
						activity.finish();
					} else if(service.equals("home")){
						activity.finish();
					} else if(service.equals("commentary")){
						activity.finish();
					} else if(service.equals("chat")) {
						Intent intent = new Intent(activity, PanelActivity.class);
						// Forwards the "id" extra that LoginActivity itself received, so the chat
						// reopens on the same conversation.
						intent.putExtra("id",activity.getIntent().getStringExtra("id"));
						intent.putExtra("service","chat");
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						activity.startActivity(intent);
						activity.finish();
					} else if(service.equals("chats")) {
						Intent intent = new Intent(activity, MainActivity.class);
						intent.putExtra("service","chats");
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						activity.startActivity(intent);
						activity.finish();
					} else {
						Intent intent = new Intent(activity,MainActivity.class);
						intent.putExtra("service","panel");
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						activity.startActivity(intent);
						activity.finish();
					}
				} else {
					Toast.makeText(activity, dialog, Toast.LENGTH_LONG).show();
				}
			} else {
				// An empty response shows the connection toast only if the device is offline.
				if (!Utils.isNetworkAvailable(activity)) {
					Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/* shows the selected image and keeps its file for the upload */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/* checks if the request is proceeded and its return code is ok */
		if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
			if (data != null && data.getData() != null) {
				try {
					/* getting bitmap from uri of the selected image */
					Uri filePath = data.getData();
					// Loads the whole selected image into memory, which IOException can interrupt.
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), filePath);

					// Rounded Image
					ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
					RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(), bitmap);
					roundedBitmapDrawable.setCircular(true);
					// Half the larger side, e.g. 800x600 gives a radius of 400, matching the
					// circular crop.
					roundedBitmapDrawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);
					imageView.setImageDrawable(roundedBitmapDrawable);

					// The file is set only after the image displays; if getBitmap throws, file
					// keeps its earlier value.
					file = new File(PathFromURI.getPath(activity.getApplicationContext(), filePath));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Cancelling a running task means onPostExecute does not run, so no navigation follows
		// once the screen stops.
		if(task != null) {
			if (task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
		}
	}

	/**
	 * The form views are looked up in onCreateView and read by the submit listener.
	 */
	private EditText inputFullName;
	private EditText inputPassword;
	private EditText inputPhone;
	private EditText inputEmail;
	private CheckBox newsletterCheckBox;
	private Button btnRegister;
	private Button btnLinkToLogin;
	ImageView imageView;
}
