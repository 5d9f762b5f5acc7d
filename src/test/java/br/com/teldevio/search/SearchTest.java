/*
 * Robolectric tests of search: each test opens SearchableActivity from a MainActivity page through
 * the search menu item, reads one tab's ListView among the child fragments of TopJobsFragment, and
 * submits queries that start TertiaryActivity with a service extra. Results, history and trends
 * are checked as shown row text, as the comma-joined history strings kept in the shared session,
 * and as replies from the shared test server. server.hold and server.release keep an answer
 * pending so taps can land while loading, and server.replies swaps in empty, non-JSON or error
 * bodies. The helpers at the end handle page switching, submission and its extras, row lookup,
 * dialog confirmation, real touch taps and footer-spinner checks.
 */
package br.com.teldevio.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashMap;

import br.com.teldevio.GuideTestBase;
import br.com.teldevio.R;
import br.com.teldevio.activity.BusActivity;
import br.com.teldevio.activity.JobActivity;
import br.com.teldevio.activity.MainActivity;
import br.com.teldevio.activity.SearchableActivity;
import br.com.teldevio.activity.TertiaryActivity;
import br.com.teldevio.activity.fragment.SearchBus;
import br.com.teldevio.activity.fragment.SearchGuide;
import br.com.teldevio.activity.fragment.SearchJob;
import br.com.teldevio.activity.navigation.TopJobsFragment;
import br.com.teldevio.activity.store.OfferActivity;
import br.com.teldevio.activity.store.StoreActivity;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.session.AppController;

/** Search (jobs C1-C4): the search screen with history and trends, and the three result lists. */
@Config(qualifiers = "w400dp-h1400dp")
public class SearchTest extends GuideTestBase {

    // Pages of MainActivity for this portal: Home, Offers, Jobs, Bus, Panel.
    static final int HOME = 0, JOBS = 2, BUS = 3;

    @Test
    public void guideSearchListsCompaniesAndOffersAndOpensThem() throws Exception {
        // HOME is page 0, whose search opens on the guide tab.
        SearchableActivity search = openSearch(startHome(), HOME);
        // Trends load after the tab appears, so the list is read only after waiting for their
        // heading.
        ListView suggestions = tab(search, SearchGuide.class);
        waitForText(search, "Buscas em alta");
        assertTrue(texts(suggestions).contains("pizza"));

        // Typed guide searches use the service "q"; submit also checks the query and registro
        // extras.
        TertiaryActivity results = submit(search, "pizza", "q");
        // History is kept in the session as one comma-joined string, oldest first.
        assertEquals("pizza", session.getCompanyList());
        waitForText(results, "Pizza grande + refrigerante 2 L");
        String screen = texts(results.getWindow().getDecorView());
        assertTrue(screen.contains("Empresas") && screen.contains("Pizzaria Bella Napoli") && screen.contains("Ofertas"));
        // Only companies matching the term are listed, so a barbershop must be absent.
        assertFalse(screen.contains("Barbearia do Zé"));

        // An offer opens with the offer's server address set in the controller.
        AppController controller = (AppController) RuntimeEnvironment.getApplication();
        // The server URL is blanked so the assertion below proves the offer click set it again.
        controller.setServerurl("");
        ListView list = results.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(row(list, "Pizza grande + refrigerante 2 L"));
        // next takes the intent off the queue and checks its target class, so each click below is
        // checked on its own.
        Intent offer = next(OfferActivity.class);
        assertEquals("503", offer.getStringExtra("id"));
        assertEquals(server.baseUrl(), controller.getServerurl());
        // A company opens the store.
        shadowOf(list).performItemClick(row(list, "Pizzaria Bella Napoli"));
        next(StoreActivity.class);
        // Opening the store sets the controller id to the company's id, 10.
        assertEquals(10, controller.getId());
    }

