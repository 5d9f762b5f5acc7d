/*
 * Hosts the login screen: on creation it inflates the activity layout and puts a fresh Login
 * fragment into the fragment container.
 */
package br.com.teldevio.panel;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import br.com.teldevio.R;
import br.com.teldevio.panel.fragment.Login;

public class LoginActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new Login()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding any items keeps the options menu enabled but empty.
        return true;
    }
}
