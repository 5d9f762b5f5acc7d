/*
 * Shows and edits the signed-in user's profile. After the activity is created, a background task
 * loads the account from the site's mobile login endpoint, fills the name, email, phone and
 * newsletter fields, and draws the user's photo, or a grey placeholder, as a circle. Tapping the
 * image opens a picker; the chosen picture is previewed at once and its path is kept in filepath.
 * The update button validates the fields and passes them, with that path, to a second task; on
 * success it stores the new name, phone and email in the session and returns to MainActivity. Both
 * tasks use session, activity and view, so onAttach and onCreateView must run before either
 * starts.
 */
package br.com.teldevio.panel.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.MainActivity;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.privemex.activity.classes.BrPhoneNumberFormatter;
import br.com.privemex.store.loja.classes.Login;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.FileUploadBase64;
import br.com.privemex.util.PathFromURI;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Account extends Fragment {

    /**
     * Set in onAttach; every dialog, toast, network check and activity-level view lookup below
     * goes through it.
     */
    Activity activity;
    /**
     * Created in onCreateView; supplies the login id, the website base URL and the authentication
     * token used by both tasks.
     */
    SessionManager session;
    /**
     * The application object cast to AppController; a successful update raises its updatePhoto
     * flag.
     */
    AppController controller;
    /**
     * Root of the inflated layout; onActivityResult and GetAccountAsyncTask find the image view
     * through it.
     */
    View view;

    /**
     * Sent with the picker intent and checked in onActivityResult, so results for other request
     * codes are ignored.
     */
    public static final int PICK_IMAGE_REQUEST = 1;

    /**
     * Kept so onStop can cancel them; each valid tap on the update button replaces updateTask with
     * a new task.
     */
    UpdateAccountAsyncTask updateTask;
    GetAccountAsyncTask accountTask;

    private Button btnUpdate;
    private EditText nameEditText;
    private EditText emailEditText;
    private EditText phoneEditText;
    private CheckBox newsletterCheckBox;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {

        // Inflated without attaching; the fragment manager adds it to container.
        view = inflater.inflate(R.layout.account, container, false);

        session = new SessionManager(activity.getApplicationContext());
        controller = (AppController) getActivity().getApplicationContext();

        ((AppCompatActivity) activity).getSupportActionBar().setTitle(R.string.action_account);

        nameEditText = (EditText) view.findViewById(R.id.name);
        emailEditText = (EditText) view.findViewById(R.id.email);
        phoneEditText = (EditText) view.findViewById(R.id.phone);
        newsletterCheckBox = (CheckBox) view.findViewById(R.id.newsletter);

        // The formatter receives the field through a WeakReference and is attached as a text
        // watcher, so it acts on each edit of the phone field.
        BrPhoneNumberFormatter addLineNumberFormatter = new BrPhoneNumberFormatter(new WeakReference<EditText>(phoneEditText));
        phoneEditText.addTextChangedListener(addLineNumberFormatter);

        ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
        imageView.setOnClickListener(upload);

        Utils.verifyStoragePermissions(activity);

        btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in a fixed order: name, email, phone, then phone length. The
                // first one that fails shows its own toast and nothing is sent.
                if(Utils.isNetworkAvailable(activity.getApplicationContext())) {

                    String name = nameEditText.getText().toString().trim();
                    String email = emailEditText.getText().toString().trim();
                    String phone = phoneEditText.getText().toString().trim();
                    String newsletter = String.valueOf(newsletterCheckBox.isChecked());

                    if (!name.isEmpty()) {
                        if (!email.isEmpty()) {
                            if (!phone.isEmpty()) {
                                // Length counts every character, including brackets, space and
                                // hyphen. For example, "(11) 91234-5678" has 15 characters and
                                // passes, while "(11) 1234" has 9 and shows the format hint.
                                if (phone.length() >= 14) {

                                    HashMap<String, String> parameters = new HashMap<>();
                                    // The session login id is sent as text, so the server knows
                                    // which account to update.
                                    parameters.put("login", String.valueOf(session.getLogin()));
                                    parameters.put("name", name);
                                    parameters.put("email", email);
                                    parameters.put("phone", phone);
                                    parameters.put("newsletter", newsletter);
                                    // Evaluates to "true" once onActivityResult has stored a
                                    // non-empty path. Without a picked image the initial "" yields
                                    // "false".
                                    parameters.put("checklogo", String.valueOf(!filepath.isEmpty()));

                                    HashMap<String, File> FilePart = new HashMap<>();

                                    updateTask = new UpdateAccountAsyncTask(parameters, FilePart);
                                    updateTask.execute();
                                } else {
                                    Toast.makeText(activity, "Informe o telefone no formato " + "(99) 99999-9999", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(activity.getApplicationContext(), "Por favor, informe o telefone", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(activity.getApplicationContext(), "Por favor, informe o seu email", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(activity.getApplicationContext(), "Por favor, informe o seu nome", Toast.LENGTH_LONG).show();
                    }
                }else if(!Utils.isNetworkAvailable(activity)){
                    Toast.makeText(activity.getApplicationContext(), R.string.connection, Toast.LENGTH_LONG).show();
                }
            }
        });

        return view;
    }

    /**
     * Starts empty and is set only by onActivityResult. The update button reads it for checklogo,
     * and UpdateAccountAsyncTask reads it as the file to upload.
     */
    String filepath = "";

    /**
     * Asks for any app that returns content of an image type. Starting the intent from the
     * fragment sends the result to this fragment's onActivityResult.
     */
    public View.OnClickListener upload = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, PICK_IMAGE_REQUEST);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a URI fall through with nothing
        // changed.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK
                && null != data && null != data.getData()) {
            try {

                Uri img = data.getData();

                // Loads the picture at full size for the preview; an IOException skips the preview
                // and the path update, so filepath keeps its earlier value.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), img);

                ImageView imageView = (ImageView)view.findViewById(R.id.imageView);

                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(), bitmap);
                roundedBitmapDrawable.setCircular(true);
                // The radius is half the larger side; for example, a 400x300 bitmap gets a radius
                // of 200.
                roundedBitmapDrawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);
                imageView.setImageDrawable(roundedBitmapDrawable);

                // Resolved only after the preview is drawn, so a picture that fails to load never
                // becomes the upload path.
                filepath = PathFromURI.getPath(activity.getApplicationContext(), img);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("login", String.valueOf(session.getLogin()));

        accountTask = new GetAccountAsyncTask(parameters);
        accountTask.execute();
    }

    /**
     * Fetches the account off the UI thread and fills the form in onPostExecute; login stays null
     * when the request or parsing fails.
     */
    private class GetAccountAsyncTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog pDialog;
        HashMap<String, String> parameters;

        /**
         * Remains null when the reply is missing or cannot be parsed; onPostExecute then leaves
         * the fields untouched.
         */
        Login login = null;

        /**
         * Holds "" until the request returns; onPostExecute shows the connection toast only in
         * that case, and only when offline.
         */
        String response = "";

        public GetAccountAsyncTask(HashMap<String, String> parameters) {
            this.parameters = parameters;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelable means back dismisses the dialog; the task itself keeps running.
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Por favor, espere...");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected  Void doInBackground(Void... params) {
            try {
                String url =  session.getWebsite() + "/mobile/login";

                // Passes the "conta" key, the login id and the token with the request; the
                // returned text is parsed as a Login below.
                response = ManageGuiaResponse.getResponse(activity, url, parameters, "conta", session.getLogin(), session.getAuthenticationtoken());

                Gson gson = new Gson();

                // Any exception here or in the request is caught by the outer handler, so fields
                // set before the failure keep their values. For example, unparsable text leaves
                // response set but login null.
                login = gson.fromJson(response, new TypeToken<Login>(){}.getType());

                if(login != null) {
                    // The photo is downloaded only when the account says it has one. For id 42 the
                    // address is the website followed by "/files/usuario/42.png".
                    if (login.getPhoto()) {
                        try {
                            String source =  session.getWebsite() + "/files/usuario/" + String.valueOf(login.getId()) + ".png";
                            // Offline, or any exception during the download, leaves file null, so
                            // onPostExecute uses the placeholder.
                            if(Utils.isNetworkAvailable(activity)) {
                                login.setFile(ConnectHttpURL.getImage(activity, source));
                            }else{
                                login.setFile(null);
                            }
                        } catch (Exception ex) {
                            login.setFile(null);
                        }
                    } else {
                        login.setFile(null);
                    }
                }
            } catch (Exception ex) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);

            if (pDialog.isShowing())
                pDialog.dismiss();

            if(response != "") {
                if (login != null) {
                    // These fields are found through the activity, while the image view below is
                    // found through the fragment's own view.
                    EditText name = (EditText) activity.findViewById(R.id.name);
                    name.setText(login.getName());

                    EditText email = (EditText) activity.findViewById(R.id.email);
                    email.setText(login.getEmail());

                    EditText phone = (EditText) activity.findViewById(R.id.phone);
                    phone.setText(login.getPhone());

                    CheckBox newsletter = (CheckBox) activity.findViewById(R.id.newsletter);
                    newsletter.setChecked(login.getNewsletter());

                    ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

                    Bitmap photoImage;

                    if (login.getFile() != null) {
                        photoImage  = login.getFile();
                    } else {
                        // Used when there is no photo, the download failed or the device was
                        // offline.
                        photoImage  = BitmapFactory.decodeResource(getResources(), R.drawable.person_gray);
                    }

                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), photoImage);
                    roundedBitmapDrawable.setCircular(true);
                    roundedBitmapDrawable.setCornerRadius(Math.max(photoImage.getWidth(), photoImage.getHeight()) / 2.0f);
                    imageView.setImageDrawable(roundedBitmapDrawable);
                }
            } else {
                if(!Utils.isNetworkAvailable(activity)){
                    Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Posts the form fields and the picked image, then reads success and dialog from the JSON
     * reply.
     */
    private class UpdateAccountAsyncTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog pDialog;
        HashMap<String, String> parameters;
        HashMap<String, File> files;

        /**
         * Stays false unless the reply's "success" string parses as true.
         */
        boolean success = false;

        String response = "";

        /**
         * Server message shown as a toast after every non-empty reply, whether or not the update
         * succeeded.
         */
        String dialog = "";

        public UpdateAccountAsyncTask(HashMap<String, String> parameters, HashMap<String, File> files) {
            this.parameters = parameters;
            this.files = files;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Por favor, espere...");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected  Void doInBackground(Void... params) {

            try {
                String url =  session.getWebsite() + "/mobile/login";

                // filepath is "" when no picture was picked; checklogo then tells the server there
                // is no new image.
                response = FileUploadBase64.upload(url, filepath, session.getAuthenticationtoken(), parameters);

                if(response != "") {
                    JSONObject json = new JSONObject(response);
                    // Boolean.valueOf gives true only for "true", ignoring case. A missing
                    // "success" key throws JSONException before dialog is read, so success stays
                    // false and dialog stays "".
                    success = Boolean.valueOf(json.getString("success"));
                    dialog = json.getString("dialog");
                }
            } catch (JSONException | OutOfMemoryError ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (pDialog.isShowing())
                pDialog.dismiss();

            if(response != "") {
                if (success) {
                    EditText name = (EditText) activity.findViewById(R.id.name);
                    // Saves the trimmed text now in the fields, which matches what was sent unless
                    // the user edited it during the request.
                    session.setLoginname(name.getText().toString().trim());

                    EditText phone = (EditText) activity.findViewById(R.id.phone);
                    session.setLoginphone(phone.getText().toString().trim());

                    EditText email = (EditText) activity.findViewById(R.id.email);
                    session.setLoginemail(email.getText().toString().trim());

                    // Raised on every successful save, whether or not a new picture was sent.
                    controller.updatePhoto = true;

                    Intent i = new Intent(activity, MainActivity.class);
                    i.putExtra("service", "panel");
                    // REORDER_TO_FRONT brings an existing MainActivity to the front instead of
                    // stacking a new one; the "service" extra tells it to show the panel, and this
                    // activity then finishes.
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(i);
                    activity.finish();
                }

                Toast.makeText(activity, dialog, Toast.LENGTH_LONG).show();
            } else {
                // An empty reply gets a generic connection-error message instead of a server
                // message.
                Toast.makeText(activity, activity.getResources().getString(R.string.text_connection_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only tasks still RUNNING are cancelled; cancel(true) interrupts the background thread,
        // and onPostExecute is skipped for a cancelled task.
        if(updateTask != null && updateTask.getStatus() == AsyncTask.Status.RUNNING)
            updateTask.cancel(true);

        if(accountTask != null && accountTask.getStatus() == AsyncTask.Status.RUNNING)
            accountTask.cancel(true);
    }
}
