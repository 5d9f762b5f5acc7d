/*
 * Loads a curriculum record for editing, lets the user attach a PDF and sends the edited form back
 * to the server. When the fragment has arguments, onActivityCreated starts getMyAsyncTask. That
 * task fetches the record on a background thread and stores it in curriculum, then fills the form
 * on the UI thread. Picking a file goes through the system picker, and onActivityResult reads the
 * whole file into memory as Base64 text in file, with its extension in extension. The checkout
 * listener validates the fields and needs curriculum for the id, then posts everything through
 * MyAsyncTask. onAttach must run before onCreateView, and onCreateView before onActivityCreated,
 * because each one relies on the activity or session set by the one before.
 */
package br.com.teldevio.panel.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.privemex.activity.classes.BrPhoneNumberFormatter;
import br.com.privemex.informative.Curriculum;
import br.com.privemex.store.loja.classes.Mask;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.gson.JsonParseException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form view, the session and the loaded record, which the listeners and both tasks share
 * as fields of this fragment.
 */
public class editCV extends Fragment {
    /**
     * Set in onAttach and used by almost every method as the context, the Toast target and the
     * source of the content resolver.
     */
    Activity activity;
    SessionManager session;
    AppController controller;
    /**
     * Only the last task started is kept here, so onDestroy can cancel only that one.
     */
    MyAsyncTask saveTask;
    getMyAsyncTask loadTask;
    View view;
    /**
     * Written on the load task's background thread and read on the UI thread by checkout, opencv
     * and onPostExecute; stays null until a load parses successfully.
     */
    Curriculum curriculum;
    /**
     * Base64 text of the attached PDF, or empty when nothing was attached in this instance; sent
     * as the "file" parameter.
     */
    String file = "";
    String extension = "";