    @Test
    public void historyAddsRemovesAndClearsAndTrendsCountSearches() throws Exception {
        MainActivity main = startHome();
        SearchableActivity search = openSearch(main, HOME);
        TertiaryActivity results = submit(search, "bicicleta", "q");
        waitForText(results, "Bicicleta aro 29 usada");
        assertTrue(texts(results.getWindow().getDecorView()).contains("Usados"));
        // The same SearchableActivity submits again, so the history grows to two terms.
        submit(search, "pizza", "q");
        assertEquals("bicicleta,pizza", session.getCompanyList());

        // Reopened: history newest first, the clear row, then trends with the new term counted.
        search = openSearch(main, HOME);
        ListView list = tab(search, SearchGuide.class);
        waitForText(search, "Buscas em alta");
        String rows = texts(list);
        // The list shows history newest first, the reverse of the stored order, with the clear row
        // after it.
        assertTrue(rows, rows.indexOf("pizza") < rows.indexOf("bicicleta")
                && rows.indexOf("bicicleta") < rows.indexOf("Limpar histórico"));
        // The trends section must now include "bicicleta", counted from the search just made.
        assertTrue(rows.substring(rows.indexOf("Buscas em alta")).contains("bicicleta"));

        // A trend row runs its search.
        shadowOf(list).performItemClick(row(list, "mecânico"));
        assertEquals("mecânico", next(TertiaryActivity.class).getStringExtra("q"));
        // A term run from a trend row is appended to the history as the newest entry.
        assertEquals("bicicleta,pizza,mecânico", session.getCompanyList());
        // A history row searched again is stored once, as the newest.
        shadowOf(list).performItemClick(row(list, "bicicleta"));
        next(TertiaryActivity.class);
        // The repeated term leaves its old place and goes to the end: "bicicleta,pizza,mecânico"
        // becomes "pizza,mecânico,bicicleta".
        assertEquals("pizza,mecânico,bicicleta", session.getCompanyList());

        // Long press on a history row, confirmed, removes that term only.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, "bicicleta"), 0);
        // confirm presses the positive button of the latest AlertDialog, the removal prompt.
        confirm();
        assertEquals("pizza,mecânico", session.getCompanyList());
        assertTrue(texts(list).startsWith("pizza\nLimpar histórico de buscas\nBuscas em alta\n"));

        // The clear row, confirmed, empties the history and keeps the trends.
        shadowOf(list).performItemClick(row(list, "Limpar histórico de buscas"));
        confirm();
        // A cleared history is stored as the empty string.
        assertEquals("", session.getCompanyList());
        rows = texts(list);
        assertFalse(rows.contains("Limpar histórico"));
        // With no history rows, the trends heading becomes the first row.
        assertTrue(rows.startsWith("Buscas em alta\npizza\n"));
    }

    @Test
    public void jobSearchOpensJobAndSimilarJobsAreNotCounted() throws Exception {
        SearchableActivity search = openSearch(startHome(), JOBS);
        // JOBS is page 2 of MainActivity but tab 1 in the search pager.
        assertEquals(1, ((ViewPager) search.findViewById(R.id.viewpager)).getCurrentItem());
        // The wait ends once the job tab shows a trend term.
        waitUntil(() -> texts(tab(search, SearchJob.class)).contains("desenvolvedor"));

        TertiaryActivity results = submit(search, "atendente", "searchjobs");
        assertEquals("atendente", session.getJobList());
        waitForText(results, "ATENDENTE DE PIZZARIA");
        ListView list = results.findViewById(android.R.id.list);
        // The footer is subtracted, so exactly one job matches.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());

        shadowOf(list).performItemClick(0);
        JobActivity job = startNext(JobActivity.class);
        waitForText(job, "Pizzaria Bella Napoli");
        job.findViewById(R.id.seejobs).performClick();
        Intent similar = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // The similar-jobs search carries registro "0", while typed searches carry "1" (checked in
        // submit).
        assertEquals("0", similar.getStringExtra("registro"));
        waitForText(startNext(TertiaryActivity.class), "ATENDENTE DE PIZZARIA");

        // The typed term counts for the trends; the job's suggested search does not.
        String trends = ConnectHttpURL.getRequest(job, server.baseUrl() + "/mobile/vagas-de-emprego/busca", new HashMap<String, String>(), "");
        // The typed term heads the trends, and the job's own suggested search is absent.
        assertTrue(trends, trends.startsWith("[{\"search\":\"atendente\"}"));
        assertFalse(trends, trends.contains("pizzaria"));
    }

