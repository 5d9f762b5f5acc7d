/*
 * Hosts one content fragment under a toolbar whose up arrow acts as back. onCreate asks
 * getFragment, which subclasses override, for the fragment matching the intent's "service" extra,
 * gives it every intent extra as its arguments and places it in R.id.fragment.
 */
package br.com.teldevio.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.fragment.Category;

// Hospeda o fragment escolhido pelo extra "service"; os extras do intent viram os argumentos dele.
public class SecundaryActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secundary);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        // getFragment runs on every creation, but the transaction runs only on the first one,
        // because after recreation the fragment manager restores the earlier fragment itself. An
        // unknown or missing service returns null and leaves the container empty.
        Fragment fragment = getFragment(getIntent().getStringExtra("service"));
        if (savedInstanceState == null && fragment != null) {
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
        }
    }

    protected Fragment getFragment(String service) {
        return "category".equals(service) ? new Category() : null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow. Consuming it here and calling onBackPressed
        // makes it act exactly like the system back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
