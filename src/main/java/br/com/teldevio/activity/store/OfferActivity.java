/*
 * Loads one offer from the server on a background task, keeps it on the application controller,
 * and then builds the screen's tabs. onCreate reads the "id" extra, builds the request parameters
 * and starts the load. doInBackground fetches and parses the reply, downloads the offer and
 * announcement thumbnails, and copies the announcement into the controller's store. onPostExecute
 * fills the view pager with an info tab and, when the server matches, a reviews tab. The share
 * item and onResume read the same controller offer that the load writes, and a static task list
 * lets other code register tasks for the back button to cancel.
 */
package br.com.teldevio.activity.store;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import br.com.teldevio.R;
import br.com.teldevio.activity.store.offer.Offer;
import br.com.teldevio.activity.store.offer.ReviewOfferTab;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.privemex.activity.adapter.AdapterTab;
import br.com.privemex.store.loja.classes.DiscountMobile;
import br.com.privemex.store.loja.classes.StoreMobile;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows one offer whose id comes from the "id" intent extra. The loaded offer is stored on the
 * application controller, and onResume, once the load has finished, closes the screen whenever the
 * controller holds none.
 */
public class OfferActivity extends AppCompatActivity {

    /**
     * The offer load started in onCreate. onResume reads its status without a null check, so it
     * must be assigned before the first resume.
     */
    MyAsyncTask task;
    /**
     * Static, so every instance of this screen shares one list. addTask fills it, and only
     * onBackPressed empties it.
     */
    static List<AsyncTask> myAsyncTasks = new ArrayList<>();

    /**
     * Registers a task to be cancelled on the next back press. The list holds the task until that
     * press clears it.
     */
    public static void addTask(AsyncTask task){
        OfferActivity.myAsyncTasks.add(task);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Runs after super.onBackPressed has begun closing the screen. Only tasks still RUNNING
        // are cancelled; pending or finished ones are simply dropped by the clear below.
        for (AsyncTask task : myAsyncTasks){
            if (task.getStatus().equals(AsyncTask.Status.RUNNING))
                task.cancel(true);
        }
        myAsyncTasks.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the offer load is cancelled here, since it is never added to myAsyncTasks. It runs
        // on while the screen is away, so its onPostExecute still builds the tabs; a task
        // cancelled here skips onPostExecute.
        if ((task != null) && (task.getStatus() == AsyncTask.Status.RUNNING))
            task.cancel(true);
    }

    AppController controller;
    SessionManager session;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it also cancels the registered
        // tasks.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }if (item.getItemId() == R.id.action_share) {
            // Sharing needs both the loaded offer and its inner discount. Without them the tap is
            // still consumed and nothing happens.
            if (controller.getDiscount() != null)
                if (controller.getDiscount().getDiscount() != null) {
                    Intent sharingIntent = new Intent();
                    sharingIntent.setType("text/plain");
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    // The shared text is the controller's server URL, a slash, then the offer's
                    // page name; a server URL S and page name P give S/P.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, controller.getServerurl() + "/" + controller.getDiscount().getDiscount().getPagename());
                    startActivity(sharingIntent);
                }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the simple menu. Its item clicks arrive in onOptionsItemSelected above.
        getMenuInflater().inflate(R.menu.menu_simple, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes when, at resume time after the load, the controller holds no offer or an offer
        // without an inner discount.
        if (task.getStatus() != AsyncTask.Status.FINISHED)
            return;
        if (controller.getDiscount() == null)
            finish();
        else if (controller.getDiscount().getDiscount() == null)
            finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store);

        // The application object is cast to AppController, and both this screen and its load task
        // read and write that one object.
        controller = (AppController)getApplicationContext();
        session = new SessionManager(getApplicationContext());

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The bar title is left blank on this screen.
        actionBar.setTitle("");

        Bundle bundle =  new Bundle();
        getIntent().getExtras();

        // The id extra is required. Long.valueOf below throws on a missing or non-numeric value,
        // so the screen cannot start without it.
        String search = getIntent().getStringExtra("id");
        bundle.putString("id",search);

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("id", search);
        // The request carries the offer id and the session's app value, both as text.
        parameters.put("app", String.valueOf(session.getApp()));