    /**
     * Keeps the host activity in a field before onCreateView, which dereferences it straight away.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = this.getActivity();
    }

    /**
     * Opens the stored PDF in an external viewer; for example id 42 gives the group website
     * followed by "/files/curriculo/42.pdf". It is attached only after a non-null curriculum has
     * loaded.
     */
    public View.OnClickListener opencv = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(session.getGroupwebsite()+"/files/curriculo/"+ curriculum.getId() +".pdf"));
            activity.startActivity(intent);
        }
    };

    /**
     * Asks the system picker for a single openable PDF under request code 12; the chosen Uri
     * arrives in onActivityResult.
     */
    public View.OnClickListener fileFunction = new View.OnClickListener() {
        @Override
        public void onClick(View buttonView) {
            Intent chooseFile;
            chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
            chooseFile.setType("application/pdf");
            chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(chooseFile, 12);
        }
    };

    /**
     * Checks the fields in a fixed order, and the first one that fails shows its own Toast and
     * stops, so only one message appears per press.
     */
    public View.OnClickListener checkout = new View.OnClickListener() {
        public void onClick(View view) {
            HashMap<String, String> parameters = new HashMap<String, String>();
            EditText name = (EditText) editCV.this.view.findViewById(R.id.name);
            EditText position1 = (EditText) editCV.this.view.findViewById(R.id.position1);
            EditText position2 = (EditText) editCV.this.view.findViewById(R.id.position2);
            EditText position3 = (EditText) editCV.this.view.findViewById(R.id.position3);
            EditText position4 = (EditText) editCV.this.view.findViewById(R.id.position4);
            EditText date = (EditText) editCV.this.view.findViewById(R.id.date);
            EditText email = (EditText) editCV.this.view.findViewById(R.id.email);
            EditText phone = (EditText) editCV.this.view.findViewById(R.id.phone);
            EditText neighborhood = (EditText) editCV.this.view.findViewById(R.id.neighborhood);

            if(!name.getText().toString().isEmpty()){
                if(!position1.getText().toString().isEmpty()){
                    if(!date.getText().toString().isEmpty()){
                        if(!email.getText().toString().isEmpty()){
                            if(Utils.validateEmail (email.getText().toString())){
                                if(!phone.getText().toString().isEmpty()){
                                    // The length counts the mask characters too; the hinted format
                                    // "(027) 99999-9999" is 16 characters, and "(027) 9999-9999"
                                    // at 15 also passes.
                                    if(phone.getText().toString().length() >= 15){
                                        if(!neighborhood.getText().toString().isEmpty()){
                                            // The id comes from the record loaded by
                                            // getMyAsyncTask. Without it (no arguments, a failed
                                            // or unfinished load) nothing is sent.
                                            if(curriculum == null){
                                                Toast.makeText(activity, R.string.text_connection_error, Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            // The server gets the id of the loaded record, not the
                                            // id from the fragment arguments.
                                            parameters.put("id", String.valueOf(curriculum.getId()));
                                            parameters.put("name", name.getText().toString());
                                            parameters.put("position1", position1.getText().toString());
                                            parameters.put("position2", position2.getText().toString());
                                            parameters.put("position3", position3.getText().toString());
                                            parameters.put("position4", position4.getText().toString());
                                            parameters.put("date", date.getText().toString());
                                            parameters.put("email", email.getText().toString());
                                            parameters.put("phone",phone.getText().toString());
                                            parameters.put("neighborhood", neighborhood.getText().toString());
                                            parameters.put("login", String.valueOf(session.getLogin()));
                                            // If no PDF was picked, both values are still the
                                            // initial empty strings.
                                            parameters.put("file", file);
                                            parameters.put("extension", extension);

                                            // Each valid press starts a new task and overwrites
                                            // the field, so an earlier save still running can no
                                            // longer be cancelled from onDestroy.
                                            saveTask = new MyAsyncTask(parameters);
                                            saveTask.execute();
                                        }else{
                                            Toast.makeText(activity, R.string.text_checkout_address, Toast.LENGTH_LONG).show();
                                        }
                                    }else{
                                        Toast.makeText(activity, "Informe o telefone no formato (027) 99999-9999", Toast.LENGTH_LONG).show();
                                    }
                                }else{
                                    Toast.makeText(activity, "Informe o telefone", Toast.LENGTH_LONG).show();
                                }
                            }else{
                                Toast.makeText(activity, R.string.error_email, Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(activity, "Informe o email", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(activity, "Informe a data de nascimento", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(activity, R.string.text_function, Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(activity, "Informe o nome", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.addcv, container, false);
        // The session must exist before onActivityCreated, which reads the login from it.
        session = new SessionManager(activity.getApplicationContext());
        // The cast fails with ClassCastException unless the application object is an
        // AppController.
        controller = (AppController) activity.getApplicationContext();

        // This local Button shadows the String field file; the field still holds the Base64 data.
        Button file = (Button) view.findViewById(R.id.file);
        file.setOnClickListener(fileFunction);

        Button checkout = (Button) view.findViewById(R.id.button);
        checkout.setOnClickListener(this.checkout);

        ((AppCompatActivity) activity).getSupportActionBar().setTitle(activity.getResources().getString(R.string.title_insert_cv));

        EditText phone = (EditText) view.findViewById(R.id.phone);
        // The formatter gets only a weak reference to the EditText.
        phone.addTextChangedListener(new BrPhoneNumberFormatter(new WeakReference<EditText>(phone)));

        EditText date = (EditText) view.findViewById(R.id.date);
        date.addTextChangedListener(Mask.insert("##/##/####", date));

        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = this.getArguments();

        // Without arguments nothing is loaded, curriculum stays null, and checkout refuses to
        // send.
        if(bundle !=null){
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("login", String.valueOf(session.getLogin()));
            parameters.put("id", bundle.getString("id"));

            loadTask = new getMyAsyncTask(parameters);
            loadTask.execute();
        }
    }

    /**
     * Any RESULT_OK result is treated as the picked PDF, and the button label changes before the
     * file is read.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            Button buttonFile = view.findViewById(R.id.file);
            buttonFile.setText(activity.getResources().getString(R.string.text_attached_cv));

            Uri uri = data.getData();
            InputStream inputStream = null;
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            try {
                inputStream = activity.getContentResolver().openInputStream(uri);
                // Copies the stream in 1 KB chunks into memory, so the whole file is held at once
                // before encoding.
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];

                // we need to know how may bytes were read to write them to the byteBuffer
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    byteBuffer.write(buffer, 0, len);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            byte[] bytes = byteBuffer.toByteArray();

            // android.util.Base64 works on every API level; NO_WRAP gives the same text as
            // java.util.Base64's encoder, which exists only from API 26 (O).
            // Base64 turns every 3 bytes into 4 characters, so a 300 KB PDF becomes a string
            // of about 400 KB inside the POST parameters.
            file = Base64.encodeToString(bytes, Base64.NO_WRAP);

            // For content Uris the extension comes from the resolver's MIME type, for example
            // "application/pdf" gives "pdf". Other Uris use the extension from the file path.
            if (uri.getScheme().equals("content")) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                this.extension = mime.getExtensionFromMimeType(activity.getContentResolver().getType(uri));
            } else {
                this.extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            }
        }

    }

    /**
     * A cancelled AsyncTask never runs onPostExecute, so no view or Toast work happens after the
     * fragment is destroyed. While it is only stopped, the tasks finish and report.
     */
    public void onDestroy(){
        super.onDestroy();

        // Only RUNNING tasks are cancelled; cancel(true) also interrupts the background thread,
        // and onCancelled runs instead of onPostExecute.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }

        if(saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            saveTask.cancel(true);
        }
    }

    /**
     * Posts the form and reads back a message and a success flag. It runs the network call off the
     * UI thread and reports on it.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pDialog;
        HashMap<String, String> parameters;
        /**
         * response is null until doInBackground assigns it; dialog holds the server's message or
         * the local fallback.
         */
        String response, dialog;
        boolean success = false;

        public MyAsyncTask(HashMap<String, String> parameters){
            this.parameters = parameters;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(editCV.this.activity);
            pDialog.setMessage("Por favor, espere...");
            // A cancelable ProgressDialog can be dismissed with Back, but that only closes the
            // dialog and the upload keeps running.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected Void doInBackground(Void... arg0) {
            try {
                String httpurl = session.getWebsite()+"/mobile/panel/cv/update";
                this.response = ConnectHttpURL.postRequest(activity, httpurl, parameters, session.getAuthenticationtoken());

                // The reply must be JSON with a "dialog" and a "success" key. Boolean.valueOf is
                // true only for "true" in any case, so a value of "1" leaves success false.
                if (response != "") {
                    JSONObject jObj = new JSONObject(response);

                    dialog = jObj.getString("dialog");
                    success = Boolean.valueOf(jObj.getString("success"));
                }
            } catch (JSONException | OutOfMemoryError e) {
                dialog = "Erro ao enviar cadastro";
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(pDialog.isShowing()){
                pDialog.dismiss();
            }

            if (response != "") {
                if(success){
                    // On success the screen is closed as if Back were pressed, and the Toast below
                    // still shows through the saved activity.
                    editCV.this.getActivity().onBackPressed();
                }

                if (dialog != "") {
                    Toast.makeText(activity, dialog, Toast.LENGTH_LONG).show();
                }
            }else{
                // With no response, a message appears only when the device reports no network;
                // other failures stay silent.
                if (!Utils.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fetches the record for the id in the arguments and copies its values into the form fields.
     */
    private class getMyAsyncTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pDialog;
        HashMap<String, String> parameters;
        String response = "" ;

        public getMyAsyncTask(HashMap<String, String> parameters){
            this.parameters = parameters;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(editCV.this.activity);
            pDialog.setMessage("Por favor, espere...");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected Void doInBackground(Void... arg0) {
            try {
                // Uses the same endpoint as the save task, but goes through ManageGuiaResponse
                // with the "panelcv" key and the session login.
                String httpurl = session.getWebsite()+"/mobile/panel/cv/update";
                response = ManageGuiaResponse.getResponse(activity, httpurl, parameters, "panelcv", session.getLogin(), session.getAuthenticationtoken());

                Gson gson = new Gson();

                // Assigns the shared field directly from the background thread; Gson maps the JSON
                // onto Curriculum through the TypeToken.
                curriculum = gson.fromJson(response, new TypeToken<Curriculum>(){}.getType());
            } catch (OutOfMemoryError | JsonParseException e) {
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(pDialog.isShowing()){
                pDialog.dismiss();
            }

            // A non-empty response that parsed to null leaves the form blank and shows no message.
            if (response != "") {
                if(curriculum != null) {
                    EditText name = editCV.this.view.findViewById(R.id.name);
                    name.setText(curriculum.getName());

                    EditText position1 = (EditText) editCV.this.view.findViewById(R.id.position1);
                    position1.setText(curriculum.getPosition1());

                    EditText position2 = (EditText) editCV.this.view.findViewById(R.id.position2);
                    position2.setText(curriculum.getPosition2());

                    EditText position3 = (EditText) editCV.this.view.findViewById(R.id.position3);
                    position3.setText(curriculum.getPosition3());

                    EditText position4 = (EditText) editCV.this.view.findViewById(R.id.position4);
                    position4.setText(curriculum.getPosition4());

                    EditText date = (EditText) editCV.this.view.findViewById(R.id.date);
                    date.setText(curriculum.getBirthday());

                    EditText email = (EditText) editCV.this.view.findViewById(R.id.email);
                    email.setText(curriculum.getEmail());

                    EditText phone = (EditText) editCV.this.view.findViewById(R.id.phone);
                    phone.setText(curriculum.getPhone());

                    EditText neighborhood = (EditText) editCV.this.view.findViewById(R.id.neighborhood);
                    neighborhood.setText(curriculum.getNeighborhood());

                    // The listener is always attached, but the link is visible only when the
                    // record reports an uploaded CV.
                    TextView cv = (TextView) view.findViewById(R.id.cv);
                    cv.setOnClickListener(opencv);
                    if(curriculum.getCv()){
                        cv.setVisibility(View.VISIBLE);
                    }else{
                        cv.setVisibility(View.GONE);
                    }
                }
            }else{
                // As in the save task, the only message shown on an empty response is the one for
                // no network.
                if (!Utils.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
