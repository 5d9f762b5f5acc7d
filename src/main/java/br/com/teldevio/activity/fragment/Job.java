/*
 * Shows the details of one job. onActivityCreated reads the "id" argument and starts an AsyncTask
 * that fetches the job reply in the background and parses it with Gson into a JobClass. When the
 * job names an image and the network is up, the task also downloads that image. onPostExecute then
 * fills the inflated view, hides each empty section, and sets up buttons that open email, a
 * messaging link, the website or a search for similar jobs. The fragment and the task share the
 * view, context, session and job fields, so onAttach and onCreateView must run before the task
 * starts.
 */
package br.com.teldevio.activity.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.TertiaryActivity;
import br.com.teldevio.activity.adapter.AdapterJobs;
import br.com.teldevio.activity.classes.JobClass;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.gson.JsonParseException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class Job extends Fragment {
    View view;

    Context context;
    AppController controller;
    SessionManager session;

    /**
     * Held so that onDestroy can cancel a fetch that is still running.
     */
    MyAsyncTask task;
    /**
     * Parsed from the "id" argument and sent with the request. The job field below is written on
     * the background thread and read on the UI thread only after the task finishes.
     */
    long jobId;
    JobClass job;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host activity rather than the context passed in. The toolbar cast in
        // onCreateView needs that host to be an AppCompatActivity.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.job, container, false);
        session = new SessionManager(context.getApplicationContext());
        // The application object must be an AppController, or this cast throws a
        // ClassCastException.
        controller = (AppController) context.getApplicationContext();

        ((AppCompatActivity) context).getSupportActionBar().setTitle(R.string.action_job);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Gives job a value before the task runs, so it is never null while the fetch is pending.
        job = new JobClass();

        Bundle bundle = getArguments();
        if (bundle != null) {
            HashMap<String, String> params = new HashMap<>();
            // The "id" argument must hold a decimal number. A missing or non-numeric value makes
            // Long.valueOf throw NumberFormatException before any task is created.
            jobId = Long.valueOf(bundle.getString("id"));
            params.put("id", bundle.getString("id"));
            // Without arguments no task runs and the layout stays as it was inflated.
            task = new MyAsyncTask(params);
            task.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a running task is cancelled. A cancelled AsyncTask skips onPostExecute, so the
        // views are not filled after the fragment is destroyed; a stopped screen is still filled.
        if(task != null) if(task.getStatus() == AsyncTask.Status.RUNNING) task.cancel(true);
    }

    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built and shown on the UI thread in onPreExecute, and dismissed in onPostExecute.
         */
        ProgressDialog pDialog;
        HashMap<String, String> parameters;
        /**
         * Starts empty; the checks below test for an empty reply to decide whether anything was
         * fetched.
         */
        String response = "";

        public MyAsyncTask(HashMap<String, String> params) {
            super();
            parameters = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Por favor, espere...");
            // Being cancelable lets the user close the dialog with back, but that does not cancel
            // the task, so its result is still shown.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Built from the session's website, so the session must already be set in
                // onCreateView when execute() is called.
                String webservice = session.getWebsite() + "/mobile/job";
                // Blocks this background thread until the reply string arrives. Everything below,
                // and all of onPostExecute, depends on whether that reply is empty.
                response = ManageGuiaResponse.getResponse(context, webservice, parameters, "job", jobId, "YOUR_ACCESS_TOKEN");

                if(!response.isEmpty()) {
                    // Replaces job with the parsed reply. The isEmpty() calls further on need every
                    // text field to be non-null.
                    job = new Gson().fromJson(response, new TypeToken<JobClass>(){}.getType());

                    // The image name is appended to the group website path, so an image "a.jpg" is
                    // fetched from the group website plus "/files/vagas/a.jpg".
                    if(!job.getImage().isEmpty()) {
                        String url = session.getGroupwebsite() + "/files/vagas/" + job.getImage();
                        // With no network the file is set to null, so onPostExecute keeps the
                        // layout's own picture.
                        if(Utils.isNetworkAvailable(context)) {
                            job.setFile(ConnectHttpURL.getImage(context, url));
                        } else {
                            job.setFile(null);
                        }
                    } else {
                        job.setFile(null);
                    }
                }
            } catch (OutOfMemoryError e) {
                // No data to load!
            } catch (JsonParseException e) {
                // A reply that is not a job counts as no data.
                response = "";
            }

            // If an OutOfMemoryError stops the image download, response keeps its text and the job
            // parsed so far is still shown.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog may already be gone if the user closed it.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // A non-empty response means job holds the parsed reply, because a parse failure
            // clears response.
            if(!response.isEmpty()) {
                ((TextView) view.findViewById(R.id.registration)).setText(Utils.getPortugueDate(job.getRegistration()));
                ((TextView) view.findViewById(R.id.position)).setText(job.getPosition());

                TextView hiring = view.findViewById(R.id.hiring);
                hiring.setText(job.getHiring());
                hiring.setVisibility(View.VISIBLE);

                // If not is type CLT
                if(!hiring.getText().equals("CLT")) {
                    // Any hiring value other than "CLT" gets a rounded badge in the theme accent
                    // colour, while "CLT" keeps the layout's background. The radius of 7 is in
                    // pixels.
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.RECTANGLE);
                    drawable.setCornerRadius(7);
                    drawable.setColor(AdapterJobs.getThemeAccentColor(getActivity()));
                    hiring.setBackground(drawable);
                }

                TextView model = view.findViewById(R.id.model);
                model.setVisibility(View.VISIBLE);
                model.setText(job.getModel());

                // If not is type Presencial
                if(!model.getText().equals("Presencial")) {
                    // The model field follows the same rule: every value except "Presencial" gets
                    // a badge in the theme primary colour.
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.RECTANGLE);
                    drawable.setCornerRadius(7);
                    drawable.setColor(AdapterJobs.getThemePrimaryColor(getActivity()));
                    model.setBackground(drawable);
                }

                TextView description = view.findViewById(R.id.description);
                // Each optional section below follows one pattern: an empty field hides the value
                // view, and only a filled field switches on its label view.
                if(job.getDescription().isEmpty()) description.setVisibility(View.GONE);
                else {
                    description.setText(job.getDescription());
                    ((TextView) view.findViewById(R.id.descriptionText)).setVisibility(View.VISIBLE);
                }

                TextView name = view.findViewById(R.id.name);
                if(job.getName().isEmpty()) name.setVisibility(View.GONE);
                else {
                    name.setText(job.getName());
                    ((TextView) view.findViewById(R.id.nameText)).setVisibility(View.VISIBLE);
                }

                TextView neighborhood = view.findViewById(R.id.neighborhood);
                if(job.getNeighborhood().isEmpty()) neighborhood.setVisibility(View.GONE);
                else {
                    neighborhood.setText(job.getNeighborhood());
                    ((TextView) view.findViewById(R.id.neighborhoodText)).setVisibility(View.VISIBLE);
                }

                TextView shipment = view.findViewById(R.id.send);
                // The heading above the contact buttons is always shown; its text changes further
                // down when an address to attend is the only contact.
                shipment.setVisibility(View.VISIBLE);

                Button email = view.findViewById(R.id.email);
                if(job.getEmail().isEmpty()) email.setVisibility(View.GONE);
                else {
                    email.setVisibility(View.VISIBLE);
                    email.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            // ACTION_SENDTO with a mailto: address limits the chooser to email
                            // apps. When none is installed, the click does nothing.
                            intent.setData(Uri.parse("mailto:" + job.getEmail()));
                            try {
                                startActivity(Intent.createChooser(intent, "Enviar e-mail usando..."));
                            } catch (ActivityNotFoundException e) {
                                // Nessum cliente de email instalado
                            }
                        }
                    });
                }

                Button whatsapp = view.findViewById(R.id.phone);

                if(job.getPhone().isEmpty()) whatsapp.setVisibility(View.GONE);
                else {
                    whatsapp.setVisibility(View.VISIBLE);
                    whatsapp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The phone is appended to the link exactly as stored, so it must
                            // already be in the form the link expects.
                            String url = "https://wa.me/" + job.getPhone();
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            // Prefers the first named app package, then the second. If neither is
                            // installed, no package is set and any app that handles the link opens
                            // it.
                            if(isAppInstalled(context, "com.whatsapp")) i.setPackage("com.whatsapp");
                            else if(isAppInstalled(context, "com.whatsapp.w4b")) i.setPackage("com.whatsapp.w4b");
                            context.startActivity(i);
                        }
                    });
                }

                Button website = view.findViewById(R.id.website);
                if(job.getWebsite().isEmpty()) website.setVisibility(View.GONE);
                else {
                    website.setVisibility(View.VISIBLE);
                    website.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // An address stored without its scheme, such as "www.site.com.br",
                            // gets "http://" so that a browser matches it.
                            Uri uri = Uri.parse(job.getWebsite());
                            intent.setData(uri.getScheme() != null ? uri : Uri.parse("http://" + job.getWebsite()));
                            context.startActivity(intent);
                        }
                    });
                }

                TextView attend = view.findViewById(R.id.attend);
                // When an address to attend is given and website, email and phone are all empty,
                // the heading above is changed to an attend-in-person prompt.
                if(job.getAttend().isEmpty()) attend.setVisibility(View.GONE);
                else {
                    // No website, no email and no phone
                    if(job.getWebsite().isEmpty() && job.getEmail().isEmpty() && job.getPhone().isEmpty()) shipment.setText("Comparecer em:");
                    attend.setText(job.getAttend());
                    attend.setVisibility(View.VISIBLE);
                }

                // Another jobs available

                TextView jobsearch = view.findViewById(R.id.send2);
                Button jobs = view.findViewById(R.id.seejobs);
                // The jobsearch text is passed as query "q" to TertiaryActivity, along with
                // service "searchjobs" and registro "0". An empty value hides both the prompt and
                // its button.
                if(job.getJobsearch().isEmpty()) {
                    jobsearch.setVisibility(View.GONE);
                    jobs.setVisibility(View.GONE);
                } else {
                    jobsearch.setVisibility(View.VISIBLE);
                    jobs.setVisibility(View.VISIBLE);
                    jobs.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), TertiaryActivity.class);
                            intent.putExtra("q", job.getJobsearch());
                            intent.putExtra("registro", "0");
                            intent.putExtra("service", "searchjobs");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                }

                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                // A null file leaves the image view with whatever the layout set.
                if(job.getFile() != null) { // If has image
                    imageView.setImageBitmap(job.getFile());
                }
            } else { // No data!
                // An empty reply while the network is up shows nothing; the toast appears only
                // when the device is offline.
                if(!Utils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.connection, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // Check if app is installed
    private boolean isAppInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException when the package is not found, and that is
        // read as not installed.
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Grey highlighted word
    public static String formatHtml(String content) {
        // Inserts content as is between the tags, so "Rua" becomes <font
        // color='#acacac'>Rua</font>, and any markup in content passes through unchanged.
        return "<font color='#acacac'>" + content + "</font>";
    }

}