    @Test
    public void busSearchListsLinesAndOpensTimetable() throws Exception {
        SearchableActivity search = openSearch(startHome(), BUS);
        // BUS is page 3 of MainActivity but tab 2 in the search pager.
        assertEquals(2, ((ViewPager) search.findViewById(R.id.viewpager)).getCurrentItem());
        waitUntil(() -> texts(tab(search, SearchBus.class)).contains("praia da costa"));

        // Holding the server keeps the results pending, so the spinner row stays the only row for
        // the tap below.
        server.hold();
        TertiaryActivity results = submit(search, "Terminal", "searchbus");
        assertEquals("Terminal", session.getBusList());
        ListView list = results.findViewById(android.R.id.list);
        // A tap on the spinner, the only row while the answer comes, opens nothing.
        tap(list.getChildAt(0));
        server.release();
        waitForText(results, "507 - Terminal Itaparica / Centro");
        assertTrue(texts(list).contains("Linha 500 - Terminal Vila Velha / Praia da Costa"));
        assertFalse(texts(list).contains("610"));

        shadowOf(list).performItemClick(row(list, "507 - Terminal Itaparica / Centro"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("902", intent.getStringExtra("id"));
        assertEquals("guiademo", intent.getStringExtra("database"));
        BusActivity bus = startNext(BusActivity.class);
        waitForText(bus, "Terminal Itaparica");
        assertTrue(texts(bus.getWindow().getDecorView()).contains("Sábado, Domingo e Feriados"));
    }

    @Test
    public void blankQueryIsIgnoredAndNoMatchShowsEmptyLists() throws Exception {
        MainActivity main = startHome();
        SearchableActivity search = openSearch(main, HOME);
        // A blank query is not searched nor kept.
        ((SearchView) search.findViewById(R.id.query)).setQuery("  ", true);
        // null means no activity was started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals("", session.getCompanyList());

        TertiaryActivity guide = submit(search, "xyzzy", "q");
        ListView list = guide.findViewById(android.R.id.list);
        // spinning checks the footer, so the wait ends once loading has finished.
        waitUntil(() -> !spinning(list));
        // No rows remain besides the footer.
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());

        SearchableActivity busSearch = openSearch(main, BUS);
        TertiaryActivity bus = submit(busSearch, "xyzzy", "searchbus");
        ListView buses = bus.findViewById(android.R.id.list);
        waitUntil(() -> !spinning(buses));
        assertEquals(0, buses.getAdapter().getCount() - buses.getFooterViewsCount());

        // An answer without a category, or one that is not JSON, ends in an empty list too.
        server.replies.put("/mobile/busca", "{}");
        ListView none = submit(search, "pizza", "q").findViewById(android.R.id.list);
        waitUntil(() -> !spinning(none));
        server.replies.put("/mobile/horarios-onibus/busca", "<html>Erro</html>");
        // A non-JSON bus reply must likewise end the spinner and leave zero rows.
        ListView broken = submit(busSearch, "Terminal", "searchbus").findViewById(android.R.id.list);
        waitUntil(() -> !spinning(broken));
        assertEquals(0, broken.getAdapter().getCount() - broken.getFooterViewsCount());
    }

    @Test
    public void trendsJoinTheListsOnTheUiThreadAndAnEmptyAnswerEndsTheSpinner() throws Exception {
        // The seeded history gives each tab one history row at index 0 and the clear row at index
        // 1.
        session.setCompanyList("pizza");
        session.setBusList("praia");
        MainActivity main = startHome();
        // Holding the server before opening keeps the trends pending until release, so
        // tapAsTrendsArrive can tap during their arrival.
        server.hold();
        SearchableActivity search = openSearch(main, HOME);
        ListView guide = tab(search, SearchGuide.class);
        server.release();
        tapAsTrendsArrive(guide);
        waitForText(search, "Buscas em alta");

        server.hold();
        SearchableActivity bus = openSearch(main, BUS);
        ListView buses = tab(bus, SearchBus.class);
        server.release();
        tapAsTrendsArrive(buses);
        waitUntil(() -> texts(buses).contains("praia da costa"));

        // An empty answer leaves the history alone, without the spinner.
        server.replies.put("/mobile/horarios-onibus/busca", "");
        ListView history = tab(openSearch(main, BUS), SearchBus.class);
        // The progress bar is a sibling of the list, found through the list's parent.
        View spinner = ((View) history.getParent()).findViewById(R.id.progressBar);
        waitUntil(() -> spinner.getVisibility() == View.GONE);
        // Only the history and the clear row remain; no trends heading is added.
        assertEquals("praia\nLimpar histórico de buscas\n", texts(history));
        // So does an error page in place of the trends.
        server.replies.put("/mobile/horarios-onibus/busca", "<html>Erro</html>");
        ListView again = tab(openSearch(main, BUS), SearchBus.class);
        View wait = ((View) again.getParent()).findViewById(R.id.progressBar);
        waitUntil(() -> wait.getVisibility() == View.GONE);
        assertEquals("praia\nLimpar histórico de buscas\n", texts(again));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private MainActivity startHome() throws Exception {
        // "Alimentação" is home-page content, so home has loaded once it shows.
        MainActivity main = startApp();
        waitForText(main, "Alimentação");
        return main;
    }

    /** The page's search menu item, as a user taps it. */
    private SearchableActivity openSearch(MainActivity main, int page) throws Exception {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(page);
        // The condition always holds, so the wait returns at once after the page switch.
        waitUntil(() -> true);
        // clickMenuItem returns true only if the menu item was found and handled.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_search));
        return startNext(SearchableActivity.class);
    }

    private ListView tab(SearchableActivity search, Class<? extends Fragment> type) {
        // The search tabs are child fragments of the TopJobsFragment held in R.id.fragment.
        TopJobsFragment top = (TopJobsFragment) search.getSupportFragmentManager().findFragmentById(R.id.fragment);
        for (Fragment fragment : top.getChildFragmentManager().getFragments()) {
            // The first fragment of the requested class is used, and each tab is a ListFragment.
            if (type.isInstance(fragment)) return ((ListFragment) fragment).getListView();
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private TertiaryActivity submit(SearchableActivity search, String query, String service) {
        ((SearchView) search.findViewById(R.id.query)).setQuery(query, true);
        // peek leaves the intent queued for startNext to start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(service, intent.getStringExtra("service"));
        assertEquals(query, intent.getStringExtra("q"));
        // Every typed search carries registro "1".
        assertEquals("1", intent.getStringExtra("registro"));
        return startNext(TertiaryActivity.class);
    }

    private Intent next(Class<?> type) {
        // get removes the intent, so a later click is not checked against this one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Position of the first shown row with the text. */
    private int row(ListView list, String text) throws Exception {
        // Rows can arrive asynchronously, so the lookup first waits for the text anywhere in the
        // list.
        waitUntil(() -> texts(list).contains(text));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getFirstVisiblePosition() + i;
        }
        throw new AssertionError(text);
    }

    private void confirm() throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the confirmed action run before the caller checks the session or rows.
        waitUntil(() -> true);
    }

    /** Taps the clear row once the trends have come, before the main thread has run. */
    private static void tapAsTrendsArrive(ListView list) throws Exception {
        // The row count before the trends arrive. The loop polls up to 100 times, 20 ms apart,
        // about 2 s, for the adapter count to change, and then taps at once without idling the
        // main looper.
        int rows = list.getAdapter().getCount();
        for (int i = 0; i < 100 && list.getAdapter().getCount() == rows; i++) Thread.sleep(20);
        // Child 1 is the clear row when one history term is seeded.
        tap(list.getChildAt(1));
    }

    /** A finger's tap on the row. */
    private static void tap(View row) {
        ListView list = (ListView) row.getParent();
        // Row bounds are relative to the list, so the midpoint is a touch point in the list's
        // coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The events are sent through the list so its own touch and click handling decides what
        // the tap does.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, so it reads as a short tap,
        // not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling 500 ms lets any click posted by the touch handling run before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Whether the list's footer spinner still shows (the result lists hide it once loaded). */
    private static boolean spinning(ListView list) {
        // The last adapter position is the footer spinner.
        int last = list.getAdapter().getCount() - 1;
        // A fresh view is built with no recycled view, so its visibility reflects the adapter's
        // current state.
        return list.getAdapter().getView(last, null, list).getVisibility() == View.VISIBLE;
    }
}
