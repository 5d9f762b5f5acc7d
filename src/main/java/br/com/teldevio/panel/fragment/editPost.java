/*
 * Lets the user edit an existing post and send the changes back to the server. When the arguments
 * carry an "id", onActivityCreated starts getMyAsyncTask, which fetches the post in the
 * background, parses it with Gson into noticia, downloads its thumbnail and then fills the form on
 * the UI thread. The upload button opens an image picker, and onActivityResult previews the chosen
 * picture and keeps it in file. The save button checks the form and builds a parameter map from
 * the fields, postId and file. MyAsyncTask then sends it as a multipart request, and onStop
 * cancels either task while it is still running.
 */
package br.com.teldevio.panel.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.privemex.activity.classes.BrPhoneNumberFormatter;
import br.com.privemex.store.loja.classes.NoticiaClass;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.MultipartUtility;
import br.com.privemex.util.PathFromURI;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class editPost extends Fragment {

    /**
     * Host activity, captured in onAttach; used as the context for dialogs, toasts and resources,
     * and for some view lookups.
     */
    Activity activity;

    /**
     * Root of the inflated layout; the listeners and both tasks find the form widgets through it.
     */
    View view;

    AppController controller;

    SessionManager session;

    /**
     * Fetch task, kept so onStop can cancel it.
     */
    getMyAsyncTask task;

    /**
     * Update task, kept so onStop can cancel it.
     */
    MyAsyncTask task2;

    /**
     * Post parsed by the fetch task; it stays null until a reply parses into a post.
     */
    NoticiaClass noticia = null;

    /**
     * Image picked by the user; while it is null the update carries no "logo" part.
     */
    File file = null;

    /**
     * Identifier of the post being edited, read from the arguments and sent back as "id" in the
     * update.
     */
    long postId;

    /**
     * Request code that the picker started by upload must return for onActivityResult to accept
     * the result.
     */
    public static final int PICK_IMAGE_REQUEST = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assigned here because onCreateView needs activity for the session, controller and
        // adapter.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.addpost, container, false);

        session = new SessionManager(activity.getApplicationContext());

        controller = (AppController) activity.getApplicationContext();

        Button button = (Button) view.findViewById(R.id.button);
        button.setOnClickListener(checkout);

        EditText phone = (EditText) view.findViewById(R.id.phone);
        // The formatter holds the field only through a weak reference and rewrites typed digits
        // into a phone layout.
        phone.addTextChangedListener(new BrPhoneNumberFormatter(new WeakReference<EditText>(phone)));
        // Both phone fields start with the login phone; a fetched post overwrites them later in
        // onPostExecute.
        phone.setText(session.getLoginphone());

        EditText whatsapp = (EditText) view.findViewById(R.id.whatsapp);
        whatsapp.addTextChangedListener(new BrPhoneNumberFormatter(new WeakReference<EditText>(whatsapp)));
        whatsapp.setText(session.getLoginphone());

        Button uploadButton = (Button) view.findViewById(R.id.upload);
        uploadButton.setOnClickListener(upload);

        // Spinner positions: 0 is a prompt, 1 posts, 2 products, 3 found/lost; checkout and
        // onPostExecute both rely on this order.
        List<String> list = new ArrayList<String>();
        list.add(getResources().getString(R.string.select_type_post));
        list.add(getResources().getString(R.string.action_posts));
        list.add(getResources().getString(R.string.action_products));
        list.add(getResources().getString(R.string.action_found_lost));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = (Spinner) view.findViewById(R.id.type);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                EditText price = (EditText) editPost.this.view.findViewById(R.id.price);
                // The price field is shown only for products, position 2.
                if(position == 2){
                    price.setVisibility(View.VISIBLE);
                } else {
                    price.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ((AppCompatActivity) activity).getSupportActionBar().setTitle(R.string.title_new);

        // Permissions are requested up front because the picked image is later read through a file
        // path.
        Utils.verifyStoragePermissions(activity);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result that carries a URI is handled; a cancelled pick leaves
        // the preview and file unchanged.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();

            try {
                // The bitmap is used only for the preview; the upload sends the file built below.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
                ImageView imageView = (ImageView) activity.findViewById(R.id.imageView);
                imageView.setImageBitmap(bitmap);

                // The content URI is turned into a filesystem path; if the bitmap load throws
                // first, file keeps its earlier value.
                file = new File(PathFromURI.getPath(activity.getApplicationContext(), uri));

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments no post is fetched and postId stays 0.
        if(bundle != null) {
            HashMap<String, String> parameters = new HashMap<String, String>();
            // The "id" argument must be numeric; otherwise Long.valueOf throws here.
            this.postId = Long.valueOf(bundle.getString("id"));
            parameters.put("id", bundle.getString("id"));
            parameters.put("login", String.valueOf(session.getLogin()));

            task = new getMyAsyncTask(parameters);
            task.execute();
        }
    }

    @Override
    public void onStop() {

        super.onStop();

        // Only tasks still running are cancelled; a cancelled AsyncTask does not go on to
        // onPostExecute.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }

        if(task2 != null && task2.getStatus() == AsyncTask.Status.RUNNING){
            task2.cancel(true);
        }
    }

    /**
     * Checks run in this order: type, price, title, description, phone presence, phone length.
     * Each failure shows a toast and sends nothing.
     */
    public View.OnClickListener checkout = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EditText title = (EditText) editPost.this.view.findViewById(R.id.title);
            EditText description = (EditText) editPost.this.view.findViewById(R.id.description);
            EditText price = (EditText) editPost.this.view.findViewById(R.id.price);
            EditText phone = (EditText) editPost.this.view.findViewById(R.id.phone);
            EditText whatsapp = (EditText) activity.findViewById(R.id.whatsapp);
            EditText website = (EditText) activity.findViewById(R.id.website);
            EditText address = (EditText) activity.findViewById(R.id.address);
            EditText video = (EditText) activity.findViewById(R.id.video);

            Spinner spinner = (Spinner) editPost.this.view.findViewById(R.id.type);

            try {

                // Position 0 is the prompt, so a real type must be chosen.
                if (spinner.getSelectedItemPosition() > 0) {

                    if(spinner.getSelectedItemPosition() == 2 && price.getText().toString().isEmpty()){
                        Toast.makeText(activity, activity.getResources().getString(R.string.missing_price), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // An empty price becomes "0" so that the parse below succeeds for types that
                    // have no price; this also writes "0" into the field.
                    if (price.getText().toString().isEmpty())
                        price.setText("0");

                    // Strips the currency prefix and turns a decimal comma into a dot, so "R$
                    // 12,50" parses as 12.5. Any string that still cannot parse lands in the
                    // NumberFormatException handler at the end.
                    double number = Double.parseDouble(price.getText().toString().replace(",", ".").replace("R$ ", ""));

                    // The negated comparison also rejects NaN as well as zero and negative prices
                    // for products.
                    if(spinner.getSelectedItemPosition() == 2 && !(number > 0)){
                        Toast.makeText(activity, "Informe o Preço", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (!title.getText().toString().isEmpty()) {

                        if (!description.getText().toString().isEmpty()) {

                            if (!phone.getText().toString().isEmpty()) {

                                // Needs at least 15 characters, punctuation from the formatter
                                // included.
                                if (phone.getText().toString().length() >= 15 ) {

                                    HashMap<String, String> parameters = new HashMap<String, String>();
                                    // postId tells the server which post to update; it is 0 when
                                    // the fragment was opened without arguments.
                                    parameters.put("id", String.valueOf(postId));
                                    parameters.put("title", title.getText().toString());

                                    // Maps spinner positions to type codes; the else branch can
                                    // only be position 3 because position 0 was rejected above.
                                    if (spinner.getSelectedItemPosition() == 1) {
                                        parameters.put("type", "NEWS");
                                    } else if (spinner.getSelectedItemPosition() == 2) {
                                        parameters.put("type", "USED");
                                    } else {
                                        parameters.put("type", "LOSTFOUND");
                                    }

                                    parameters.put("phone", phone.getText().toString());
                                    parameters.put("whatsapp", whatsapp.getText().toString());
                                    parameters.put("website", website.getText().toString());
                                    parameters.put("address", address.getText().toString());
                                    parameters.put("video", video.getText().toString());
                                    // The raw field text is sent, not the parsed number.
                                    parameters.put("price", price.getText().toString());
                                    parameters.put("description", description.getText().toString());
                                    parameters.put("login", String.valueOf(session.getLogin()));

                                    ImageView imageView = (ImageView) editPost.this.view.findViewById(R.id.imageView);
                                    // True whenever the preview holds any drawable, including a
                                    // thumbnail loaded from the server with no new file picked.
                                    parameters.put("checklogo", String.valueOf(imageView.getDrawable() != null));

                                    HashMap<String, File> files = new HashMap<String, File>();

                                    // A logo part is attached only when an image was picked in
                                    // this session.
                                    if(file != null)
                                        files.put("logo", file);

                                    task2 = new MyAsyncTask(parameters, files);
                                    task2.execute();

                                } else {
                                    Toast.makeText(activity, "Informe o telefone no formato (027) 99999-9999", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(activity, "Informe o telefone", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(activity, "Informe a descrição", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.missing_title), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.select_type), Toast.LENGTH_LONG).show();
                }
            } catch (NumberFormatException numberFormatException) {
                Toast.makeText(activity, "Preço incorreto", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Opens any app that can return an image; the result comes back to onActivityResult under
     * PICK_IMAGE_REQUEST.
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

    /**
     * Loads the post named by the arguments and fills the form with it.
     */
    private class getMyAsyncTask extends AsyncTask<Void,Void,Void> {

        HashMap<String, String> parameters;

        ProgressDialog pDialog;

        /**
         * Starts empty, so onPostExecute sees no data when the request returns nothing.
         */
        String response = "";

        public getMyAsyncTask(HashMap<String, String> parameters) {
            this.parameters = parameters;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Por favor, espere...");
            // Closing the dialog does not cancel the task.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            String url = session.getWebsite()+"/mobile/panel/post";

            // The request carries the id and login parameters plus the "noticia" key, postId and
            // the session token.
            response = ManageGuiaResponse.getResponse(activity, url, this.parameters, "noticia", postId, session.getAuthenticationtoken());

            if(response != "") {

                // The response is parsed on the background thread so that the thumbnail download
                // below can run there too. A reply that is not a post leaves noticia null.
                try {
                    noticia = new Gson().fromJson(response, new TypeToken<NoticiaClass>() {}.getType());
                } catch (JsonParseException e) {
                    noticia = null;
                }

                if(noticia != null){

                    // An empty thumbnail name means no image. Otherwise the image is downloaded
                    // only when online, and any failure leaves the bitmap null so the form still
                    // fills.
                    if(noticia.getThumbnail().equals("")){
                        noticia.setBitmap(null);
                    } else {

                        if (Utils.isNetworkAvailable(activity)) {

                            try {
                                // The image URL is the session website, the fixed
                                // "/files/social-network/" path and the thumbnail name.
                                noticia.setBitmap(ConnectHttpURL.getImage(activity, session.getWebsite()+"/files/social-network/"+noticia.getThumbnail()));
                            } catch (Exception e) {
                                noticia.setBitmap(null);
                            }
                        } else {
                            noticia.setBitmap(null);
                        }

                    }

                    // The post's page name is stored on the shared application controller.
                    controller.setPagename(noticia.getPagename());

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // The form is filled only when a post was parsed; otherwise it keeps its defaults.
            if (response != "" && noticia != null) {

                LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
                layout.setVisibility(View.VISIBLE);

                TextView id = (TextView) view.findViewById(R.id.id);
                id.setText(String.valueOf(noticia.getId()));

                EditText title = (EditText) view.findViewById(R.id.title);
                title.setText(noticia.getTitle());
                title.setVisibility(View.VISIBLE);

                EditText description = (EditText) view.findViewById(R.id.description);
                description.setVisibility(View.VISIBLE);
                // The stored description is HTML, so it is rendered to styled text rather than
                // shown with its tags.
                description.setText(Html.fromHtml(noticia.getDescription()));

                EditText phone = (EditText) view.findViewById(R.id.phone);
                phone.setText(noticia.getPhone());

                EditText whatsapp = (EditText) view.findViewById(R.id.whatsapp);
                whatsapp.setText(noticia.getWhatsapp());

                EditText website = (EditText) view.findViewById(R.id.website);
                website.setText(noticia.getWebsite());

                EditText address = (EditText) view.findViewById(R.id.address);
                address.setText(noticia.getAddress());

                TextView price = (TextView) view.findViewById(R.id.price);
                // Utils.doubleToReal formats the numeric price for display in the price field.
                price.setText(Utils.doubleToReal(String.valueOf(noticia.getPrice())));

                Spinner spinner = (Spinner) view.findViewById(R.id.type);

                // The flags are tested in this order and the first true one wins. If none is set,
                // the spinner stays on the prompt and checkout will demand a type.
                if(noticia.getPost()){
                    spinner.setSelection(1);
                    price.setVisibility(View.GONE);
                } else if(noticia.getProduct()){
                    spinner.setSelection(2);
                    price.setVisibility(View.VISIBLE);
                } else if(noticia.getLostfound()){
                    spinner.setSelection(3);
                    price.setVisibility(View.GONE);
                }

                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

                // The preview is replaced only when the thumbnail was actually downloaded.
                if(noticia.getBitmap() != null)
                    imageView.setImageBitmap(noticia.getBitmap());

            } else {

                // With an empty response, or one that is not a post, the connection message appears
                // only when the device is offline.
                if(!Utils.isNetworkAvailable(activity))
                    Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the edited post as a multipart request and reacts to the server's verdict.
     */
    private class MyAsyncTask extends AsyncTask<Void,Void,Void> {

        String response;

        String dialog;

        /**
         * Stays false unless the server reply explicitly reports success.
         */
        boolean success = false;

        ProgressDialog pDialog;

        HashMap<String, String> parameters;
        HashMap<String, File> files;

        public MyAsyncTask(HashMap<String, String> parameters, HashMap<String, File> files) {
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
        protected Void doInBackground(Void... params) {
            try {

                String URL = session.getWebsite()+"/mobile/panel/post/update";

                // Parameters become form fields and each map entry in files becomes a file part;
                // the session token goes along with them.
                response = MultipartUtility.upload(URL, parameters, files, session.getAuthenticationtoken());

                if (response != "") {

                    // The reply is expected to be a JSON object with "dialog" and "success"
                    // strings; Boolean.valueOf treats anything but "true" (any case) as false.
                    JSONObject jsonObject = new JSONObject(response);

                    dialog = jsonObject.getString("dialog");
                    success = Boolean.valueOf(jsonObject.getString("success"));

                }
            } catch (JSONException | OutOfMemoryError e) {
                // A malformed reply or running out of memory during the upload shows a generic
                // error, and success stays false.
                dialog = activity.getResources().getString(R.string.error_announce);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            if (response != "") {

                // On success the fragment is left through a back press, and the server's message
                // is then shown as a toast.
                if (success == true)
                    getActivity().onBackPressed();
                if (dialog != "")
                    Toast.makeText(activity, dialog, Toast.LENGTH_LONG).show();

            } else {

                // With no reply, a connection message is shown, and only when the device is
                // offline.
                if(!Utils.isNetworkAvailable(activity))
                    Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();

            }
        }
    }
}
