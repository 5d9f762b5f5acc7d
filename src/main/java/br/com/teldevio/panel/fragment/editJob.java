/*
 * Edits one existing job post. When the fragment receives an id and database, GetAsyncTask fetches
 * the post, decodes it into job and fills the form and the logo. The user may pick a new logo
 * through the system image picker, which sets filepath. The submit button validates the form, and
 * MyAsyncTask then sends the fields and filepath to the server and returns to PanelActivity on
 * success. Both tasks share the fields view, session, controller, job and filepath, so onAttach
 * and onCreateView must run before any callback or task.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.TertiaryActivity;
import br.com.teldevio.activity.classes.JobClass;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.teldevio.panel.PanelActivity;
import br.com.privemex.activity.classes.BrPhoneNumberFormatter;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.FileUploadBase64;
import br.com.privemex.util.PathFromURI;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.gson.JsonParseException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class editJob extends Fragment {

    /**
     * Captured in onAttach and used as the Context for the session, toasts, the progress dialog
     * and both tasks, so every path here assumes the fragment is still attached.
     */
    Activity activity;
    View view;
    /**
     * Filled from the "id" argument; without arguments it stays "" and is sent that way by the
     * copy action and by submit.
     */
    String jobId = "";
    /**
     * Used for the load request and the copy intent, while submit sends
     * controller.getJobdatabase() instead.
     */
    String database = "";
    SessionManager session;
    AppController controller;
    /**
     * Written on the background thread by GetAsyncTask and read on the main thread in
     * onPostExecute and by the share action; it stays null until a load decodes a response.
     */
    JobClass job;
    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    public final static int PICK_IMAGE_REQUEST = 1;
    /**
     * An empty value means no new logo was picked; onActivityResult sets it, and submit derives
     * checklogo from it and hands it to the upload.
     */
    String filepath = "";
    /**
     * Both task references are kept only so onDestroy can cancel whichever is still running.
     */
    MyAsyncTask task;
    GetAsyncTask loadTask;
    ImageView imageView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens TertiaryActivity for this same post; CLEAR_TOP reuses an instance already in the
        // back stack and drops the activities above it.
        if (item.getItemId() == R.id.action_copy) {
            Intent intent = new Intent(getActivity().getApplicationContext(), TertiaryActivity.class);
            intent.putExtra("service", "job");
            intent.putExtra("id", jobId);
            intent.putExtra("database", database);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            // Sharing needs a loaded, published post and the "city" location; otherwise the tap is
            // consumed and nothing happens. The text is joburl, a slash and the page name.
            if (job != null && job.getPublicated() && session.getLocation().equals("city")) {
                Intent intent = new Intent();
                intent.setType("text/plain");
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, controller.getJoburl() + "/" + job.getPagename());
                startActivity(intent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater menuInflater) {
        // Share is hidden outside the "city" location, matching the check in
        // onOptionsItemSelected; session must already exist, and onCreateView creates it.
        menuInflater.inflate(R.menu.menu_my_job, menu);
        MenuItem actionShare = menu.findItem(R.id.action_share);
        if (!session.getLocation().equals("city")) {
            actionShare.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu is requested each time the fragment resumes, which is after onCreateView has
        // set session.
        setHasOptionsMenu(true);
    }

    /**
     * The checks run in a fixed order, and only the first failing check shows a toast. Parameters
     * are built and the upload started only when every check passes.
     */
    public View.OnClickListener checkout = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap<String, String> parameters = new HashMap<>();

            EditText positionET = (EditText) view.findViewById(R.id.position);
            EditText nameET = (EditText) view.findViewById(R.id.name);
            EditText neighborhoodET = (EditText) view.findViewById(R.id.neighborhood);
            EditText descriptionET = (EditText) view.findViewById(R.id.description);
            EditText emailET = (EditText) view.findViewById(R.id.email);
            EditText phoneET = (EditText) view.findViewById(R.id.phone);
            EditText websiteET = (EditText) view.findViewById(R.id.website);
            EditText attendET = (EditText) view.findViewById(R.id.attend);
            Spinner hiringSP = (Spinner) view.findViewById(R.id.hiring);
            Spinner modelSP = (Spinner) view.findViewById(R.id.model);

            if (positionET.getText().toString().isEmpty()) {
                Toast.makeText(activity, R.string.text_function, Toast.LENGTH_LONG).show();
            } else if (nameET.getText().toString().isEmpty()) {
                Toast.makeText(activity, "Informe o nome da empresa", Toast.LENGTH_LONG).show();
            } else if (neighborhoodET.getText().toString().isEmpty()) {
                Toast.makeText(activity, "Informe o local de trabalho", Toast.LENGTH_LONG).show();
            } else if (descriptionET.getText().toString().isEmpty()) {
                Toast.makeText(activity, R.string.text_description, Toast.LENGTH_LONG).show();
            } else if (!emailET.getText().toString().isEmpty() && !Utils.validateEmail(emailET.getText().toString())){
                Toast.makeText(activity, R.string.error_email, Toast.LENGTH_LONG).show();
            } else if (!phoneET.getText().toString().isEmpty() && phoneET.getText().toString().length() < 15) {
                Toast.makeText(activity, "Informe o telefone no formato (99) 99999-9999", Toast.LENGTH_LONG).show();
            } else if (phoneET.getText().toString().isEmpty() && emailET.getText().toString().isEmpty() && websiteET.getText().toString().isEmpty() && attendET.getText().toString().isEmpty()) {
                Toast.makeText(activity, "Informe algum contato", Toast.LENGTH_LONG).show();
            } else {
                parameters.put("id", jobId);
                // The save request takes its database from the application controller, not from
                // the fragment argument used for loading.
                parameters.put("database", controller.getJobdatabase());
                parameters.put("position", positionET.getText().toString());
                parameters.put("description", descriptionET.getText().toString());
                // Spinners send their displayed text, the same strings GetAsyncTask matches
                // against list1 and list2 when it restores the selection.
                parameters.put("hiring", hiringSP.getSelectedItem().toString());
                parameters.put("model", modelSP.getSelectedItem().toString());
                parameters.put("name", nameET.getText().toString());
                parameters.put("neighborhood", neighborhoodET.getText().toString());
                parameters.put("email", emailET.getText().toString());
                parameters.put("phone", phoneET.getText().toString());
                parameters.put("website", websiteET.getText().toString());
                parameters.put("attend", attendET.getText().toString());
                parameters.put("login", String.valueOf(session.getLogin()));
                // Sent as "true" or "false" depending on whether a logo was picked in this
                // session.
                parameters.put("checklogo", String.valueOf(!filepath.isEmpty()));

                // The map stays empty; the picked logo reaches the server through filepath inside
                // MyAsyncTask.
                HashMap<String, File> files = new HashMap<>();
                task = new MyAsyncTask(parameters, files);
                task.execute();
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept in the field view, and every listener and task looks up its
        // widgets through it.
        view = inflater.inflate(R.layout.editjob, container, false);
        session = new SessionManager(activity.getApplicationContext());
        controller = (AppController) activity.getApplicationContext();

        imageView = (ImageView) view.findViewById(R.id.imageView);
        // A placeholder is set, but image and button stay hidden until a load reaches
        // onPostExecute.
        Bitmap mapBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map);
        imageView.setImageBitmap(mapBitmap);
        imageView.setOnClickListener(upload);
        imageView.setVisibility(View.GONE);

        Utils.verifyStoragePermissions(activity);
        Button loadImage = (Button) view.findViewById(R.id.loadImage);
        loadImage.setOnClickListener(upload);
        loadImage.setVisibility(View.GONE);

        EditText phone = (EditText) view.findViewById(R.id.phone);
        // The formatter rewrites the phone field while typing and holds it through a
        // WeakReference, so it does not keep the EditText reachable.
        phone.addTextChangedListener(new BrPhoneNumberFormatter(new WeakReference<EditText>(phone)));

        Button button = (Button) view.findViewById(R.id.button);
        button.setOnClickListener(checkout);
        ((AppCompatActivity) activity).getSupportActionBar().setTitle("Atualizar Vaga");

        // list1 feeds the hiring spinner; its order decides the indices GetAsyncTask selects.
        String[] hiringItems = getResources().getStringArray(R.array.list1);
        List<String> list = Arrays.asList(hiringItems);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner hiring = (Spinner) view.findViewById(R.id.hiring);
        hiring.setAdapter(dataAdapter);

        String[] modelItems = getResources().getStringArray(R.array.list2);
        List<String> list2 = Arrays.asList(modelItems);
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, list2);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner model = (Spinner) view.findViewById(R.id.model);
        model.setAdapter(dataAdapter2);

        // When model is "Home Office", the workplace field is overwritten: "Remoto" for "Estágio",
        // "Trabalho Remoto" for any other hiring type. Spinners also report selections made with
        // setSelection, so restoring a loaded post can trigger this rewrite.
        hiring.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (model.getSelectedItem().toString().equals("Home Office")) {
                    EditText neighborhood = (EditText) editJob.this.view.findViewById(R.id.neighborhood);
                    if (hiring.getSelectedItem().toString().equals("Estágio")) {
                        neighborhood.setText("Remoto");
                    } else {
                        neighborhood.setText("Trabalho Remoto");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Same rewrite as the hiring listener, so changing either spinner updates the workplace
        // field.
        model.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (model.getSelectedItem().toString().equals("Home Office")) {
                    EditText neighborhood = (EditText) editJob.this.view.findViewById(R.id.neighborhood);
                    if (hiring.getSelectedItem().toString().equals("Estágio")) {
                        neighborhood.setText("Remoto");
                    } else {
                        neighborhood.setText("Trabalho Remoto");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Without arguments nothing is loaded: jobId stays "", the form starts empty and the image
        // stays hidden.
        Bundle bundle = getArguments();
        if(bundle != null) {
            HashMap<String, String> parameters = new HashMap<>();

            jobId = bundle.getString("id");
            // The database comes from the arguments and is also reused by the copy action.
            database = bundle.getString("database");

            parameters.put("id", jobId);
            parameters.put("database", database);
            // The login goes with the id and database so the server can resolve the post for this
            // user.
            parameters.put("login", String.valueOf(session.getLogin()));
            loadTask = new GetAsyncTask(parameters);
            loadTask.execute();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Running tasks are cancelled when the screen is destroyed. A cancelled AsyncTask skips
        // onPostExecute, so no views, toasts or navigation are touched afterwards. While the
        // screen is only stopped, they finish and report.
        if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
            task.cancel(true);
        }
        if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING){
            loadTask.cancel(true);
        }
    }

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

        // Only a successful pick from this fragment's own request with a content Uri is handled;
        // cancelling leaves the current image and filepath untouched.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                Uri uri = data.getData();
                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                // The whole image is decoded into memory to preview it before any upload.
                imageView.setImageBitmap(MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri));
                filepath = PathFromURI.getPath(activity.getApplicationContext(), uri);
                // The upload button is hidden only when a usable path was resolved, so the user
                // can pick again if resolving failed.
                if (!filepath.isEmpty()) {
                    ((Button) view.findViewById(R.id.loadImage)).setVisibility(View.GONE);
                }
            } catch (IOException e) {
                // On a read failure the previous preview and filepath are kept.
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the current post into job. The logo is also downloaded here, off the main thread, so
     * onPostExecute only has to display it.
     */
    private class GetAsyncTask extends AsyncTask<Void, Void, Void> {
        HashMap<String, String> parameters;
        /**
         * Starts as "", so a load that throws before assignment reads the same as an empty reply.
         */
        String response = "";

        public GetAsyncTask(HashMap<String, String> parameters) {
            this.parameters = parameters;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Loading and saving post to the same endpoint; the load sends only id, database
                // and login.
                String link = session.getWebsite() + "/mobile/panel/job/update";
                response = ManageGuiaResponse.getResponse(activity, link, parameters, "panelvagas", session.getLogin(), session.getAuthenticationtoken());

                // An empty response means the load failed. job is then left as it was and
                // onPostExecute only shows the connection message.
                if (!response.equals("")) {
                    // A malformed body throws JsonParseException, caught below, which leaves job
                    // unchanged while response is non-empty.
                    job = new Gson().fromJson(response, new TypeToken<JobClass>() {}.getType());
                    if (!job.getImage().isEmpty()) {
                        try {
                            // The logo is fetched from the group site's job files folder by the
                            // name the post reports.
                            String imageURL = session.getGroupwebsite() + "/files/vagas/" + job.getImage();
                            // Without a network the download is skipped and the post is shown with
                            // the placeholder instead.
                            if (Utils.isNetworkAvailable(activity)) {
                                job.setFile(ConnectHttpURL.getImage(activity, imageURL));
                            } else {
                                job.setFile(null);
                            }
                        } catch (Exception exception) {
                            job.setFile(null);
                        }
                    } else {
                        job.setFile(null);
                    }
                }
            } catch (OutOfMemoryError | JsonParseException error) {}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A non-empty reply with a null job, such as a body that failed to decode, leaves the
            // form blank without a toast.
            if (!response.equals("")) {
                if (job != null) {
                    ((EditText) view.findViewById(R.id.position)).setText(job.getPosition());
                    ((EditText) view.findViewById(R.id.description)).setText(job.getDescription());

                    Spinner spinner = (Spinner) view.findViewById(R.id.hiring);
                    String[] list = getResources().getStringArray(R.array.list1);
                    // The server's hiring text is matched against list1; with no match the spinner
                    // keeps its first item.
                    for (int i = 0; i < list.length; i++) {
                        if (job.getHiring().equals(list[i])) {
                            spinner.setSelection(i);
                            break;
                        }
                    }

                    Spinner spinner2 = (Spinner) view.findViewById(R.id.model);
                    String[] list2 = getResources().getStringArray(R.array.list2);
                    for (int i = 0; i < list2.length; i++) {
                        if (job.getModel().equals(list2[i])) {
                            spinner2.setSelection(i);
                            break;
                        }
                    }

                    ((EditText) view.findViewById(R.id.name)).setText(job.getName());
                    ((EditText) view.findViewById(R.id.neighborhood)).setText(job.getNeighborhood());
                    ((EditText) view.findViewById(R.id.phone)).setText(job.getPhone());
                    ((EditText) view.findViewById(R.id.email)).setText(job.getEmail());
                    ((EditText) view.findViewById(R.id.website)).setText(job.getWebsite());
                    ((EditText) view.findViewById(R.id.attend)).setText(job.getAttend());

                    ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                    Bitmap tmpBitmap;
                    // A downloaded logo is shown as is; the upload button stays hidden because a
                    // logo already exists.
                    if (job.getFile() != null) {
                        tmpBitmap = job.getFile();
                    } else {
                        // No logo on the server: show the placeholder and offer the upload button
                        tmpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map);
                        ((Button) view.findViewById(R.id.loadImage)).setVisibility(View.VISIBLE);
                    }
                    imageView.setImageBitmap(tmpBitmap);
                    // The image becomes visible only here, after a load that produced a job.
                    imageView.setVisibility(View.VISIBLE);
                }
            } else {
                // The connection toast appears only when the device is offline; other failures
                // show nothing.
                if (!Utils.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Sends the edited post with the chosen logo path, shows the server's message and returns to
     * the panel when the server reports success.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        HashMap<String, String> parameters;
        HashMap<String, File> files;
        /**
         * Stays null until the upload returns.
         */
        String response;
        /**
         * Holds either the server's message or the generic error set when the reply cannot be
         * read.
         */
        String dialog;
        boolean success = false;
        ProgressDialog pDialog;

        public MyAsyncTask(HashMap<String, String> parameters, HashMap<String, File> files) {
            this.parameters = parameters;
            this.files = files;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Por favor, espere...");
            // A cancelable dialog lets Back close it, but the upload keeps running and
            // onPostExecute still reports.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String url = session.getWebsite() + "/mobile/panel/job/update";

                // filepath may be ""; checklogo in the parameters tells the server whether a new
                // logo was chosen.
                response = FileUploadBase64.upload(url, filepath, session.getAuthenticationtoken(), parameters);
                if (!response.equals("")) {
                    JSONObject jsonObj = new JSONObject(response);
                    dialog = jsonObj.getString("dialog");
                    // Boolean.valueOf accepts "true" in any case and turns everything else into
                    // false, so a "1" from the server counts as failure.
                    success = Boolean.valueOf(jsonObj.getString("success"));
                }
            } catch (JSONException | OutOfMemoryError exception) {
                // Missing keys or bad JSON fall back to this generic message, and success stays
                // false.
                dialog = "Erro ao enviar cadastro";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The dialog may already be gone if the user pressed Back.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // A null response means the upload failed before it was assigned, so the generic
            // error set in doInBackground is shown.
            if (!"".equals(response)) {
                if (dialog != "") {
                    Toast.makeText(activity, dialog, Toast.LENGTH_LONG).show();
                }
                if (success) {
                    // CLEAR_TOP returns to an existing PanelActivity, and finishing the host
                    // removes this edit screen from the back stack.
                    Intent intent = new Intent(activity.getApplicationContext(), PanelActivity.class);
                    intent.putExtra("service", "job");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    activity.finish();
                }
            } else {
                // As in the load, an empty reply is reported only when the device is offline.
                if (!Utils.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