        // The id goes to the task twice, as a number for the response call and inside the
        // parameter map for the request body.
        task = new MyAsyncTask(this, session, controller, Long.valueOf(search), parameters);
        task.execute();
    }

    /**
     * Static, so it holds no implicit reference to the screen. It fetches and decodes the offer
     * off the main thread, then builds the tabs on it.
     */
    private static class MyAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * The parsed reply. It is set back to null when any background step throws, and then
         * onPostExecute builds no tabs.
         */
        DiscountMobile discount = null;

        ProgressDialog pDialog;
        long id;
        HashMap<String, String> parameters;
        WeakReference<OfferActivity> weakReference;
        OfferActivity activity;
        /**
         * The raw reply text. onPostExecute reads it to decide whether anything came back.
         */
        String response;
        String title;
        AppController controller;
        SessionManager session;

        public MyAsyncTask(OfferActivity activity, SessionManager session, AppController controller, long id, HashMap<String, String> parameters) {
            weakReference = new WeakReference<OfferActivity>(activity);
            this.activity = weakReference.get();
            this.parameters = parameters;
            this.id = id;
            this.controller = controller;
            this.session = session;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created and shown on the main thread before the request starts. Because it is
            // cancelable, the back key can dismiss it while the load keeps running.
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Por favor, espere...");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... urls) {

            try {

                String url = "";

                url = controller.getServerurl() + "/mobile/offer";

                // The request goes to the server's /mobile/offer path with the id and app
                // parameters, together with the "oferta" label and the numeric offer id.
                response = ManageGuiaResponse.getResponse(this.activity, url, parameters, "oferta", id,
                        "API_KEY_PLACEHOLDER");

                if (response != "")
                {
                    Gson gson = new Gson();
                    Type type = new TypeToken<DiscountMobile>(){}.getType();

                    // Gson maps the JSON onto DiscountMobile. Malformed JSON throws and lands in
                    // the catch at the end.
                    discount = gson.fromJson(response, type);
                    // Stored before any check, so a reply without an inner discount still replaces
                    // the controller's offer.
                    controller.setDiscount(discount);

                    if (discount != null && discount.getDiscount() != null)
                    {
                        // The announcement thumbnail is fetched only when the offer points at an
                        // announcement (announce not 0) and the reply includes that announcement.
                        if (discount.getDiscount().getAnnounce() != 0 && discount.getAnuncio() != null) {

                            if (discount.getAnuncio().getThumbnail().equals(""))
                            {
                                discount.getAnuncio().setBitmap(null);
                            }
                            else if (Utils.isNetworkAvailable(this.activity))
                            {
                                // The path is /files/guia/, the announcement id and the thumbnail
                                // name under the server URL; id 42 with logo.png gives
                                // /files/guia/42/logo.png.
                                Bitmap image = ConnectHttpURL.getImage(this.activity,controller.getServerurl() + "/files/guia/" + discount.getAnuncio().getId() +  "/" + discount.getAnuncio().getThumbnail());

                                discount.getAnuncio().setBitmap(image);
                            }
                            else
                            {
                                // With no network the announcement keeps no image, the same result
                                // as an empty thumbnail name.
                                discount.getAnuncio().setBitmap(null);
                            }
                        }

                        // Runs whether or not the thumbnail branch ran. The offer's anuncio goes
                        // into the controller's store, a new one when none is loaded, where the
                        // contact list reads it. An offer without an anuncio leaves the store as
                        // it is.
                        if (discount.getAnuncio() != null) {
                            if (controller.getStore() == null)
                                controller.setStore(new StoreMobile());
                            controller.getStore().setAnuncio(discount.getAnuncio());
                            controller.getStore().getAnuncio().setPhonelist(discount.getPhonelist());
                        }
                        // The page name is also copied to the controller on its own.
                        controller.setPagename(discount.getDiscount().getPagename());

                        title = discount.getDiscount().getTitle();
                        // These extras are written into the activity's own intent from the
                        // background thread, for an offer with an anuncio. The announce id goes in
                        // as text, e.g. 42 becomes "42".
                        if (discount.getAnuncio() != null) {
                            activity.getIntent().putExtra("announce", String.valueOf(discount.getAnuncio().getId()));
                            activity.getIntent().putExtra("company", discount.getAnuncio().getTitle());
                        }

                        // A null thumbnail throws here. The catch then sets discount to null, so
                        // no tabs are built even though the controller already holds the offer.
                        if (!discount.getDiscount().getThumbnail().equals(""))
                        {
                            String url_image = "";

                            // Announce 0 means the offer has no announcement, and its image sits
                            // under /files/usados/. Otherwise it sits under /files/guia/ and the
                            // announce id, so announce 7 with a.jpg gives /files/guia/7/a.jpg.
                            if (discount.getDiscount().getAnnounce() == 0)
                                url_image = controller.getServerurl() + "/files/usados/" + discount.getDiscount().getThumbnail();
                            else
                                url_image = controller.getServerurl() + "/files/guia/" + discount.getDiscount().getAnnounce() +  "/" + discount.getDiscount().getThumbnail();

                            if (Utils.isNetworkAvailable(this.activity))
                            {
                                Bitmap image = ConnectHttpURL.getImage(this.activity, url_image);

                                discount.getDiscount().setBitmap(image);
                            }
                            else
                            {
                                discount.getDiscount().setBitmap(null);
                            }
                        }
                        else
                            discount.getDiscount().setBitmap(null);
                    }
                }
            }
            catch (Exception e)
            {
                // Covers parse, null and download failures alike. Only the local result is
                // cleared, so the controller may still hold the offer set above.
                discount = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // close the progress dialog if opened
            if (pDialog.isShowing())
                pDialog.dismiss();

            // An empty reply shows nothing at all, not even the connection toast.
            if (response != "")
            {
                if (discount != null)
                {
                    if (discount.getDiscount() != null) {

                        // Tabs are built only for a parsed offer with an inner discount. The info
                        // tab always comes first, and the reviews tab follows only when the
                        // controller's server equals the session's database.
                        AdapterTab adapter = new AdapterTab(activity.getSupportFragmentManager());
                        adapter.addFragment(new Offer(), activity.getResources().getString(R.string.tab_store_info));

                        if (controller.getServer().equals(session.getDatabase()))
                            adapter.addFragment(new ReviewOfferTab(), activity.getResources().getString(R.string.action_reviews));

                        // The pager and tab bar come from the activity_store layout set in
                        // onCreate.
                        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewpager);
                        viewPager.setAdapter(adapter);
                        TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tablayout);
                        tabLayout.setupWithViewPager(viewPager);

                    }
                    else
                        if (!Utils.isNetworkAvailable(this.activity))
                            Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                }
                else
                    if (!Utils.isNetworkAvailable(this.activity))
                        Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
            }
        }
    }
}
