/*
 * Loads the home payload on a background thread, copies it into the shared application object and
 * the session, then opens the main screen on the main thread. doInBackground builds the request
 * address from the session's current website and gets the body from
 * ManageGuiaResponse.getResponse. The body is parsed with Gson into a HomeClass. An empty body or
 * a reply that fails to parse skips every store. onPostExecute runs in either case and starts
 * MainActivity, so the app opens even offline, using whatever the session already held.
 */
package br.com.teldevio.database;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.teldevio.activity.MainActivity;
import br.com.privemex.store.loja.classes.HomeClass;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class HomeAsyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * Serves as the request context, gives access to the application object and starts
     * MainActivity.
     */
    Activity activity;
    SessionManager session;

    public HomeAsyncTask(Activity activity, SessionManager session){
        this.activity = activity;
        this.session = session;
    }

    @Override
    protected Void doInBackground(Void... voids) {
    	// chama o gerenciador de requisições
    	String webservice = session.getWebsite() + "/mobile/home";
        // The service name and id are passed through, but getResponse goes straight to the network
        // and reads no cached row; it returns an empty string when there is no network.
        String jsonRequest = ManageGuiaResponse.getResponse(activity, webservice, new HashMap<String, String>(), "guia", 0, "YOUR_STORE_AUTHORIZATION");
        if(!"".equals(jsonRequest)){
            Type typeObject = new TypeToken<HomeClass>() {}.getType();
            HomeClass homeClass = null;
            try {
                // A JsonParseException is swallowed, which leaves homeClass null and ends the task
                // early.
                homeClass = new Gson().fromJson(jsonRequest, typeObject);
            } catch (JsonParseException e) {
            }
            // A reply that is not the home payload is handled like no network.
            if (homeClass == null) return null;

            // The cast holds only while the application class is AppController.
            AppController appController = (AppController) activity.getApplicationContext();
            appController.setAnuncio(homeClass.getAnuncio());
            appController.setBanner(homeClass.getBanner());
            appController.setMainlist(homeClass.getMainlist());
            appController.setCategorylist(homeClass.getCategorylist());

            session.setEmail(homeClass.getCompany().getEmail());
            session.setPhone(homeClass.getCompany().getPhone());

            session.setGuia(homeClass.getPortal().getName());
            session.setDatabase(homeClass.getPortal().getDatabase());
            // This overwrites the website read at the start of doInBackground, so the next run
            // requests the portal's returned address.
            session.setWebsite(homeClass.getPortal().getWebsite());
            session.setNeighborhood(homeClass.getPortal().getLocal());
            session.setStore(homeClass.getPortal().getPlaystore());
            session.setBus(homeClass.getPortal().getBus());
            session.setJob(homeClass.getPortal().getJob());
            // The first true flag wins, checked as neighborhood, then city, then state; with
            // neighborhood false and city true the location is "city", and with both false it is
            // "state".
            if(homeClass.getPortal().getNeighborhood()){
                session.setLocation("neighborhood");
            }else if(homeClass.getPortal().getCity()){
                session.setLocation("city");
            }else{
                session.setLocation("state");
            }

            session.setGroup(homeClass.getCity().getName());
            session.setCitydatabase(homeClass.getCity().getDatabase());
            session.setGroupwebsite(homeClass.getCity().getWebsite());
            session.setCity(homeClass.getCity().getLocal());
            session.setState(homeClass.getState().getLocal());

        }

        return null;
    }

    protected void onPostExecute(Void param) {
        super.onPostExecute(param);

        // The Handler is created in onPostExecute on the main thread, so a zero delay posts the
        // launch to run after the current message finishes.
        new Handler().postDelayed(new Runnable() {  // abre a activity após a duração definida
            @Override
            public void run() {

                Intent i = new Intent(activity, MainActivity.class);
                // The activity is started with the new-task flag.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);

            }
        }, 0);

    }

}
