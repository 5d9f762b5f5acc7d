/*
 * Builds the home screen of a guide as a list of rows, assembled in the background from home data
 * cached on the application controller or, when its category list is empty, fetched from the
 * website's "/mobile/home" endpoint and stored there. onAttach keeps the host activity;
 * onCreateView inflates the layout, creates the session and controller handles, starts MyAsyncTask
 * and wires the navigation drawer; onResume, which runs later, sets up the toolbar, plays the
 * drawer header video and starts LogoAsyncTask. Each row is an IndexHome tagged "banner",
 * "category", "company" or "favorite", and onListItemClick acts on that tag. The options menu
 * opens the drawer, shares the website or opens search.
 */
package br.com.teldevio.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.MainActivity;
import br.com.teldevio.activity.SearchableActivity;
import br.com.teldevio.activity.SecundaryActivity;
import br.com.teldevio.activity.SocialActivity;
import br.com.teldevio.activity.TertiaryActivity;
import br.com.teldevio.activity.adapter.AdapterGuia;
import br.com.teldevio.activity.store.StoreActivity;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.teldevio.panel.LoginActivity;
import br.com.privemex.activity.classes.CategoriaLoja;
import br.com.privemex.activity.classes.IndexHome;
import br.com.privemex.store.delivery.classes.Order;
import br.com.privemex.store.loja.classes.Banner;
import br.com.privemex.store.loja.classes.HomeClass;
import br.com.privemex.store.loja.classes.InfoCompany;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonParseException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Home extends ListFragment {

    ListView listView;
    SessionManager session;
    AppController controller;
    ImageView imageView;
    /**
     * Rows shown by the list, filled by MyAsyncTask and read by the adapter and onListItemClick,
     * where the tapped position indexes straight into it.
     */
    List<IndexHome> indexList;
    MyAsyncTask task;
    LogoAsyncTask logo;
    ProgressBar progressBar;
    /**
     * Set in onAttach, before onCreateView runs, so onCreateView, the listeners and both tasks can
     * use it.
     */
    Activity activity;
    DrawerLayout mDrawerLayout;
    NavigationView navigationView;
    View view;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button gets the menu icon in onResume, so tapping it opens the drawer instead
        // of navigating up.
        if (item.getItemId() == android.R.id.home) {

            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;

        } else if (item.getItemId() == R.id.action_share) {

            // Shares the session's website address as plain text through any app that accepts
            // ACTION_SEND.
            Intent i = new Intent();
            i.setType("text/plain");
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, session.getWebsite());
            startActivity(i);

            return true;

        } else if (item.getItemId() == R.id.action_search) {

            Intent intent = new Intent(getActivity(), SearchableActivity.class);
            // The search screen receives the guide's search label from resources as its "service"
            // extra.
            intent.putExtra("service", getResources().getString(R.string.search_guide));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            return true;

        } else {

            return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Runs only because onResume calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Called on every resume, which requests the options menu that onCreateOptionsMenu
        // inflates.
        setHasOptionsMenu(true);

        Menu menu = navigationView.getMenu();

        // Clears every checked drawer item so none stays highlighted when the user returns from a
        // screen opened from the drawer.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setChecked(false);
        }

        MenuItem job = menu.findItem(R.id.action_job);

        // The job item is shown only when the session's job flag is on; the drawer listener checks
        // the same flag again before acting.
        if (session.getJob()) {
            job.setVisible(true);
        } else {
            job.setVisible(false);
        }

        // The toolbar lives in this fragment's layout, so it is made the activity's action bar on
        // each resume; only after this does getSupportActionBar return it.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setElevation(0);
        ab.setTitle(activity.getResources().getString(R.string.action_guia));

        //Vídeo e logomarca no cabeçalho do menu lateral.
        final VideoView videoView = (VideoView) navigationView.getHeaderView(0).findViewById(R.id.videoView);

        // An android.resource URI made from the package name and the raw resource id plays the
        // video bundled with the app.
        videoView.setVideoURI(Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.app));
        videoView.requestFocus();
        videoView.start();

        // Restarting on completion makes the header video loop for as long as the view lives.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });

        imageView = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.imageView);
        // A new task is made on each resume because an AsyncTask can run only once; the field
        // keeps the latest one so onDestroy can cancel it.
        logo = new LogoAsyncTask();
        logo.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.guia, container, false);
        // ListFragment looks for a ListView with the id android.R.id.list.
        listView = (ListView) view.findViewById(android.R.id.list);
        // Session and controller must exist before MyAsyncTask starts, since its background work
        // reads both.
        session = new SessionManager(activity.getApplicationContext());
        controller = (AppController) activity.getApplicationContext();
        // A fresh empty list on each view creation keeps rows from piling up when the view is
        // rebuilt.
        indexList = new ArrayList<>();

        //Progress Bar
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        // Started once per view creation; the rows it builds are shown in its onPostExecute.
        task = new MyAsyncTask();
        task.execute();

        //Navigation View
        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        // The drawer and its navigation view are part of this fragment's layout, not the
        // activity's.
        navigationView = (NavigationView) mDrawerLayout.findViewById(R.id.navigation_view);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                if (item.getItemId() == R.id.action_advertising) {

                    Intent i = new Intent(getActivity(), TertiaryActivity.class);
                    i.putExtra("service", "anuncieaqui");
                    startActivity(i);

                } else if (item.getItemId() == R.id.action_job) {

                    // A nonzero login value means a signed-in user goes straight to the job
                    // screen; otherwise the login screen opens with "job" as its service.
                    if (session.getJob()) {
                        if (session.getLogin() != 0) {
                            Intent intent = new Intent(getActivity(), TertiaryActivity.class);
                            intent.putExtra("service", "job");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.putExtra("service", "job");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }

                } else if (item.getItemId() == R.id.action_social) {

                    Intent intent = new Intent(getActivity(), SocialActivity.class);
                    intent.putExtra("service", "noticias");
                    startActivity(intent);

                } else if (item.getItemId() == R.id.action_contact) {

                    Intent intent = new Intent(getActivity(), TertiaryActivity.class);
                    intent.putExtra("service", "contato");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } else if (item.getItemId() == R.id.action_notifications) {

                    Intent intent = new Intent(getActivity(), TertiaryActivity.class);
                    intent.putExtra("service", "notification");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } else if (item.getItemId() == R.id.action_terms) {

                    Intent intent = new Intent(getActivity(), TertiaryActivity.class);
                    intent.putExtra("service", "terms");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } else if (item.getItemId() == R.id.action_privacy) {

                    Intent intent = new Intent(getActivity(), TertiaryActivity.class);
                    intent.putExtra("service", "privacidade");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } else if (item.getItemId() == R.id.action_about || item.getItemId() == R.id.action_config) {

                    Intent intent = new Intent(getActivity(), TertiaryActivity.class);
                    // About and settings share one branch; the item id picks the "service" extra.
                    intent.putExtra("service", item.getItemId() == R.id.action_about ? "about" : "config");
                    startActivity(intent);

                }

                // Every tapped item closes the drawer, matched or not, and returning true marks
                // the item as handled.
                mDrawerLayout.closeDrawers();

                return true;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only tasks in the RUNNING state are cancelled. A task still running when the fragment
        // merely stops goes on, so its onPostExecute fills the list for the user's return. A
        // cancelled AsyncTask skips onPostExecute, so its views are not touched after the fragment
        // is destroyed.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }

        if (logo != null && logo.getStatus() == AsyncTask.Status.RUNNING) {
            logo.cancel(true);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Without an attached activity, the else branch detaches and reattaches the fragment so
        // its view is rebuilt.
        if (getActivity() != null) {
            if (indexList.get(position).tag.equals("banner")) {

                clickBanner(activity, session, indexList.get(position).banner);

            } else if (indexList.get(position).tag.equals("company") || indexList.get(position).tag.equals("favorite")) {

                // The selected store changes only when a different id is tapped, and only then is
                // the order reset; for example, with store 7 selected, tapping 7 keeps the current
                // Order, while tapping 9 makes a new Order and selects 9 with its server values.
                if (controller.getId() != indexList.get(position).anuncio.getId()) {
                    controller.setOrder(new Order());
                    controller.setId(indexList.get(position).anuncio.getId());
                    controller.setServer(indexList.get(position).anuncio.getServer());
                    controller.setServerurl(indexList.get(position).anuncio.getServerurl());
                }

                // Started from the application context, which is why NEW_TASK is set.
                Intent intent = new Intent(activity.getApplicationContext(), StoreActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.getApplicationContext().startActivity(intent);

            } else if (indexList.get(position).tag.equals("category")) {
                // Header rows are built with an empty page name, so the "Destaque" and similar
                // headers do nothing when tapped; a page name of "0" is skipped too.
                if (!indexList.get(position).category.getPagename().isEmpty() && !indexList.get(position).category.getPagename().equals("0")) {
                    Intent intent = new Intent(activity.getApplicationContext(), SecundaryActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("id", String.valueOf(indexList.get(position).category.getId()));
                    intent.putExtra("service", "category");
                    activity.getApplicationContext().startActivity(intent);
                }
            }
        } else {
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    /**
     * Builds indexList off the main thread, in this order: banner, featured company with its
     * header, favorite companies with their header, the most-searched header and categories, then
     * the full category list.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null when the controller already held data and no request was made.
         */
        String response;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                HashMap<String, String> parameters = new HashMap<>();

                // The request is made only while the controller's category list is empty; later
                // builds in the same process reuse the controller's data.
                if (controller.getCategorylist().size() == 0) {
                    String url = session.getWebsite() + "/mobile/home";
                    response = ManageGuiaResponse.getResponse(activity, url, parameters, "guia", 0, "YOUR_API_KEY");
                    // An empty response leaves the controller unchanged, so the rows below come
                    // from whatever it already held.
                    if (!response.isEmpty()) {
                        HomeClass homeClass = new Gson().fromJson(response, new TypeToken<HomeClass>() {
                        }.getType());

                        controller = (AppController) activity.getApplicationContext();
                        controller.setAnuncio(homeClass.getAnuncio());
                        controller.setBanner(homeClass.getBanner());
                        controller.setMainlist(homeClass.getMainlist());
                        controller.setCategorylist(homeClass.getCategorylist());
                    }
                }

                if (controller.getBanner() != null) {
                    // A banner whose URL ends with the session's store is cleared on the shared
                    // controller, so later builds that reuse the controller show no banner either.
                    if (!controller.getBanner().getUrl().endsWith(session.getStore())) {
                        // The banner logo is fetched from the website's "/files/banner/" folder;
                        // an empty logo name, no network or a failed download each leave the
                        // bitmap null.
                        if (controller.getBanner().getLogo().equals("")) {
                            controller.getBanner().setLogobitmap(null);
                        } else if (Utils.isNetworkAvailable(activity)) {
                            try {
                                controller.getBanner().setLogobitmap(ConnectHttpURL.getImage(activity, session.getWebsite() + "/files/banner/" + controller.getBanner().getLogo()));
                            } catch (Exception e) {
                                controller.getBanner().setLogobitmap(null);
                            }
                        } else {
                            controller.getBanner().setLogobitmap(null);
                        }
                    } else {
                        controller.setBanner(null);
                    }

                    // A cleared banner gets no row, so no row holds a null banner to be tapped.
                    if (controller.getBanner() != null) {
                        IndexHome indexHome = new IndexHome();
                        indexHome.tag = "banner";
                        indexHome.title = activity.getResources().getString(R.string.action_banner);
                        indexHome.banner = controller.banner;
                        indexList.add(indexHome);
                    }
                }

                // The featured company's thumbnail comes from its own server URL under
                // "/files/guia/<id>/", with the same null fallbacks as the banner logo.
                if (controller.getAnuncio() != null) {
                    if (controller.getAnuncio().getThumbnail().equals("")) {
                        controller.getAnuncio().setBitmap(null);
                    } else if (Utils.isNetworkAvailable(activity)) {
                        try {
                            controller.getAnuncio().setBitmap(ConnectHttpURL.getImage(activity, controller.getAnuncio().getServerurl() + "/files/guia/" + controller.getAnuncio().getId() + "/" + controller.getAnuncio().getThumbnail()));
                        } catch (Exception e) {
                            controller.getAnuncio().setBitmap(null);
                        }
                    } else {
                        controller.getAnuncio().setBitmap(null);
                    }

                    // The "Destaque" header row goes just before the featured company row.
                    IndexHome indexHome = new IndexHome();
                    indexHome.tag = "category";
                    CategoriaLoja categoriaLoja = new CategoriaLoja();
                    categoriaLoja.setName("Destaque");
                    categoriaLoja.setPagename("");
                    indexHome.category = categoriaLoja;
                    indexList.add(indexHome);

                    IndexHome indexHome1 = new IndexHome();
                    indexHome1.tag = "company";
                    indexHome1.anuncio = controller.getAnuncio();
                    indexList.add(indexHome1);
                }

                if (session.getFavoritecompanies() != null && !session.getFavoritecompanies().isEmpty()) {
                    IndexHome indexHome = new IndexHome();
                    indexHome.tag = "category";
                    CategoriaLoja categoriaLoja = new CategoriaLoja();
                    categoriaLoja.setName("Empresas Favoritas");
                    categoriaLoja.setPagename("");
                    indexHome.category = categoriaLoja;
                    indexList.add(indexHome);

                    // Favorites are one string of records split by ":::", each with fields split
                    // by "::"; for example "srvA::12::logo.png::urlA::Loja
                    // A:::srvB::7::::urlB::Loja B" gives two records, the second with an empty
                    // logo name and so a null bitmap.
                    String[] list = session.getFavoritecompanies().split(":::");

                    for (int i = 0; i < list.length; i++) {
                        String[] fields = list[i].split("::");
                        // Only records with exactly five fields (server, id, logo name, server
                        // URL, title) become rows; any other record is skipped.
                        if (fields.length == 5) {
                            IndexHome indexHome1 = new IndexHome();
                            indexHome1.tag = "favorite";

                            InfoCompany infoCompany = new InfoCompany();
                            infoCompany.setServer(fields[0]);
                            infoCompany.setId(Long.valueOf(fields[1]));
                            infoCompany.setLogoname(fields[2]);
                            infoCompany.setServerurl(fields[3]);
                            infoCompany.setTitle(fields[4]);

                            if (infoCompany.getLogoname().equals("")) {
                                infoCompany.setBitmap(null);
                            } else if (Utils.isNetworkAvailable(activity)) {
                                try {
                                    infoCompany.setBitmap(ConnectHttpURL.getImage(activity, infoCompany.getServerurl() + "/files/guia/" + infoCompany.getId() + "/" + infoCompany.getLogoname()));
                                } catch (Exception e) {
                                    infoCompany.setBitmap(null);
                                }
                            } else {
                                infoCompany.setBitmap(null);
                            }

                            indexHome1.anuncio = infoCompany;
                            indexList.add(indexHome1);
                        }
                    }
                }

                // The "Categorias mais procuradas" header is added only when there is at least one
                // most-searched category to follow it.
                if (controller.getMainlist().size() > 0) {
                    IndexHome indexHome = new IndexHome();
                    indexHome.tag = "category";
                    CategoriaLoja categoriaLoja = new CategoriaLoja();
                    categoriaLoja.setName("Categorias mais procuradas");
                    categoriaLoja.setPagename("");
                    indexHome.category = categoriaLoja;
                    indexList.add(indexHome);
                }

                for (int i = 0; i < controller.getMainlist().size(); i++) {
                    IndexHome indexHome = new IndexHome();
                    indexHome.tag = "category";
                    indexHome.category = controller.getMainlist().get(i);
                    indexList.add(indexHome);
                }

                // The full category list follows with no header row of its own.
                for (int i = 0; i < controller.getCategorylist().size(); i++) {
                    IndexHome indexHome = new IndexHome();
                    indexHome.tag = "category";
                    indexHome.category = controller.getCategorylist().get(i);
                    indexList.add(indexHome);
                }
            } catch (OutOfMemoryError | JsonParseException e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            // A null response means no request was needed and the controller's data was used; an
            // empty one means the request failed.
            if (response == null || !response.isEmpty()) {
                // The adapter gets the controller and session along with the rows, and is set only
                // when a category list exists.
                if (controller.getCategorylist() != null) {
                    AdapterGuia adapter = new AdapterGuia(activity, controller, session, indexList);
                    listView.setAdapter(adapter);
                }
            } else if (!Utils.isNetworkAvailable(activity)) {
                Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Downloads the website's logo into the drawer header's image view.
     */
    private class LogoAsyncTask extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap;

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a background thread; whatever getImage returns, including null, is passed to
            // the image view.
            bitmap = ConnectHttpURL.getImage(activity, session.getWebsite() + "/resources/imagens/logo.png");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it shows a progress dialog, posts the
     * banner click, then opens the banner URL.
     */
    private static class ClickBannerAsyncTask extends AsyncTask<Void, Void, Void> {
        WeakReference<MainActivity> weakReference;
        MainActivity activity;
        HashMap<String, String> parameters;
        SessionManager session;
        String url;
        ProgressDialog pDialog;

        /**
         * The activity passed in is used for the dialog, the request and the final startActivity.
         */
        public ClickBannerAsyncTask(MainActivity activity, SessionManager session, HashMap<String, String> parameters, String url) {
            weakReference = new WeakReference<>(activity);
            this.activity = weakReference.get();
            this.parameters = parameters;
            this.session = session;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Por favor, espere...");
            // The dialog can be dismissed by the user, but that does not cancel the task; the URL
            // still opens when the post completes.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String link = session.getWebsite() + "/" + "click-banner";
            // The result of the post is not read, so the URL opens whether or not the click was
            // recorded.
            ConnectHttpURL.postRequest(activity, link, parameters, "YOUR_API_KEY");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Checked because a user may already have dismissed the cancelable dialog.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // ACTION_VIEW lets the system pick an app, such as a browser, for the banner URL.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            activity.startActivity(i);
        }
    }

    /**
     * Posts the banner's id as a click and opens its link; the given activity must be a
     * MainActivity, since it is cast to one below.
     */
    private static void clickBanner(Activity activity, SessionManager session, Banner banner) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("id", String.valueOf(banner.getId()));

        String url = banner.getUrl();

        // Relative banner URLs are prefixed with the website; for example "/promo" becomes the
        // website address followed by "/promo", while a URL starting with "http" is kept as it is.
        if (!banner.getUrl().startsWith("http")) {
            url = session.getWebsite() + banner.getUrl();
        }
        ClickBannerAsyncTask cba = new ClickBannerAsyncTask((MainActivity) activity, session, parameters, url);
        // Runs on the thread pool rather than the default serial executor, so it does not queue
        // behind other AsyncTasks such as MyAsyncTask.
        cba.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
