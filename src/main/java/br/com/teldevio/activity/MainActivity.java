/*
 * Hosts the main pages in a ViewPager and builds the bottom bar to match: each menu item id equals
 * its page position, so a tap sets the page by id and a page change checks the item at that
 * position. The optional jobs and bus entries shift the ids after them, so the pager adapter,
 * given the same session, must produce its pages in the same order. Intents carrying "service" are
 * handled at creation and again in onNewIntent.
 */
package br.com.teldevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.teldevio.R;
import br.com.teldevio.activity.navigation.BottomViewPagerAdapter;
import br.com.teldevio.panel.LoginActivity;
import br.com.teldevio.panel.PanelActivity;
import br.com.teldevio.panel.fragment.Panel;
import br.com.privemex.util.session.SessionManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

// Páginas principais (Home, Ofertas, [Vagas], [Ônibus], Painel) com a barra inferior na mesma ordem.
public class MainActivity extends AppCompatActivity {

    ViewPager viewPager;
    BottomNavigationView navigation;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        session = new SessionManager(getApplicationContext());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen reaches RESUMED; its
        // neighbours stay STARTED.
        viewPager.setAdapter(new BottomViewPagerAdapter(session, getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));

        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        Menu menu = navigation.getMenu();
        // Id, order and page index are the same number: Home is 0 and Offers 1.
        menu.add(Menu.NONE, 0, 0, R.string.action_guia);
        menu.add(Menu.NONE, 1, 1, R.string.action_offer);
        // menu.size() before each add is the next free index: with jobs off and bus on, bus gets 2
        // and account 3.
        if (session.getJob()) menu.add(Menu.NONE, menu.size(), menu.size(), R.string.action_jobs);
        if (session.getBus()) menu.add(Menu.NONE, menu.size(), menu.size(), R.string.action_bus);
        menu.add(Menu.NONE, menu.size(), menu.size(), R.string.action_account);

        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Works because each item id is its page index.
                viewPager.setCurrentItem(item.getItemId());
                return true;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // getItem by position relies on the menu order matching the page order.
                navigation.getMenu().getItem(position).setChecked(true);
                // O painel pede login: sem ele, abre o Login, que volta com "service" "panel".
                if (position == viewPager.getAdapter().getCount() - 1 && session.getLogin() == 0) {
                    Intent login = new Intent(MainActivity.this, LoginActivity.class);
                    login.putExtra("service", "panel");
                    startActivity(login);
                }
            }
        });
        // Runs last, once the pager has its adapter, because service() reads the page count.
        service(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() returning the newest intent for later reads of its extras.
        setIntent(intent);
        service(intent);
        // De volta do Login: a página do painel é refeita com o usuário que entrou.
        if ("panel".equals(intent.getStringExtra("service"))) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof Panel) {
                    // commitNow runs each transaction at once, so the detach has finished before
                    // the attach rebuilds the Panel's view.
                    getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
                    getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
                }
            }
        }
    }

    // "panel" mostra a última página; "chats" abre as conversas do painel.
    void service(Intent intent) {
        String service = intent.getStringExtra("service");
        if ("panel".equals(service)) {
            // The last page is the panel whatever optional pages exist.
            viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
        } else if ("chats".equals(service)) {
            // For "chats", the conversations open in PanelActivity on top of this screen; the
            // pager stays where it was.
            Intent chats = new Intent(this, PanelActivity.class);
            chats.putExtra("service", "chats");
            startActivity(chats);
        }
    }
}
