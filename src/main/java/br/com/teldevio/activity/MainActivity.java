package br.com.teldevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.teldevio.R;
import br.com.teldevio.activity.navigation.BottomViewPagerAdapter;
import br.com.teldevio.panel.PanelActivity;
import br.com.privemex.util.session.SessionManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

// Páginas principais (Home, Ofertas, [Vagas], [Ônibus], Painel) com a barra inferior na mesma ordem.
public class MainActivity extends AppCompatActivity {

    ViewPager viewPager;
    BottomNavigationView navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SessionManager session = new SessionManager(getApplicationContext());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new BottomViewPagerAdapter(session, getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));

        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        Menu menu = navigation.getMenu();
        menu.add(Menu.NONE, 0, 0, R.string.action_guia);
        menu.add(Menu.NONE, 1, 1, R.string.action_offer);
        if (session.getJob()) menu.add(Menu.NONE, menu.size(), menu.size(), R.string.action_jobs);
        if (session.getBus()) menu.add(Menu.NONE, menu.size(), menu.size(), R.string.action_bus);
        menu.add(Menu.NONE, menu.size(), menu.size(), R.string.action_account);

        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                viewPager.setCurrentItem(item.getItemId());
                return true;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                navigation.getMenu().getItem(position).setChecked(true);
            }
        });
        service(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        service(intent);
    }

    // "panel" mostra a última página; "chats" abre as conversas do painel.
    void service(Intent intent) {
        String service = intent.getStringExtra("service");
        if ("panel".equals(service)) {
            viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
        } else if ("chats".equals(service)) {
            Intent chats = new Intent(this, PanelActivity.class);
            chats.putExtra("service", "chats");
            startActivity(chats);
        }
    }
}
