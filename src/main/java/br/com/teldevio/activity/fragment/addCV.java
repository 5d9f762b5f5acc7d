/*
 * Collects a CV form, lets the user attach a PDF through the system picker and posts both to the
 * site's /mobile/panel/cv/insert endpoint. onActivityResult reads the picked document fully into
 * memory and stores it Base64-encoded in file, with its extension; these stay empty until a pick
 * succeeds and are sent as they are. The submit listener validates the fields in a fixed order,
 * then hands a parameter map to MyAsyncTask, which posts it on a background thread. On the UI
 * thread it then closes the host screen if the server reports success and shows the server's
 * message. onStop cancels a running upload.
 */
package br.com.teldevio.activity.fragment;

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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.privemex.activity.classes.BrPhoneNumberFormatter;
import br.com.privemex.store.loja.classes.Mask;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class addCV extends Fragment {

    /**
     * Cached in onAttach and used for toasts, resources, the content resolver and the progress
     * dialog.
     */
    Activity activity;
    View view;
    MyAsyncTask task;
    AppController controller;
    SessionManager session;
    /**
     * file holds the Base64 text of the attached document and extension its file suffix; both
     * start empty and are posted as they stand if nothing was attached.
     */
    String file = "", extension = "";

    /**
     * onAttach runs before onCreateView, so activity is set by the time onCreateView dereferences
     * it.
     */
    @Override public void onAttach(Context context) {super.onAttach(context); activity = getActivity();}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.addcv, container, false);
        session = new SessionManager(activity.getApplicationContext());
        // A plain cast, so it throws ClassCastException if the application object is not an
        // AppController.
        controller = (AppController) activity.getApplicationContext();

        Button attachCV = view.findViewById(R.id.file);
        attachCV.setOnClickListener(fileFunction);

        Button btn = view.findViewById(R.id.button);
        btn.setOnClickListener(checkout);

        ((AppCompatActivity) activity).getSupportActionBar().setTitle(activity.getResources().getString(R.string.title_insert_cv));

        EditText phone = view.findViewById(R.id.phone);
        phone.addTextChangedListener(new BrPhoneNumberFormatter(new WeakReference<EditText>(phone)));
        // The formatter is registered before the stored phone is set, so that text also passes
        // through the watcher.
        phone.setText(session.getLoginphone());

        EditText date = (EditText) view.findViewById(R.id.date);
        date.addTextChangedListener(Mask.insert("##/##/####", date));

        ((EditText) view.findViewById(R.id.name)).setText(session.getLoginname());
        ((EditText) view.findViewById(R.id.email)).setText(session.getLoginemail());

        return view;
    }

    /**
     * After cancel, AsyncTask skips onPostExecute, so no toast or back navigation happens once the
     * fragment has stopped.
     */
    @Override public void onStop() {super.onStop(); if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){task.cancel(true);}}

    public View.OnClickListener fileFunction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream, which
            // onActivityResult needs for openInputStream; the result returns there with request
            // code 12.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/pdf");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, 12);
        }
    };

    /**
     * Checks run as name, position1, date, email present, email valid, phone present, phone
     * length, neighborhood; the first failure shows its message and nothing is sent.
     */
    public View.OnClickListener checkout = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            HashMap<String, String> postParameters = new HashMap<String, String>();
            EditText name = addCV.this.view.findViewById(R.id.name);
            EditText position1 = addCV.this.view.findViewById(R.id.position1);
            EditText position2 = addCV.this.view.findViewById(R.id.position2);
            EditText position3 = addCV.this.view.findViewById(R.id.position3);
            EditText position4 = addCV.this.view.findViewById(R.id.position4);
            EditText date = addCV.this.view.findViewById(R.id.date);
            EditText email = addCV.this.view.findViewById(R.id.email);
            EditText phone = addCV.this.view.findViewById(R.id.phone);
            EditText neighborhood = addCV.this.view.findViewById(R.id.neighborhood);

            if (!name.getText().toString().isEmpty()) {
                if (!position1.getText().toString().isEmpty()) {
                    if (!date.getText().toString().isEmpty()) {
                        if (!email.getText().toString().isEmpty()) {
                            if (Utils.validateEmail(email.getText().toString())) {
                                if (!phone.getText().toString().isEmpty()) {
                                    // The length includes formatting characters, e.g. "(027)
                                    // 99999-9999" is 16 characters and passes, while 14 or fewer
                                    // fails.
                                    if (phone.getText().toString().length() >= 15) {
                                        if (!neighborhood.getText().toString().isEmpty()) {
                                            postParameters.put("name", name.getText().toString());
                                            postParameters.put("position1", position1.getText().toString());
                                            // position2 to position4 are optional and are sent
                                            // even when empty.
                                            postParameters.put("position2", position2.getText().toString());
                                            postParameters.put("position3", position3.getText().toString());
                                            postParameters.put("position4", position4.getText().toString());
                                            postParameters.put("date", date.getText().toString());
                                            postParameters.put("email", email.getText().toString());
                                            postParameters.put("phone", phone.getText().toString());
                                            postParameters.put("neighborhood", neighborhood.getText().toString());
                                            postParameters.put("login", String.valueOf(session.getLogin()));
                                            postParameters.put("file", file);
                                            postParameters.put("extension", extension);

                                            // A new task is made per tap; the field keeps only the
                                            // latest, so onStop can cancel just that one.
                                            task = new MyAsyncTask(postParameters);
                                            task.execute();
                                        } else {
                                            Toast.makeText(activity, R.string.text_checkout_address, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(activity, "Informe o telefone no formato (027) 99999-9999", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(activity, "Informe o telefone", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(activity, R.string.error_email, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(activity, "Informe o email", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(activity, "Informe a data de nascimento", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.text_function, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(activity, "Informe o nome", Toast.LENGTH_LONG).show();
            }
        }

    };

    /**
     * response, dialog and success are written in doInBackground and read in onPostExecute, which
     * AsyncTask runs on the UI thread after the background work has finished.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;
        String response, dialog;
        boolean success = false;
        HashMap<String, String> postParameters;

        public MyAsyncTask(HashMap<String, String> parameters) { this.postParameters = parameters; }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Por favor, espere...");
            // Back dismisses the dialog only; the request keeps running.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override protected Void doInBackground(Void... arg0) {
            try {
                // The endpoint is built from the site address stored in the session.
                String URL = session.getWebsite() + "/mobile/panel/cv/insert";
                response = ConnectHttpURL.postRequest(activity, URL, postParameters, session.getAuthenticationtoken());
                if (response != "") {
                    JSONObject json = new JSONObject(response);
                    dialog = json.getString("dialog");
                    // Boolean.valueOf yields true only for "true" in any letter case; any other
                    // text, such as "1", gives false.
                    success = Boolean.valueOf(json.getString("success"));
                }
            }
            catch (JSONException | OutOfMemoryError e) {
                // On a malformed body or running out of memory the message is replaced and success
                // stays false.
                dialog = "Erro ao enviar cadastro";
            }
            return null;
        }

        @Override protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed first so that the toasts appear without it.
            if(pDialog.isShowing()){pDialog.dismiss();}
            // With a response, success closes the screen through onBackPressed and the server's
            // message is shown; without one, only a lost connection produces a message.
            if (response != "") {
                if (success) {getActivity().onBackPressed();}
                if (dialog != "") {Toast.makeText(activity, dialog, Toast.LENGTH_LONG).show();}
            }
            else if (!Utils.isNetworkAvailable(activity)) {Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();}
        }
    }

    /**
     * Reads the whole picked document into memory and Base64-encodes it, so size grows by a third:
     * a 3072-byte PDF becomes 4096 characters.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Any result but Activity.RESULT_OK, such as a cancelled picker, leaves file,
        // extension and the button label as they were.
        if(resultCode == Activity.RESULT_OK){
            Button b = view.findViewById(R.id.file);
            // The label changes as soon as the result is OK, before the stream is read.
            b.setText(activity.getResources().getString(R.string.text_attached_cv));

            final Uri uri = data.getData();

            InputStream is = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try {
                is = activity.getContentResolver().openInputStream(uri);
                int read = 0;
                byte[] bytes = new byte[1024];

                baos = new ByteArrayOutputStream();
                // read returns -1 at end of stream, and only the bytes actually read are written;
                // a 2500-byte file arrives as 1024, 1024 and 452.
                while ((read = is.read(bytes)) != -1) {
                    baos.write(bytes, 0, read);
                }
            }
            catch (FileNotFoundException e){e.printStackTrace();}
            catch (IOException e) {e.printStackTrace();}
            finally{
                // Closing happens in finally so the stream is released whether or not copying
                // threw.
                if (is != null) {
                    try {is.close();}
                    catch (IOException e) {e.printStackTrace();}
                }
            }

            // If reading stopped with an IOException, only the bytes copied before it are encoded.
            byte[] fileBytes = baos.toByteArray();

            // android.util.Base64 works on every API level; NO_WRAP gives the same text as
            // java.util.Base64's encoder, which exists only from API 26.
            file = Base64.encodeToString(fileBytes, Base64.NO_WRAP);

            // For content URIs the extension comes from the MIME type reported by the resolver,
            // e.g. "application/pdf" maps to "pdf".
            if(uri.getScheme().equals("content")){
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
            }
            else{
                // Other URIs are treated as a file path; Uri.fromFile turns it into a file URI
                // string whose trailing suffix is taken, e.g. "cv.pdf" gives "pdf".
                Uri toFile = Uri.fromFile(new File(uri.getPath()));
                extension = MimeTypeMap.getFileExtensionFromUrl(toFile.toString());
            }
        }
    }

}
