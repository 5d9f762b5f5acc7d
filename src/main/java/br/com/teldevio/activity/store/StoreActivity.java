/*
 * Loads the company whose id the application controller holds, keeps it as the controller's store,
 * and builds the company screen's tabs. onCreate clears the old store and starts the load.
 * doInBackground fetches and parses the reply, then downloads the gallery and menu item images.
 * onPostExecute picks tabs from the store's flags and lists and sets the toolbar title. The
 * favorite item toggles this company's record inside one session string, where records are joined
 * by ":::" and fields by "::", and a static task list lets other code register tasks for the back
 * button to cancel.
 */
package br.com.teldevio.activity.store;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import br.com.teldevio.activity.store.delivery.fragment.ScheduleTab;
import br.com.teldevio.activity.store.loja.BudgetTab;
import br.com.teldevio.activity.store.loja.InfoTab;
import br.com.teldevio.activity.store.loja.MenuTab;
import br.com.teldevio.activity.store.loja.ReviewTab;
import br.com.teldevio.activity.store.loja.StoreTab;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.privemex.activity.adapter.AdapterTab;
import br.com.privemex.store.loja.classes.StoreMobile;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.facebook.CallbackManager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoreActivity extends AppCompatActivity {

    CallbackManager callbackManager;
    /**
     * The store load. onDestroy cancels it if it is still running.
     */
    MyAsyncTask task;
    /**
     * Static and shared by every instance, filled through addTask and emptied only by
     * onBackPressed.
     */
    static List<AsyncTask> myAsyncTasks = new ArrayList<>();

    public static void addTask(AsyncTask task){
        StoreActivity.myAsyncTasks.add(task);
    }

    AppController controller;
    SessionManager session;

    /**
     * Builds one favorite record from the server, the company id, the logo name, the
     * announcement's server URL and its title, joined by "::". Server A, id 5, logo l.png, URL U
     * and title Shop give A::5::l.png::U::Shop. It needs a loaded store with an announcement, or
     * the getters throw.
     */
    String getParse(AppController controller)
    {
        return (controller.getServer() + "::" + controller.getId() + "::" + controller.getStore().getAnuncio().getLogoname() + "::" + controller.getStore().getAnuncio().getServerurl() + "::" + controller.getStore().getAnuncio().getTitle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }if (item.getItemId() == R.id.action_share) {
            if (controller.getStore() != null)
                if (controller.getStore().getAnuncio() != null) {
                    Intent sharingIntent = new Intent();
                    sharingIntent.setType("text/plain");
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    // The shared text is the session website, a slash, then the announcement's
                    // page name.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, session.getWebsite() + "/" + controller.getStore().getAnuncio().getPagename());
                    startActivity(sharingIntent);
                }
            return true;
        }
        if (item.getItemId() == R.id.action_favorite) {
            // The key is server::id::, which is the prefix of every record for that company.
            String company = controller.getServer() + "::" + controller.getId() + "::";
            // Null means no favorite was ever saved. An empty string means every saved record has
            // since been removed.
            String favorites = session.getFavoritecompanies();

            if (favorites == null){
                // Full alpha marks a favorite and 120 a non-favorite. The same icon is dimmed
                // rather than swapped.
                item.getIcon().setAlpha(255);
                session.setFavoritecompanies(getParse(controller));
                alert();
            }
            else {
                // If the key is present, every record starting with it is removed and the rest are
                // rejoined with ":::". With key A::5::, the string A::5::x:::B::9::y becomes
                // B::9::y.
                if (favorites.indexOf(company) >= 0) {
                    item.getIcon().setAlpha(120);

                    String split[] = favorites.split(":::");
                    favorites = "";
                    for (int i = 0; i < split.length; i++) {
                        if (!split[i].startsWith(company)) {
                            if (favorites.isEmpty())
                                favorites = split[i];
                            else
                                favorites = favorites + ":::" + split[i];
                        }
                    }
                    // The rebuilt string, which may be empty, is written back.
                    session.setFavoritecompanies(favorites);
                }
                else {
                    item.getIcon().setAlpha(255);
                    // Empty means earlier removals emptied the list, so the new record starts it
                    // with no leading separator.
                    if (favorites.isEmpty())
                        session.setFavoritecompanies(getParse(controller));
                    else
                        session.setFavoritecompanies(session.getFavoritecompanies() + ":::" + getParse(controller));
                    // The dialog appears only when a company is added, never when it is removed.
                    alert();
                }
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a dialog after a company is added to favorites. Its OK button does nothing beyond
     * closing the dialog.
     */
    public void alert(){
        new AlertDialog.Builder(this)
                .setTitle(R.string.action_favorites)
                .setMessage(R.string.dialog_favorite)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same cancel-then-clear as the offer screen. Running tasks are cancelled, and the rest
        // are just dropped from the static list.
        for (AsyncTask task : this.myAsyncTasks){
            if (task.getStatus().equals(AsyncTask.Status.RUNNING))
                task.cancel(true);
        }
        this.myAsyncTasks.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_store, menu);

        // The icon's starting alpha reflects whether this company's key is in the saved favorites,
        // using the same test as the toggle.
        MenuItem favorite = menu.findItem(R.id.action_favorite);

        // Needs only the controller's server and id, not the store, so it works before the load
        // has finished.
        String company = controller.getServer() + "::" + controller.getId() + "::";
        String favorites = session.getFavoritecompanies();

        if (favorites == null){
            favorite.getIcon().setAlpha(120);
        }
        else {
            if (favorites.indexOf(company) >= 0)
                favorite.getIcon().setAlpha(255);
            else
                favorite.getIcon().setAlpha(120);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the store load is cancelled, because it is not kept in myAsyncTasks. It runs on
        // while the screen is away, so its onPostExecute still builds the tabs.
        if ((task != null) && (task.getStatus() == AsyncTask.Status.RUNNING))
            task.cancel(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store);

        session = new SessionManager(getApplicationContext());

        controller = (AppController)getApplicationContext();
        callbackManager = CallbackManager.Factory.create();
        // Clears the previous store first, so share does nothing until this load stores a new one.
        controller.setStore(null);

        HashMap<String, String> parameters = new HashMap<String, String>();
        // The company id is read from the controller, not from an intent extra.
        parameters.put("id", String.valueOf(controller.getId()));
        parameters.put("app", String.valueOf(session.getApp()));

        task = new MyAsyncTask(this, session, controller, parameters);
        task.execute();
    }

    private static class MyAsyncTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog pDialog;
        HashMap<String, String> parameters;
        WeakReference<StoreActivity> weakReference;
        StoreActivity activity;
        /**
         * Starts as the empty literal, the value that onPostExecute treats as no reply.
         */
        String response = "";
        AppController controller;
        SessionManager session;

        public MyAsyncTask(StoreActivity activity, SessionManager session, AppController controller, HashMap<String, String> parameters) {
            weakReference = new WeakReference<StoreActivity>(activity);
            this.activity = weakReference.get();
            this.parameters = parameters;
            this.controller = controller;
            this.session = session;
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
        protected Void doInBackground(Void... urls) {

            String url = controller.getServerurl() + "/mobile/store";

            // The request goes to the server's /mobile/store path with the company label and the
            // controller's id.
            response = ManageGuiaResponse.getResponse(this.activity.getApplicationContext(), url, parameters, "company", controller.getId(),
                    "API_KEY_PLACEHOLDER");

            if (response != "")
            {
                Gson gson = new Gson();
                Type type = new TypeToken<StoreMobile>(){}.getType();

                StoreMobile store = null;
                try {
                    // A JsonParseException is swallowed and leaves store null. Other runtime
                    // failures are not caught here.
                    store = gson.fromJson(response, type);
                } catch (JsonParseException e) {
                }
                // Stored even when the parse gives null, or the reply is not a store.
                controller.setStore(store);

                if (store != null)
                {
                    // The logo bitmap is cleared, and this load never downloads it.
                    controller.getStore().setLogo(null);

                    // Gallery images download only over Wi-Fi, checked once before the loop, while
                    // the menu photos below need any network.
                    boolean wifi = Utils.isWiFiAvailable(this.activity.getApplicationContext());

                    for (int i = 0; i < controller.getStore().getImagegallerylist().size(); i++)
                    {
                        String img = controller.getStore().getImagegallerylist().get(i).getName();

                        if (!img.isEmpty()) {

                            try {
                                if (wifi) {
                                    // The path is /files/guia/, the announcement id and the image
                                    // name, so id 42 with g1.jpg gives /files/guia/42/g1.jpg. A
                                    // failed download or a missing announcement lands in the catch
                                    // and leaves only that entry without a file.
                                    Bitmap image = ConnectHttpURL.getImage(this.activity, controller.getServerurl() + "/files/guia/" + controller.getStore().getAnuncio().getId() +
                                            "/" + img);
                                    controller.getStore().getImagegallerylist().get(i).setFile(image);
                                } else {
                                    controller.getStore().getImagegallerylist().get(i).setFile(null);
                                }
                            } catch (Exception e) {
                                controller.getStore().getImagegallerylist().get(i).setFile(null);
                            }
                        }
                        else
                            controller.getStore().getImagegallerylist().get(i).setFile(null);
                    }

                    // Each menu section holds its own list of items. Every item with a photo gets
                    // its bitmap, and a failure on one item leaves the others untouched.
                    for (int i = 0; i < controller.getStore().getMenulist().size(); i++)
                        for (int j = 0; j < controller.getStore().getMenulist().get(i).getMenulist().size(); j++)
                        {
                            String img = controller.getStore().getMenulist().get(i).getMenulist().get(j).getPhoto();

                            if (!img.isEmpty()) {

                                try {

                                    Utils.getKey(img + controller.getStore().getAnuncio().getId());

                                    // The network is checked again for each item, not once per
                                    // load.
                                    if (Utils.isNetworkAvailable(this.activity.getApplicationContext())) {
                                        Bitmap image = ConnectHttpURL.getImage(this.activity, controller.getServerurl() + "/files/guia/" + controller.getStore().getAnuncio().getId() +
                                                "/" + img);
                                        controller.getStore().getMenulist().get(i).getMenulist().get(j).setFile(image);
                                    } else {
                                        controller.getStore().getMenulist().get(i).getMenulist().get(j).setFile(null);
                                    }
                                } catch (Exception e) {
                                    controller.getStore().getMenulist().get(i).getMenulist().get(j).setFile(null);
                                }

                            }
                            else
                                controller.getStore().getMenulist().get(i).getMenulist().get(j).setFile(null);
                        }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // close the progress dialog if opened
            if (pDialog.isShowing())
                pDialog.dismiss();

            // This is the reference taken at construction, checked here before any view work.
            if (activity != null)
            {
                // With no reply, the only feedback is the connection toast, and only when offline.
                if (response != "")
                {
                    if (controller.getStore() != null)
                    {
                        // A store without an announcement gets no tabs, because the title and
                        // every flag come from the announcement.
                        if (controller.getStore().getAnuncio() != null)
                        {
                            AdapterTab adapter = new AdapterTab(activity.getSupportFragmentManager());

                            // Delivery and store tabs appear only for a matching server and a paid
                            // listing. Delivery also needs the menu flag and at least one section,
                            // and store needs at least one discount. The tab order is delivery,
                            // store, services, budget, info, reviews.
                            if ((controller.getServer().equals(session.getDatabase())) && (controller.getStore().getAnuncio().getPaid()) ) {

                                if (controller.getStore().getAnuncio().getMenu() && (controller.getStore().getMenulist().size() > 0))
                                    adapter.addFragment(new MenuTab(), activity.getResources().getString(R.string.tab_store_delivery));

                                if (controller.getStore().getDiscountlist().size() > 0)
                                    adapter.addFragment(new StoreTab(), activity.getResources().getString(R.string.tab_store_store));

                                if (controller.getStore().getAnuncio().getSchedule() && (controller.getStore().getServicelist().size() > 0))
                                    adapter.addFragment(new ScheduleTab(), activity.getResources().getString(R.string.tab_store_schedule));

                                // Budget is added for every paid listing on a matching server,
                                // with no list-size check.
                                adapter.addFragment(new BudgetTab(), activity.getResources().getString(R.string.tab_store_budget));
                            }

                            // The info tab is always added, so any store with an announcement gets
                            // at least one tab.
                            adapter.addFragment(new InfoTab(), activity.getResources().getString(R.string.tab_store_info));

                            // Reviews depend only on the server match, not on the paid flag.
                            if (controller.getServer().equals(session.getDatabase()))
                                adapter.addFragment(new ReviewTab(), activity.getResources().getString(R.string.action_reviews));

                            ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewpager);
                            viewPager.setAdapter(adapter);
                            TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tablayout);
                            tabLayout.setupWithViewPager(viewPager);

                            //ACTION BAR
                            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
                            // onCreate never sets a toolbar on this screen. It is attached here,
                            // once the store is known, so the bar can show the company title.
                            activity.setSupportActionBar(toolbar);

                            ActionBar actionBar = activity.getSupportActionBar();
                            actionBar.setDisplayHomeAsUpEnabled(true);
                            actionBar.setTitle(controller.getStore().getAnuncio().getTitle());
                        }
                        else
                        if (!Utils.isNetworkAvailable(this.activity))
                            Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                    }
                    else
                        if (!Utils.isNetworkAvailable(this.activity))
                            Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                }
                else
                    if (!Utils.isNetworkAvailable(activity))
                        Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();

            }
        }
    }
}
