/*
 * Builds the new-post form, checks it when the submit button is pressed, and uploads its fields
 * with an optional picked image as a multipart request in a background task. onCreateView inflates
 * the layout, fills both phone fields from the session's login phone with a formatter attached,
 * and loads the type spinner. The spinner's positions decide both whether the price field is
 * visible and the "type" value that is sent. The upload button opens an image picker, and
 * onActivityResult shows the chosen bitmap and stores its file in the shared file field, which
 * checkout later attaches as "logo". checkout keeps the upload task in task2, which onStop cancels
 * if it is still running.
 */
package br.com.teldevio.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.privemex.activity.classes.BrPhoneNumberFormatter;
import br.com.privemex.util.MultipartUtility;
import br.com.privemex.util.PathFromURI;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class addPost extends Fragment {
    Activity activity;
    SessionManager session;
    AppController controller;
    /**
     * Request code used both to launch the picker and to match its result in onActivityResult.
     */
    public static final int PICK_IMAGE_REQUEST = 1;
    /**
     * Root view inflated in onCreateView; checkout and the spinner listener look up their fields
     * from it.
     */
    View view;
    /**
     * Stays null until a picked image is decoded successfully; while it is null, no "logo" part is
     * sent.
     */
    File file = null;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached here and used in onCreateView, in the listeners and in the task for context,
        // resources and toasts.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.addpost, container, false);

        // The session supplies the login phone, login id, site base URL and auth token used below.
        session = new SessionManager(activity.getApplicationContext());
        controller = (AppController) activity.getApplicationContext();

        ((Button) view.findViewById(R.id.button)).setOnClickListener(this.checkout);

        // Formato número em Telefone ao digitar                    
        EditText eField = (EditText) view.findViewById(R.id.phone);
        // The watcher is attached before setText, so the prefilled session phone also passes
        // through it.
        eField.addTextChangedListener(new BrPhoneNumberFormatter(new WeakReference<EditText>(eField)));
        eField.setText(session.getLoginphone());

        eField = (EditText) view.findViewById(R.id.whatsapp);
        eField.addTextChangedListener(new BrPhoneNumberFormatter(new WeakReference<EditText>(eField)));
        eField.setText(session.getLoginphone());

        ((Button) view.findViewById(R.id.upload)).setOnClickListener(upload);

        // The order of this list fixes the spinner positions that checkout maps to types: 0 is the
        // prompt, 1 sends NEWS, 2 sends USED and 3 sends LOSTFOUND.
        List<String> list = new ArrayList<String>();
        list.add(getResources().getString(R.string.select_type_post));
        list.add(getResources().getString(R.string.action_posts));
        list.add(getResources().getString(R.string.action_products));
        list.add(getResources().getString(R.string.action_found_lost));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                activity, android.R.layout.simple_spinner_item, list);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        Spinner spinner = (Spinner) view.findViewById(R.id.type);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                EditText price = (EditText) addPost.this.view.findViewById(R.id.price);
                // Position 2 is the products entry (list order above), the only type that
                // carries a price; any other choice hides the field.
                if (position == 2) {
                    price.setVisibility(View.VISIBLE);
                } else {
                    price.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ((AppCompatActivity) activity).getSupportActionBar().setTitle(activity.getResources().getString(R.string.title_new));
        Utils.verifyStoragePermissions(activity);
        return view;
    }

    /**
     * Checks run in a fixed order and only the first failure is toasted: type chosen, price for
     * products, title, description, then phone present and long enough. The form map is built and
     * the upload started only when every check passes.
     */
    public View.OnClickListener checkout = new View.OnClickListener() {
        public void onClick(View v) {

            EditText title = (EditText) view.findViewById(R.id.title);
            EditText description = (EditText) view.findViewById(R.id.description);
            EditText price = (EditText) view.findViewById(R.id.price);
            EditText phone = (EditText) view.findViewById(R.id.phone);
            EditText whatsapp = (EditText) activity.findViewById(R.id.whatsapp);
            EditText website = (EditText) activity.findViewById(R.id.website);
            EditText address = (EditText) activity.findViewById(R.id.address);
            EditText video = (EditText) activity.findViewById(R.id.video);


            Spinner spinner = (Spinner) view.findViewById(R.id.type);


            try {
                // Position 0 is the prompt, so nothing is sent until a real type is chosen.
                if (spinner.getSelectedItemPosition() > 0) {
                    if (spinner.getSelectedItemPosition() == 2 && price.getText().toString().isEmpty()) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.missing_price), Toast.LENGTH_LONG).show();
                    } else {
                        // Other types may leave the price blank; writing "0" lets it parse and is
                        // also the price value that gets sent.
                        if (price.getText().toString().isEmpty()) {
                            price.setText("0");
                        }
                        // Strips the "R$ " prefix and turns a decimal comma into a point, e.g. "R$
                        // 12,50" becomes 12.5; "1.234,56" becomes "1.234.56", which throws the
                        // NumberFormatException caught below.
                        double aDouble = Double.parseDouble(price.getText().toString().replace(",", ".").replace("R$ ", ""));
                        // Written as !(aDouble > 0), so a product price of zero, a negative price
                        // or NaN is refused.
                        if (spinner.getSelectedItemPosition() == 2 && !(aDouble > 0)) {
                            Toast.makeText(activity, "Informe o Preço", Toast.LENGTH_LONG).show();
                        } else if (title.getText().toString().isEmpty()) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.missing_title), Toast.LENGTH_LONG).show();
                        } else if (description.getText().toString().isEmpty()) {
                            Toast.makeText(activity, "Informe a descrição", Toast.LENGTH_LONG).show();
                        } else if (phone.getText().toString().isEmpty()) {
                            Toast.makeText(activity, "Informe o telefone", Toast.LENGTH_LONG).show();
                        } else if (phone.getText().toString().length() < 15) {
                            Toast.makeText(activity, "Informe o telefone no formato (027) 99999-9999", Toast.LENGTH_LONG).show();
                        } else {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("title", title.getText().toString());
                            // Spinner position becomes the server's type code; the else branch can
                            // only be position 3, since 0 was excluded above.
                            if (spinner.getSelectedItemPosition() == 1) {
                                map.put("type", "NEWS");
                            } else if (spinner.getSelectedItemPosition() == 2) {
                                map.put("type", "USED");
                            } else {
                                map.put("type", "LOSTFOUND");
                            }
                            map.put("phone", phone.getText().toString());
                            map.put("whatsapp", whatsapp.getText().toString());
                            map.put("website", website.getText().toString());
                            map.put("address", address.getText().toString());
                            map.put("video", video.getText().toString());
                            map.put("price", price.getText().toString());
                            map.put("description", description.getText().toString());
                            // The session's login id identifies the author of the post.
                            map.put("login", String.valueOf(session.getLogin()));
                            // Reflects only whether the image view shows a drawable, which is
                            // checked separately from whether a file was stored.
                            boolean haveImage = ((ImageView) view.findViewById(R.id.imageView)).getDrawable() != null;
                            map.put("checklogo", String.valueOf(haveImage));
                            HashMap<String, File> files = new HashMap<>();
                            if (file != null) {
                                files.put("logo", file);
                            }
                            // Kept in task2 so that onStop can cancel it.
                            task2 = new MyAsyncTask(map, files);
                            task2.execute();
                        }
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.select_type), Toast.LENGTH_LONG).show();
                }
            } catch (NumberFormatException nfException) {
                Toast.makeText(activity, "Preço incorreto", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // A cancelled AsyncTask skips onPostExecute, so a stopped screen gets neither the result
        // toast nor the back navigation.
        if ((task2 != null) && (task2.getStatus() == AsyncTask.Status.RUNNING)) {
            task2.cancel(true);
        }
    }

    MyAsyncTask task2;

    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground posts the form and
     * parses the reply, and onPostExecute reports the outcome; the fields carry the state between
     * these phases.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Becomes true only when the reply's "success" value reads as true.
         */
        boolean success = false;
        /**
         * Message from the server reply, or the error string when the reply can't be parsed.
         */
        String dialog;
        ProgressDialog pDialog;
        HashMap<String, String> parameters;
        HashMap<String, File> files;
        String response;

        public MyAsyncTask(HashMap<String, String> parameters, HashMap<String, File> files) {
            this.parameters = parameters;
            this.files = files;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Por favor, espere...");
            // Back dismisses the dialog but does not cancel the task.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Endpoint is the session's site base plus a fixed path, and the session's auth
                // token goes with the request.
                response = MultipartUtility.upload(session.getWebsite() + "/mobile/panel/post/insert", parameters, files, session.getAuthenticationtoken());
                if (response != "") {
                    // The reply is expected to be JSON with string fields "dialog" and "success";
                    // Boolean.valueOf gives true only for "true" in any case, and anything else
                    // gives false.
                    JSONObject jObject = new JSONObject(response);
                    dialog = jObject.getString("dialog");
                    success = Boolean.valueOf(jObject.getString("success"));
                }
            } catch (JSONException e) {
                // On a malformed reply, success stays false and only this fallback message is
                // shown.
                dialog = activity.getResources().getString(R.string.error_announce);

            } catch (OutOfMemoryError e) {
                dialog = activity.getResources().getString(R.string.error_announce);

            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing()) pDialog.dismiss();
            if (response != "") {
                // On success the screen is left via a back press, and the message is still toasted
                // through the cached activity.
                if (success) {
                    getActivity().onBackPressed();
                }
                if (dialog != "")
                    Toast.makeText(activity, dialog, Toast.LENGTH_LONG).show();
            } else {
                // With an empty reply, a toast appears only when no network is available;
                // otherwise nothing is shown.
                if (!Utils.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Goes on only for this fragment's picker request, an OK result and a returned URI.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            try {
                // The bitmap is only for preview; the upload reads the file path resolved below.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
                ImageView imageView = (ImageView) activity.findViewById(R.id.imageView);
                imageView.setImageBitmap(bitmap);
                // Set only after the bitmap decodes, so an IOException leaves any earlier file in
                // place.
                file = new File(PathFromURI.getPath(activity.getApplicationContext(), uri));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for any image type through ACTION_GET_CONTENT; the result comes back to
     * onActivityResult under PICK_IMAGE_REQUEST.
     */
    public View.OnClickListener upload = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            // Set type to image
            intent.setType("image/*");
            //Set action to pick
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Start the Intent
            startActivityForResult(intent, PICK_IMAGE_REQUEST);
        }
    };
}
