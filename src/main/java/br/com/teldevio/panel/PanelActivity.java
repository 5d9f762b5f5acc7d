/*
 * Shows one panel screen chosen by the "service" string extra of the launching intent, putting the
 * matching fragment into the fragment container under a toolbar whose up arrow acts as back.
 * onCreate installs the toolbar as the action bar before it reads the intent. The "pedido" and
 * "chat" services also pass the intent's "id" extra to their fragment as an argument, under the
 * keys "id" and "usuario". The other services create their fragment with no arguments.
 */
package br.com.teldevio.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.panel.fragment.Account;
import br.com.teldevio.panel.fragment.Chat;
import br.com.teldevio.panel.fragment.MyAddress;
import br.com.teldevio.panel.fragment.MyCVs;
import br.com.teldevio.panel.fragment.MyChats;
import br.com.teldevio.panel.fragment.MyJobs;
import br.com.teldevio.panel.fragment.MyOrders;
import br.com.teldevio.panel.fragment.MyPosts;
import br.com.teldevio.panel.fragment.MyReviews;
import br.com.teldevio.panel.fragment.Order;
import br.com.teldevio.panel.fragment.Password;

public class PanelActivity extends AppCompatActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow is handled like the back key, so it leaves or pops this screen as
        // back would; every other item goes to the default handling.
        if (id == android.R.id.home) {
            onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel_secundary);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // The action bar here comes from the toolbar set just above, so setSupportActionBar must
        // run before this call; the title is blanked so only the up arrow shows text-free.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        Intent intent = getIntent();

        if(intent != null){
            String service = intent.getStringExtra("service");

            // A missing or unknown service matches none of the branches below, so no fragment is
            // added and the container stays empty.
            if(service != null) {
                if (service.equals("pedidos"))                  getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new MyOrders()).commit();
                else if(service.equals("pedido")) {
                    Bundle bundle = new Bundle();
                    // Order receives the id through its arguments bundle: a launch with service
                    // "pedido" and id "42" gives the fragment the argument id = "42".
                    bundle.putString("id", getIntent().getStringExtra("id"));

                    Fragment fragment = new Order();
                    fragment.setArguments(bundle);

                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
                }else if(service.equals("chat")) {
                    Bundle bundle = new Bundle();
                    // The same "id" extra is passed on here under the key "usuario", so the Chat
                    // fragment finds it under that key, not under "id".
                    bundle.putString("usuario",  getIntent().getStringExtra("id"));

                    Fragment fragment = new Chat();
                    fragment.setArguments(bundle);

                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
                }else if(service.equals("chats"))               getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new MyChats()).commit();
                else if(service.equals("redesocial"))           getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new MyPosts()).commit();
                else if(service.equals("review"))               getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new MyReviews()).commit();
                else if(service.equals("cv"))                   getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new MyCVs()).commit();
                else if(service.equals("job"))                  getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new MyJobs()).commit();
                else if(service.equals("conta"))                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new Account()).commit();
                else if(service.equals("address"))              getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new MyAddress()).commit();
                else if(service.equals("password"))             getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new Password()).commit();
            }
        }
    }
}
