/*
 * A fragment that shows a form for posting a job with an optional logo image, and can also
 * pre-fill the form to edit an existing job. onCreateView builds the form, fills two spinners from
 * string arrays and makes part of the terms text a link; when the arguments carry an id, it starts
 * GetAsyncTask, which fetches the job and copies its values into the fields. The photo button and
 * image view open an image picker, and onActivityResult keeps the chosen file's path in filepath.
 * The insert button validates the fields, builds a parameter map and runs MyAsyncTask, which
 * uploads everything and on success opens the panel and finishes the host activity. The fields
 * database, filepath, job and view tie these steps together, and onDestroy cancels whichever task
 * is still running.
 */
package br.com.teldevio.activity.fragment;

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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.TertiaryActivity;
import br.com.teldevio.activity.classes.JobClass;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.teldevio.panel.PanelActivity;
import br.com.privemex.activity.classes.BrPhoneNumberFormatter;
import br.com.privemex.activity.classes.Portal;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class addJob extends Fragment {

    /**
     * Request code passed to startActivityForResult by the upload listener and checked in
     * onActivityResult, so only the picker's result is handled there.
     */
    public static final int PICK_IMAGE_REQUEST = 1;
    /**
     * Each field holds only the most recently started task of its kind, so onDestroy can cancel
     * just that one.
     */
    MyAsyncTask task;
    GetAsyncTask loadTask;
    Activity activity;
    ImageView imageView;
    SessionManager session;
    AppController controller;
    List<Portal> list  = new ArrayList<>();
    View view;
    /**
     * Set from the "database" argument only in edit mode and sent with every insert; it stays
     * empty when the fragment opens without an id.
     */
    String database = "";
    /**
     * Written by GetAsyncTask on its background thread and left null when the reply is empty or
     * cannot be parsed.
     */
    JobClass job = null;
    /**
     * Path of the picked logo; it stays empty until an image is chosen, and while empty the
     * request reports checklogo as false.
     */
    String filepath = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is cached here because onCreateView, the click listeners and both tasks all
        // use it as their context.
        activity = getActivity();
   }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.addjob, container, false);
        session = new SessionManager(activity.getApplicationContext());
        // Cast to AppController, the application class, which later receives the chosen portal's
        // database, name and location.
        controller = ((AppController) activity.getApplicationContext());
        imageView = view.findViewById(R.id.imageView);

        // A placeholder drawable is shown until an image is picked; both the image and the photo
        // button open the same picker.
        Bitmap selectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map);
        imageView.setImageBitmap(selectBitmap);
        imageView.setOnClickListener(upload);

        // Storage permission is requested up front, because the upload later reads the picked
        // image from its file path.
        Utils.verifyStoragePermissions(activity);
        Button photo = view.findViewById(R.id.loadImage);
        photo.setOnClickListener(upload);

        EditText phoneInput = view.findViewById(R.id.phone);
        // The formatter gets a weak reference to the field it formats as the user types; the phone
        // check in checkout relies on this formatted length.
        phoneInput.addTextChangedListener(new BrPhoneNumberFormatter(new WeakReference<>(phoneInput)));

        Button button = view.findViewById(R.id.button);
        button.setOnClickListener(checkout);

        // The cast requires the host to be an AppCompatActivity with a support action bar.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        actionBar.setTitle("Inserir Vaga");

        //Links to Term of Use
        TextView termsLink = view.findViewById(R.id.terms);
        SpannableString spannableString = new SpannableString(termsLink.getText().toString());

        //Link to Term of Use
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(getActivity(), TertiaryActivity.class);
                intent.putExtra("service", "jobterms");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        // Only the phrase "Termos das Vagas" becomes clickable: end is begin plus the phrase's 16
        // characters, so both spans cover exactly that phrase.
        int begin = termsLink.getText().toString().indexOf("Termos das Vagas");
        int end = begin + 16;
        spannableString.setSpan(clickableSpan, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //Color to highlight
        TypedArray arr = activity.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        // Reads the theme's accent color, falling back to 0 when the attribute is missing; recycle
        // then gives the TypedArray back.
        int primaryColor = arr.getColor(0, 0);
        arr.recycle();

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(primaryColor);
        spannableString.setSpan(foregroundColorSpan, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsLink.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        termsLink.setMovementMethod(LinkMovementMethod.getInstance());

        String[] lista1;
        lista1 = getResources().getStringArray(R.array.list1);
        // GetAsyncTask finds spinner positions by index in these same arrays, so adapter order and
        // array order must stay the same.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, Arrays.asList(lista1));
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner hiring =  view.findViewById(R.id.hiring);
        hiring.setAdapter(adapter1);

        String[] lista2;
        lista2 = getResources().getStringArray(R.array.list2);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, Arrays.asList(lista2));
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner model =  view.findViewById(R.id.model);
        model.setAdapter(adapter2);

        // Both spinners use the same rule, so changing either one re-applies it: with model "Home
        // Office" the location field is overwritten with "Remoto" for "Estágio" and "Trabalho
        // Remoto" for any other hiring type.
        hiring.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(model.getSelectedItem().toString().equals("Home Office")) {

                    // addJob.this.view is needed because the callback's own view parameter is the
                    // selected row, not the fragment's layout.
                    EditText field = addJob.this.view.findViewById(R.id.neighborhood);
                    if(hiring.getSelectedItem().toString().equals("Estágio"))
                        field.setText("Remoto");
                    else
                        field.setText("Trabalho Remoto");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        model.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(model.getSelectedItem().toString().equals("Home Office")) {

                    EditText field = addJob.this.view.findViewById(R.id.neighborhood);
                    if(hiring.getSelectedItem().toString().equals("Estágio"))
                        field.setText("Remoto");
                    else
                        field.setText("Trabalho Remoto");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {

            HashMap<String, String> param = new HashMap<>();
            String idParameter = bundle.getString("id");
            // Edit mode starts only when an id argument is present; the database argument is also
            // kept in the field, so a later submit is sent to the same database.
            if(idParameter != null) {

                database = bundle.getString("database");
                param.put("id", idParameter);
                param.put("database", bundle.getString("database"));
                param.put("login", String.valueOf(session.getLogin()));

                loadTask = new GetAsyncTask(param);
                loadTask.execute();
            }
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI leaves the image, the button and filepath
        // unchanged.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {

            try {
                Uri uri = data.getData();
                // The full bitmap is decoded for display; an IOException here is only logged, so
                // filepath keeps its earlier value.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
                imageView = view.findViewById(R.id.imageView);
                imageView.setImageBitmap(bitmap);
                // The resolved path is what gets uploaded; once it is non-empty the photo button
                // is hidden, and tapping the image still allows picking again.
                filepath = PathFromURI.getPath(activity.getApplicationContext(), uri);

                if(!filepath.isEmpty()) {
                    Button btn = view.findViewById(R.id.loadImage);
                    btn.setVisibility(View.GONE);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //on button photo click event
    public View.OnClickListener upload = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, PICK_IMAGE_REQUEST);
        }
    };

    //on button insert click event
    public View.OnClickListener checkout = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The map is filled only after every check passes; the first failing check shows a
            // toast and returns, so no request is sent.
            final HashMap<String, String> param = new HashMap<>();

            EditText position = view.findViewById(R.id.position);
            EditText companyname = view.findViewById(R.id.name);
            EditText local = view.findViewById(R.id.neighborhood);
            EditText desc = view.findViewById(R.id.description);
            EditText email = view.findViewById(R.id.email);
            EditText phone = view.findViewById(R.id.phone);
            EditText website = view.findViewById(R.id.website);
            EditText attend = view.findViewById(R.id.attend);
            Spinner hiring = view.findViewById(R.id.hiring);
            Spinner model = view.findViewById(R.id.model);

            if(position.getText().toString().isEmpty()) {
                Toast.makeText(activity, R.string.text_function, Toast.LENGTH_LONG).show();
                return;
            }

            if(companyname.getText().toString().isEmpty()) {
                Toast.makeText(activity, "Informe o nome da empresa", Toast.LENGTH_LONG).show();
                return;
            }

            if(local.getText().toString().isEmpty()) {
                Toast.makeText(activity, "Informe o local de trabalho", Toast.LENGTH_LONG).show();
                return;
            }

            // Email is optional and checked only when typed.
            if(!email.getText().toString().isEmpty())
                if(!Utils.validateEmail(email.getText().toString())) {
                    Toast.makeText(activity, R.string.error_email, Toast.LENGTH_LONG).show();
                    return;
                }

            // A typed phone needs at least 15 characters, the length of a formatted mobile number
            // such as "(11) 98765-4321"; a formatted landline like "(11) 3456-7890" has 14 and is
            // rejected.
            if(!phone.getText().toString().isEmpty())
                if(phone.getText().toString().length() < 15) {
                    Toast.makeText(activity, "Informe o telefone no formato (99) 99999-9999", Toast.LENGTH_LONG).show();
                    return;
                }

            // At least one of phone, email, website or attend must be filled in.
            if(phone.getText().toString().isEmpty() && email.getText().toString().isEmpty() && website.getText().toString().isEmpty() && attend.getText().toString().isEmpty()) {
                Toast.makeText(activity, "Informe algum contato", Toast.LENGTH_LONG).show();
                return;
            }

            param.put("database", database);
            // The id is always sent as "0", in edit mode too.
            param.put("id", "0");

            param.put("position", position.getText().toString());
            param.put("hiring", hiring.getSelectedItem().toString());
            param.put("model", model.getSelectedItem().toString());
            param.put("name", companyname.getText().toString());
            param.put("neighborhood", local.getText().toString());
            param.put("description", desc.getText().toString());
            param.put("email", email.getText().toString());
            param.put("phone", phone.getText().toString());
            param.put("website", website.getText().toString());
            param.put("attend", attend.getText().toString());
            param.put("login", String.valueOf(session.getLogin()));
            // Sends "true" or "false" so the server knows whether an image is included with the
            // request.
            param.put("checklogo", String.valueOf(!filepath.isEmpty()));

            // This file map stays empty; the image goes through filepath in MyAsyncTask instead.
            final HashMap<String, File> mFileParts = new HashMap<>();

            // The first portal in list whose database matches is recorded in the application
            // controller, with its location stored as "local/state".
            for ( int i = 0; i < list.size(); i++ ) {
                if(list.get(i).getDatabase().equals(database)) {

                    controller.setJobdatabase(database);
                    controller.setJobportal(list.get(i).getName());
                    controller.setJoblocal(list.get(i).getLocal() + "/" + list.get(i).getState());
                    break;
                }
            }

            // A new task is created on each click, since an AsyncTask can run only once.
            task = new MyAsyncTask(param, mFileParts);
            task.execute();
        }
    };

    /**
     * A cancelled AsyncTask skips onPostExecute, so no view, toast or navigation happens after the
     * fragment is destroyed. While it is only stopped, the tasks finish and report.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Only tasks in the RUNNING state are cancelled; cancel(true) may also interrupt the
        // background thread.
        if ((task != null) && (task.getStatus() == AsyncTask.Status.RUNNING))
            task.cancel(true);

        if ((loadTask != null) && (loadTask.getStatus() == AsyncTask.Status.RUNNING))
            loadTask.cancel(true);
    }

    /**
     * Sends the job form and optional image, then shows the server's message and opens the panel
     * on success.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {

        HashMap<String, String> parameters;
        HashMap<String, File> files;
        ProgressDialog pDialog;
        /**
         * The raw reply, read in onPostExecute to decide between showing the server message and
         * the connection check.
         */
        String response;
        /**
         * Set only from a parsed reply, so a failed or unparsable request leaves it false and
         * keeps the user on the form.
         */
        boolean success = false;
        String dialog;

        public MyAsyncTask(HashMap<String, String> param, HashMap<String, File> mFileParts) {

            parameters = param;
            files = mFileParts;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
                pDialog = new ProgressDialog(activity);
                pDialog.setMessage("Por favor, espere...");
                // The dialog can be dismissed by the user, but the upload keeps running.
                pDialog.setCancelable(true);
                pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String url;
            try {

                url = session.getWebsite() + "/mobile/panel/job/insert";
                // The form fields, the session's authentication token and the image path all go in
                // one upload call; filepath may be empty when no logo was chosen.
                response = FileUploadBase64.upload(url, filepath, session.getAuthenticationtoken(), parameters);
                if (response != "") {

                    JSONObject jObj;
                    jObj = new JSONObject(response);

                    dialog = jObj.getString("dialog");
                    // Boolean.valueOf yields true only for the string "true", ignoring case; any
                    // other value counts as failure.
                    success = Boolean.valueOf(jObj.getString("success"));
                }
            }
            catch (JSONException | OutOfMemoryError e) {
                // A reply that is not the expected JSON, or running out of memory while uploading
                // the image, becomes a generic error message and success stays false.
                dialog = "Erro ao enviar cadastro";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing())
                pDialog.dismiss();

            // With a reply, the server's message is shown and, on success, the panel opens on its
            // job section while the host activity finishes; with no reply, a toast appears only
            // when the network is down.
            if(response != "") {

                if(dialog != "")
                    Toast.makeText(activity, dialog, Toast.LENGTH_LONG).show();

                if(success) {

                    Intent intent = new Intent(activity.getApplicationContext(), PanelActivity.class);
                    intent.putExtra("service", "job");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    activity.finish();
                }
            }

            else {
                if(!Utils.isNetworkAvailable(activity))
                    Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Fetches an existing job by id, login and database, and fills the form with its values.
     */
    private class GetAsyncTask extends AsyncTask<Void, Void, Void> {

        HashMap<String, String> parameters;
        String response = "";

        public GetAsyncTask(HashMap<String, String> param) {

            parameters = param;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String url;
            try {

                url = session.getWebsite() + "/mobile/panel/job/update";
                // The "panelvagas" argument and the session login and token are passed along with
                // the parameters to ManageGuiaResponse.getResponse, which returns the reply text.
                response = ManageGuiaResponse.getResponse(activity, url, parameters, "panelvagas", session.getLogin(), session.getAuthenticationtoken());

                if (!response.isEmpty()) {

                    Gson gson = new Gson();
                    // job is written on the background thread and read in onPostExecute on the
                    // main thread. AsyncTask orders these two steps.
                    job = gson.fromJson(response, new TypeToken<JobClass>() {}.getType());
                }
            }
            catch (OutOfMemoryError | JsonParseException ignored) {}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            // An empty reply, or one that parses to no job, leaves the form as it is.
            if(!response.isEmpty() && job != null) {

                EditText description = view.findViewById(R.id.description);
                description.setText(job.getDescription());

                Spinner hiring = view.findViewById(R.id.hiring);
                String[] lista1 = getResources().getStringArray(R.array.list1);

                // The spinner is moved to the index of the first array entry equal to the job's
                // hiring value; with no match it keeps its current selection.
                for (int i = 0; i < lista1.length; i++)
                    if(job.getHiring().equals(lista1[i])) {

                        hiring.setSelection(i);
                        break;
                    }

                Spinner model = view.findViewById(R.id.model);
                String[] lista2 = getResources().getStringArray(R.array.list2);
                // The model spinner is matched the same way against list2.
                for (int i = 0; i < lista2.length; i++)
                    if(job.getModel().equals(lista2[i])) {

                        model.setSelection(i);
                        break;
                    }

                EditText name = view.findViewById(R.id.name);
                name.setText(job.getName());
                EditText neighborhood = view.findViewById(R.id.neighborhood);
                neighborhood.setText(job.getNeighborhood());
                EditText phone = view.findViewById(R.id.phone);
                phone.setText(job.getPhone());
                EditText email = view.findViewById(R.id.email);
                email.setText(job.getEmail());
                EditText website = view.findViewById(R.id.website);
                website.setText(job.getWebsite());
                EditText attend = view.findViewById(R.id.attend);
                attend.setText(job.getAttend());
            }
            else {
                // When no job was loaded, a toast appears only when the network is down; otherwise
                // the form stays empty with no message.
                if(!Utils.isNetworkAvailable(activity))
                    Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
            }
        }
    }

}
