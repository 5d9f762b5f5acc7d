package br.com.teldevio.activity;

import android.app.Activity;
import android.os.Bundle;

import br.com.teldevio.R;
import br.com.teldevio.database.HomeAsyncTask;
import br.com.privemex.util.session.SessionManager;

// Tela de entrada: semeia o endereço do servidor e o ícone das notificações, carrega a home e fecha.
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager session = new SessionManager(getApplicationContext());
        // After the first load the website is the one the portal returned.
        if (session.getWebsite().isEmpty()) {
            session.setWebsite(getString(R.string.server));
        }
        session.setLauncher(R.mipmap.ic_launcher);
        new HomeAsyncTask(this, session).execute();
        finish();
    }
}
