/*
 * Runs the search screen: a SearchView above a pager of tabs supplied by TopJobsFragment.
 * Submitting a query trims it, stores it in the current tab's history in the session, then opens
 * TertiaryActivity with that tab's service name, the query and "registro" "1". The tab order,
 * guide then optional jobs then bus, is assumed both in onPostCreate and in search. Through
 * SearchInterface, updateSearchQuery lets fragments resubmit a stored term.
 */
package br.com.teldevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import br.com.teldevio.R;
import br.com.teldevio.activity.fragment.SearchInterface;
import br.com.teldevio.activity.navigation.TopJobsFragment;
import br.com.privemex.util.session.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Busca: abas guia/vagas/ônibus (TopJobsFragment); a busca enviada entra no histórico da aba e abre os resultados.
public class SearchableActivity extends AppCompatActivity implements SearchInterface {

    SessionManager session;
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchable);
        session = new SessionManager(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        searchView = (SearchView) findViewById(R.id.query);
        // Expanded from the start, so the field is open for typing.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Trimmed first, so "  bus " and "bus" share one history entry.
                search(query.trim());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's own handling; nothing is
                // searched before submit.
                return false;
            }
        });

        // Only on first creation; after a recreate the fragment manager restores TopJobsFragment
        // itself. commitNow adds it at once, so it is in place before onStart.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new TopJobsFragment()).commitNow();
        }
    }

    // Starts on the tab that the caller's "service" names. The tabs exist only once onStart has
    // built the fragment's views.
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        String service = getIntent().getStringExtra("service");
        if (getString(R.string.search_job).equals(service)) {
            getViewPager().setCurrentItem(1);
        } else if (getString(R.string.search_bus).equals(service)) {
            // Bus is tab 2 only when the jobs tab exists; otherwise it is tab 1.
            getViewPager().setCurrentItem(session.getJob() ? 2 : 1);
        }
    }

    ViewPager getViewPager() {
        // Looked up on each call rather than kept, since it appears only after the fragment's
        // views are built.
        return (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    public void updateSearchQuery(String query) {
        // With submit true, setQuery calls onQueryTextSubmit, so a term picked from a history runs
        // through search() like a typed one.
        searchView.setQuery(query, true);
    }

    // Tab 0 is the guide; tab 1 is jobs when the portal has jobs, otherwise bus.
    void search(String query) {
        // An empty query, such as one that was only spaces before trimming, stores nothing and
        // opens nothing.
        if (query.isEmpty()) return;
        int tab = getViewPager().getCurrentItem();
        Intent intent = new Intent(this, TertiaryActivity.class);
        if (tab == 0) {
            session.setCompanyList(addSearch(session.getCompanyList(), query));
            intent.putExtra("service", "q");
        } else if (tab == 1 && session.getJob()) {
            session.setJobList(addSearch(session.getJobList(), query));
            intent.putExtra("service", "searchjobs");
        } else {
            session.setBusList(addSearch(session.getBusList(), query));
            intent.putExtra("service", "searchbus");
        }
        // The query travels as "q" for every tab.
        intent.putExtra("q", query);
        intent.putExtra("registro", "1");
        startActivity(intent);
    }

    // The history lists show the last stored term first, so a new term goes at the end; a repeated
    // term is moved there rather than stored twice.
    static String addSearch(String list, String query) {
        // An empty history splits into [""], which the next line removes.
        List<String> searches = new ArrayList<>(Arrays.asList(list.split(",")));
        // Drops every copy of the query and every empty entry before appending, so "a,b,c" with
        // "b" gives "a,c,b".
        searches.removeAll(Arrays.asList(query, ""));
        searches.add(query);
        return TextUtils.join(",", searches);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
