/*
 * Robolectric tests of the bus section: each test reaches the bus page of MainActivity (ViewPager
 * page 3), clicks a line row, checks the extras of the queued Intent, then starts BusActivity and
 * reads its text, its WebView and its view visibility. The favourite test keeps opening a
 * timetable until a real AlertDialog appears, accepts it, and reloads the page to check the saved
 * line. The third test leaves screens while they load and checks that they still fill in, and that
 * an error reply ends the loading dialog. busPage, lists and row find the bus list and turn a
 * row's text into the adapter position that performItemClick needs.
 */
package br.com.teldevio.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import br.com.teldevio.GuideTestBase;
import br.com.teldevio.R;
import br.com.teldevio.activity.BusActivity;
import br.com.teldevio.activity.MainActivity;
import br.com.teldevio.activity.SplashActivity;

/** Bus timetables (jobs G1-G2): the bus page, a line's timetable and the favourite prompt. */
@Config(qualifiers = "w400dp-h1400dp")
public class BusTimetableTest extends GuideTestBase {

    @Test
    public void busPageOpensTimetableWithBothDirections() throws Exception {
        // busPage returns the ListView on page 3 whose text holds the "Cidades (3)" header.
        ListView lines = busPage(startApp());
        String rows = texts(lines);
        // The joined row text must begin with the header and then the first line, so no section
        // sits above the header yet.
        assertTrue(rows, rows.startsWith("Cidades (3)\nLinha 500"));
        assertTrue(rows.contains("507 - Terminal Itaparica / Centro") && !rows.contains("Ceturb"));

        shadowOf(lines).performItemClick(row(lines, "Linha 610"));
        // peek leaves the intent queued for startNext, which starts the activity it names.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("903", intent.getStringExtra("id"));
        assertEquals("guiademo", intent.getStringExtra("database"));
        assertEquals("Linha 610 - Glória / Shopping", intent.getStringExtra("name"));
        BusActivity bus = startNext(BusActivity.class);
        // The Sunday note is the last text loaded, so waiting for it means the whole timetable has
        // arrived.
        waitForText(bus, "Não circula aos domingos.");
        String screen = texts(bus.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Linha 610 - Glória / Shopping\n") && screen.contains("Glória\nSegunda a Sábado\n")
                && screen.contains("Shopping\nSegunda a Sábado\n"));
        WebView times = bus.findViewById(R.id.b1time);
        // The times reach the WebView as HTML through loadDataWithBaseURL, so the shadow's last
        // loaded data is checked instead of view text.
        assertTrue(shadowOf(times).getLastLoadDataWithBaseURL().data.contains("08:00 - 10:00"));
        // Days without data are hidden with their times.
        assertEquals(View.GONE, bus.findViewById(R.id.a2time).getVisibility());
    }

    @Test
    public void favouritePromptStoresTheLineWhichTheBusPageLists() throws Exception {
        ListView lines = busPage(startApp());
        assertFalse(texts(lines).contains("Favoritos"));

        // The prompt comes on about one opening in ten, a second after the timetable shows.
        AlertDialog prompt = null;
        // The loop runs at most 300 times and stops at the first prompt; with a one-in-ten chance,
        // a miss on every try has a probability of 0.9^300, which is about 2e-14.
        for (int i = 0; i < 300 && prompt == null; i++) {
            shadowOf(lines).performItemClick(row(lines, "Linha 500"));
            // get rather than peek takes each intent off the queue, so every pass starts from the
            // intent of its own click.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ActivityController<BusActivity> bus = Robolectric.buildActivity(BusActivity.class, intent).setup();
            waitForText(bus.get(), "Terminal Vila Velha");
            // Idling 1100 ms moves the main looper past the one-second delay before the prompt.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so the loading dialog has to be ruled out;
            // otherwise the activity is torn down before the next try.
            if (latest != null && !(latest instanceof ProgressDialog) && latest.isShowing()) prompt = latest;
            else bus.pause().stop().destroy();
        }
        // If no prompt came in 300 tries, prompt is still null here and the test fails with a
        // NullPointerException.
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("Adicione este horário aos favoritos"));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The session keeps the answer under key "901", the key this test checks for the line it
        // clicked.
        assertEquals("yes", session.getBus("901"));

        // The bus page, loaded again, lists the line under Favoritos before all lines.
        String rows = texts(busPage(startApp()));
        assertTrue(rows, rows.startsWith("Favoritos\nLinha 500 - Terminal Vila Velha / Praia da Costa\nCidades (3)\nLinha 500"));
    }

    @Test
    public void busPageAndTimetableLeftWhileLoadingShowOnReturn() throws Exception {
        // SplashActivity queues the start of MainActivity; waitUntil polls until that intent
        // exists.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The callback switches to the bus page while MainActivity is still loading, and busPage
        // then expects the list to be filled.
        ListView lines = busPage(leaveWhileLoading(MainActivity.class, main -> {
            ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
            shadowOf(Looper.getMainLooper()).idle();
        }));
        shadowOf(lines).performItemClick(row(lines, "Linha 610"));
        // The empty callback leaves BusActivity during loading with no other action; the timetable
        // must still appear on return.
        waitForText(leaveWhileLoading(BusActivity.class, bus -> { }), "Não circula aos domingos.");
        // The loading dialog must also be dismissed, not left showing over the timetable.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // An error page in place of the timetable ends the wait and shows no timetable.
        server.replies.put("/mobile/horario-onibus", "<html>Erro</html>");
        shadowOf(lines).performItemClick(row(lines, "Linha 610"));
        BusActivity broken = startNext(BusActivity.class);
        // No timetable text will come, so the test waits on the dialog closing instead.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(texts(broken.getWindow().getDecorView()).contains("Não circula aos domingos."));
    }

    /**
     * Page 3 is the bus page. If several lists match, the last one found is kept; if none matches,
     * the result is null.
     */
    private ListView busPage(MainActivity main) throws Exception {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        waitForText(main, "Cidades (3)");
        ListView list = null;
        for (ListView candidate : lists(main.getWindow().getDecorView(), new ArrayList<ListView>())) {
            if (texts(candidate).contains("Cidades (3)")) list = candidate;
        }
        return list;
    }

    /**
     * Depth-first walk that collects every ListView under the view into out and returns the same
     * list, so callers can pass a fresh one.
     */
    private static List<ListView> lists(View view, List<ListView> out) {
        if (view instanceof ListView) out.add((ListView) view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) lists(group.getChildAt(i), out);
        }
        return out;
    }

    /**
     * Only laid-out children are searched. A child index becomes an adapter position by adding the
     * first visible position: child 2 with first visible position 4 gives 6. An AssertionError
     * names the text when no row matches.
     */
    private int row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getFirstVisiblePosition() + i;
        }
        throw new AssertionError(text);
    }
}
