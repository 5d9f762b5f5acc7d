/*
 * Hosts a single fragment container and picks which screen fills it from the string extra
 * "service" on the launching intent. onCreate sets up the toolbar with an up arrow and a blank
 * title. It then compares the extra against a fixed set of keys and commits one replace
 * transaction into R.id.fragment. For the screens that need them, it copies selected intent extras
 * into the fragment's arguments Bundle. Any key outside the set falls back to About, while a
 * missing extra leaves the container empty, and the up arrow is routed to back navigation.
 */
package br.com.teldevio.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.fragment.About;
import br.com.teldevio.activity.fragment.AnuncieAqui;
import br.com.teldevio.activity.fragment.Config;
import br.com.teldevio.activity.fragment.Contact;
import br.com.teldevio.activity.fragment.JobTerms;
import br.com.teldevio.activity.fragment.Notifications;
import br.com.teldevio.activity.fragment.Privacy;
import br.com.teldevio.activity.fragment.SearchBusResult;
import br.com.teldevio.activity.fragment.SearchGuideResult;
import br.com.teldevio.activity.fragment.SearchJobResult;
import br.com.teldevio.activity.fragment.Terms;
import br.com.teldevio.activity.fragment.addCV;
import br.com.teldevio.activity.fragment.addJob;
import br.com.teldevio.activity.fragment.addPost;
import br.com.teldevio.activity.fragment.addReview;
import br.com.teldevio.panel.fragment.editCV;
import br.com.teldevio.panel.fragment.editJob;

// Escolhe o fragment a exibir conforme o extra "service"
public class TertiaryActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply both R.id.toolbar and the R.id.fragment container that every
        // branch below replaces into.
        setContentView(R.layout.activity_secundary);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar installed just above, so setSupportActionBar
        // must run first; the up arrow enabled here is what onOptionsItemSelected handles.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        // Null when the caller sets no "service" extra; in that case the whole dispatch is skipped
        // and no fragment is ever added.
        String service = getIntent().getStringExtra("service");

        if (service != null) {

            if (service.equals("q")) {

                // The three search branches forward the same two extras, "q" and "registro",
                // unchanged; if the caller omitted one, that argument is simply null.
                Bundle args = new Bundle();
                args.putString("q", getIntent().getStringExtra("q"));
                args.putString("registro", getIntent().getStringExtra("registro"));

                Fragment searchguideresult = new SearchGuideResult();
                searchguideresult.setArguments(args);

                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, searchguideresult).commit();

            } else if (service.equals("searchjobs")) {

                Bundle args = new Bundle();
                args.putString("q", getIntent().getStringExtra("q"));
                args.putString("registro", getIntent().getStringExtra("registro"));

                Fragment searchjobresult = new SearchJobResult();
                searchjobresult.setArguments(args);

                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, searchjobresult).commit();

            } else if (service.equals("searchbus")) {

                Bundle args = new Bundle();
                args.putString("q", getIntent().getStringExtra("q"));
                args.putString("registro", getIntent().getStringExtra("registro"));

                Fragment searchbusresult = new SearchBusResult();
                searchbusresult.setArguments(args);

                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, searchbusresult).commit();

            } else if (service.equals("about")) {
                // Informational screens such as About, Contact, Terms and Privacy need no
                // arguments and are created bare.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new About()).commit();

            } else if (service.equals("contato")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new Contact()).commit();

            } else if (service.equals("notification")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new Notifications()).commit();

            } else if (service.equals("terms")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new Terms()).commit();

            } else if (service.equals("privacidade")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new Privacy()).commit();

            } else if (service.equals("jobterms")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new JobTerms()).commit();

            } else if (service.equals("anuncieaqui")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new AnuncieAqui()).commit();

            } else if (service.equals("config")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new Config()).commit();

            } else if (service.equals("review")) {

                // Review and CV editing only need the record "id" from the intent.
                Bundle args = new Bundle();
                args.putString("id", getIntent().getStringExtra("id"));

                Fragment addreview = new addReview();
                addreview.setArguments(args);

                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, addreview).commit();

            } else if (service.equals("redesocial")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new addPost()).commit();

            } else if (service.equals("editcv")) {

                Bundle args = new Bundle();
                args.putString("id", getIntent().getStringExtra("id"));

                Fragment editcv = new editCV();
                editcv.setArguments(args);

                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, editcv).commit();

            } else if (service.equals("cv")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new addCV()).commit();

            } else if (service.equals("job")) {

                // Both the create and edit job screens receive "id" and "database". A launch with
                // service "job" and no such extras, as AdapterCv's button does, gives the fragment
                // null for both.
                Bundle args = new Bundle();
                args.putString("id", getIntent().getStringExtra("id"));
                args.putString("database", getIntent().getStringExtra("database"));

                Fragment addjob = new addJob();
                addjob.setArguments(args);

                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, addjob).commit();

            } else if (service.equals("editjob")) {

                Bundle args = new Bundle();
                args.putString("id", getIntent().getStringExtra("id"));
                args.putString("database", getIntent().getStringExtra("database"));

                Fragment editjob = new editJob();
                editjob.setArguments(args);

                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, editjob).commit();

            } else {
                // Unrecognised keys, including a mistyped one, show About instead of leaving the
                // screen blank.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new About()).commit();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated keeps the options menu enabled but empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the up arrow enabled in onCreate; it behaves like the system back
        // button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
