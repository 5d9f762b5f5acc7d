/*
 * Drives the app's job and CV screens end to end under Robolectric, against the server held in
 * `server` and the login kept in `session` by the base class. Each test starts an activity and
 * acts on real views: the bottom bar, toolbar menus, list rows, dialogs, spinners and file
 * pickers. It then checks toasts, screen texts, started intents and direct HTTP replies. The
 * private helpers share one pattern: do an action, then call waitUntil so queued work and
 * AsyncTask results are handled before the next assertion. next() consumes started intents one at
 * a time, so a test must read them in the order the app fires them.
 */
package br.com.teldevio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import br.com.teldevio.GuideTestBase;
import br.com.teldevio.R;
import br.com.teldevio.activity.JobActivity;
import br.com.teldevio.activity.MainActivity;
import br.com.teldevio.activity.SplashActivity;
import br.com.teldevio.activity.TertiaryActivity;
import br.com.teldevio.activity.fragment.Jobs;
import br.com.teldevio.panel.LoginActivity;
import br.com.teldevio.panel.PanelActivity;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.session.AppController;

/** Jobs and CVs, F1-F8 of JOBS.md, and the checks of the job and CV forms. */
@Config(qualifiers = "w400dp-h1400dp")
public class JobsTest extends GuideTestBase {

    /** F1: the Jobs tab lists and counts the city's jobs, filters, shares and takes the notification choice. */
    @Test
    public void jobsPageFiltersSharesAndTakesTheNotificationOptIn() throws Exception {
        MainActivity main = startApp();
        // jobsPage first waits for the unfiltered count, so the filter entry acts on a loaded
        // list; the menu id 1 is the submenu entry, found by findItem inside submenus.
        menu(jobsPage(main), 1); // filter submenu entry 1: "CLT"
        // The count line changes from three jobs to two, which shows the filter reached the reload
        // and not only the title.
        waitForText(main, "2 vagas em Vila Velha/ES");
        assertEquals("CLT", main.getSupportActionBar().getTitle());
        // A job outside the chosen hiring type must disappear from the whole window's text, not
        // just from a row.
        assertFalse(texts(main.getWindow().getDecorView()).contains("DESENVOLVEDOR ANDROID"));

        View page = fragment(main, Jobs.class).getView();
        menu(page, R.id.action_share);
        // The share item starts a plain ACTION_SEND whose text is the site's jobs path built on
        // the same base URL the app talks to.
        Intent share = next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(server.baseUrl() + "/vagas-de-emprego", share.getStringExtra(Intent.EXTRA_TEXT));

        // menu returns the item read before its action ran, so its icon can be checked after the
        // dialog is answered.
        MenuItem bell = menu(page, R.id.action_notifications);
        // The positive button opts in: the session flag becomes "yes", the Firebase topic is
        // subscribed, and the bell is drawn fully opaque at alpha 255.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("yes", session.getJobnotification());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("jobguiademo"));
        assertEquals(255, bell.getIcon().getAlpha());
        // The item is fetched again because the menu may be rebuilt after the first answer; the
        // negative button then reverses all three effects, dimming the bell to alpha 120.
        bell = menu(page, R.id.action_notifications);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("no", session.getJobnotification());
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("jobguiademo"));
        assertEquals(120, bell.getIcon().getAlpha());
    }

    /** F2: a job row opens JobActivity with its contacts, logo and similar jobs. */
    @Test
    public void jobDetailShowsContactsLogoAndSimilarJobs() throws Exception {
        MainActivity main = startApp();
        ListView list = jobsPage(main).findViewById(android.R.id.list);
        // Position 3 reaches the third job row in newest-first order, which puts one row before
        // the jobs.
        shadowOf(list).performItemClick(3); // newest first: 704, 702, 701
        JobActivity job = startNext(JobActivity.class);
        waitForText(job, "Pizzaria Bella Napoli");
        // The logo loads asynchronously, so the test waits for a drawable instead of asserting at
        // once.
        waitUntil(() -> ((ImageView) job.findViewById(R.id.imageView)).getDrawable() != null);
        assertTrue(texts(job.getWindow().getDecorView()).contains("Avenida Champagnat, 1250, das 14h às 17h"));
        // A job with no website hides that row completely (GONE), not just leaving it blank.
        assertEquals(View.GONE, job.findViewById(R.id.website).getVisibility());

        job.findViewById(R.id.email).performClick();
        // The email button starts a chooser, so the mailto intent is unwrapped from its
        // EXTRA_INTENT before its data is checked.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:vagas@bellanapoli.exemplo.com.br", mail.getDataString());
        job.findViewById(R.id.phone).performClick();
        // The phone button's intent carries a web link built from the digits of the number, not a
        // tel: Uri.
        assertEquals("https://wa.me/5527999112233", next().getDataString());
        job.findViewById(R.id.seejobs).performClick();
        TertiaryActivity similar = startNext(TertiaryActivity.class);
        // The similar-jobs button passes the job's position as the "q" search extra, and the
        // results page then lists it upper-cased.
        assertEquals("Atendente de pizzaria", similar.getIntent().getStringExtra("q"));
        waitForText(similar, "ATENDENTE DE PIZZARIA");
    }

    /** F3: My jobs' button opens the job form: terms page, logo, Home Office place, publish. */
    @Test
    public void postAJobWithLogoAfterReadingTheTerms() throws Exception {
        signIn("ana@exemplo.com.br", "senha123");
        PanelActivity mine = panelRow(startApp(), R.id.jobs);
        waitForText(mine, "2 vagas em Vila Velha/ES");
        mine.findViewById(R.id.fab).performClick();
        TertiaryActivity form = startNext(TertiaryActivity.class);

        // The terms text holds a ClickableSpan; calling the first span's onClick directly follows
        // the link without working out a tap position.
        TextView terms = form.findViewById(R.id.terms);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        TertiaryActivity termsPage = startNext(TertiaryActivity.class);
        WebView web = termsPage.findViewById(R.id.termos);
        // The terms page fills its WebView with loadDataWithBaseURL after a load, so the test
        // waits until Robolectric has recorded such a call.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Termos das Vagas"));

        // The logo button opens a picker that pick answers, and the button is hidden once an image
        // is attached.
        form.findViewById(R.id.loadImage).performClick();
        pick(form, "logo.png");
        assertEquals(View.GONE, form.findViewById(R.id.loadImage).getVisibility());
        set(form, R.id.position, "Pizzaiolo");
        set(form, R.id.name, "Pizzaria Bella Napoli");
        set(form, R.id.email, "vagas@bellanapoli.exemplo.com.br");
        // Spinner position 2 is Home Office, which fills the workplace field by itself, so no
        // neighbourhood needs typing.
        choose(form, R.id.model, 2); // Home Office
        assertEquals("Trabalho Remoto", text(form, R.id.neighborhood));
        assertEquals("Vaga publicada com sucesso", submit(form));
        // A successful publish finishes the form, and the panel list is started anew with the
        // count raised from two to three.
        assertTrue(form.isFinishing());

        mine = startNext(PanelActivity.class);
        waitForText(mine, "3 vagas em Vila Velha/ES");
        // Row 1 is the newest job, the one just published, so its edit form should come back with
        // the saved logo.
        shadowOf((ListView) mine.findViewById(android.R.id.list)).performItemClick(1);
        TertiaryActivity edit = startNext(TertiaryActivity.class);
        waitUntil(() -> edit.findViewById(R.id.imageView).getVisibility() == View.VISIBLE);
        assertEquals("Pizzaiolo", text(edit, R.id.position));
        assertEquals(View.GONE, edit.findViewById(R.id.loadImage).getVisibility()); // the logo came back
    }

    /** F3: copying a job prefills the form and posts the copy to the copied job's portal database. */
    @Test
    public void copyAJobIntoItsOwnPortal() throws Exception {
        signIn("ana@exemplo.com.br", "senha123");
        MainActivity main = startApp();
        // The job is inserted straight through the HTTP helper into the "serra" database, so that
        // portal holds exactly one job before the UI is used.
        post("/mobile/panel/job/insert", "database", "serra", "position", "Garçom", "name", "Bar do Porto",
                "neighborhood", "Centro", "phone", "(27) 99999-0000", "login", "1");
        // The portal that MyJobs' portal switch would select (its portal list is never filled).
        AppController controller = (AppController) RuntimeEnvironment.getApplication();
        // Both the database key and the label are set on the application object, since the panel
        // lists and copies jobs from whatever these hold.
        controller.setJobdatabase("serra");
        controller.setJoblocal("Serra/ES");
        PanelActivity mine = panelRow(main, R.id.jobs);
        waitForText(mine, "1 vagas em Serra/ES");
        shadowOf((ListView) mine.findViewById(android.R.id.list)).performItemClick(1);
        TertiaryActivity edit = startNext(TertiaryActivity.class);
        waitUntil(() -> "Bar do Porto".equals(text(edit, R.id.name)));
        // The copy action opens a second form prefilled from the loaded job, and publishing it
        // goes to the same database, so the count goes from one to two.
        menu(edit.getWindow().getDecorView(), R.id.action_copy);

        TertiaryActivity copy = startNext(TertiaryActivity.class);
        waitUntil(() -> "Bar do Porto".equals(text(copy, R.id.name)));
        assertEquals("(27) 99999-0000", text(copy, R.id.phone));
        set(copy, R.id.position, "Cozinheiro");
        assertEquals("Vaga publicada com sucesso", submit(copy));
        waitForText(startNext(PanelActivity.class), "2 vagas em Serra/ES");
    }

    /** F4: My jobs: edit (with its description check), share, delete; another user's job is not deleted. */
    @Test
    public void myJobsEditShareAndDelete() throws Exception {
        signIn("ana@exemplo.com.br", "senha123");
        PanelActivity mine = panelRow(startApp(), R.id.jobs);
        // The unpublished job's label marks the list as loaded; rows are counted from 1 past the
        // first row, so that job is row 1 and job 701 is row 2.
        waitForText(mine, "Vaga não publicada"); // 703, row 1
        shadowOf((ListView) mine.findViewById(android.R.id.list)).performItemClick(2);
        TertiaryActivity edit = startNext(TertiaryActivity.class);
        waitUntil(() -> "Atendente de pizzaria".equals(text(edit, R.id.position)));

        menu(edit.getWindow().getDecorView(), R.id.action_share);
        // Sharing an existing job sends its own page path: id, then the position in slug form.
        assertEquals(server.baseUrl() + "/vagas-de-emprego/701-atendente-de-pizzaria", next().getStringExtra(Intent.EXTRA_TEXT));
        set(edit, R.id.description, "");
        // Clearing the description trips its required-field check before anything is sent.
        assertEquals("Informe a descrição", submit(edit));
        set(edit, R.id.description, "Atendimento no salão.");
        set(edit, R.id.position, "Atendente de salão");
        assertEquals("Vaga atualizada com sucesso", submit(edit));
        mine = startNext(PanelActivity.class);
        waitForText(mine, "ATENDENTE DE SALÃO");

        ListView list = mine.findViewById(android.R.id.list);
        // The long-click listener is called directly with row 1, position 1 and id 1, which opens
        // the delete confirmation that answer then accepts.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Vaga apagada com sucesso".equals(ShadowToast.getTextOfLatestToast()));
        // The panel restarts after a delete, and the count line drops to one job.
        waitForText(startNext(PanelActivity.class), "1 vagas em Vila Velha/ES");

        signIn("bruno@exemplo.com.br", "bruno2024");
        // A second user posting a delete for the first user's job gets success false and a refusal
        // message, and the job stays readable through the public detail endpoint.
        JSONObject refused = new JSONObject(post("/mobile/panel/job/delete", "id", "701", "database", "vilavelha", "login", "2"));
        assertFalse(refused.getBoolean("success"));
        assertEquals("Você só pode apagar as suas próprias vagas", refused.getString("dialog"));
        assertTrue(get("/mobile/job?id=701").contains("Atendente de salão"));
    }

    /** F5, F6: the Panel's CV row: register a CV with a PDF, open it from the list, view the PDF, edit. */
    @Test
    public void registerACvWithPdfThenViewAndEditIt() throws Exception {
        signIn("bruno@exemplo.com.br", "bruno2024");
        MainActivity main = startApp();
        PanelActivity mine = panelRow(main, R.id.cv);
        waitForText(mine, "Motorista");
        mine.findViewById(R.id.fab).performClick();
        TertiaryActivity add = startNext(TertiaryActivity.class);
        // The new CV form starts with the signed-in user's name already filled.
        assertEquals("Bruno Lima", text(add, R.id.name));
        set(add, R.id.position1, "Eletricista");
        set(add, R.id.date, "01021990");
        set(add, R.id.neighborhood, "Centro");
        add.findViewById(R.id.file).performClick();
        // pick returns the exact bytes it handed to the app, so the stored file can be compared
        // byte for byte later.
        byte[] pdf = pick(add, "cv.pdf");
        assertEquals("Currículo anexado", text(add, R.id.file));
        assertEquals("Currículo cadastrado com sucesso", submit(add));
        assertTrue(add.isFinishing());

        PanelActivity list = panelRow(main, R.id.cv);
        waitForText(list, "Eletricista");
        shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(1);
        // The CV panel shows the form in place after a row click; the formatted date shows the
        // record was loaded.
        waitUntil(() -> "01/02/1990".equals(text(list, R.id.date)));
        list.findViewById(R.id.cv).performClick();
        String url = next().getDataString();
        // The stored PDF's address must be under the server's CV files path and end in a numeric
        // name with .pdf.
        assertTrue(url, url.matches(Pattern.quote(server.baseUrl()) + "/files/curriculo/\\d+\\.pdf"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(Arrays.equals(pdf, in.readAllBytes()));
        }
        set(list, R.id.neighborhood, "Vila Nova");
        assertEquals("Currículo atualizado com sucesso", submit(list));
        waitForText(list, "Vila Nova");
    }

    /** F1: an empty reply hides the spinner; a load left running while the app is away fills the list on return. */
    @Test
    public void jobsPageAfterAnEmptyReplyAndAfterLeavingWhileItLoads() throws Exception {
        // An empty body for the jobs list must still end the loading state: the spinner is hidden
        // rather than left spinning.
        server.replies.put("/mobile/vagas-de-emprego", "");
        MainActivity main = startApp();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(2);
        settle();
        View page = fragment(main, Jobs.class).getView();
        assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());

        // Clearing the canned replies lets the server answer normally for the rest of the test.
        server.replies.clear();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash screen starts the main activity asynchronously, so the test waits until an
        // intent has been queued.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The callback selects the Jobs tab while the load is running, and the list must still
        // fill in once the activity is back in front.
        MainActivity app = leaveWhileLoading(MainActivity.class,
                m -> ((BottomNavigationView) m.findViewById(R.id.navigation)).setSelectedItemId(2));
        waitForText(app, "3 vagas em Vila Velha/ES");
    }

    /** F2: a website stored without "http://" still opens in the browser. */
    @Test
    public void jobWebsiteWithoutSchemeOpensAsALink() throws Exception {
        signIn("ana@exemplo.com.br", "senha123");
        post("/mobile/panel/job/insert", "position", "Garçom", "name", "Bar do Porto", "neighborhood", "Centro",
                "website", "www.bardoporto.exemplo.com.br", "login", "1");
        // The job just inserted is taken to be the first entry of the public list, and its id
        // opens the detail screen directly.
        String id = new JSONObject(get("/mobile/vagas-de-emprego")).getJSONArray("list").getJSONObject(0).getString("id");
        JobActivity job = Robolectric.buildActivity(JobActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobActivity.class).putExtra("id", id)).setup().get();
        waitUntil(() -> job.findViewById(R.id.website).getVisibility() == View.VISIBLE);
        job.findViewById(R.id.website).performClick();
        assertEquals("http://www.bardoporto.exemplo.com.br", next().getDataString());
    }

    /** F3: copying a job whose load comes back empty leaves the form empty instead of failing. */
    @Test
    public void copyingAJobWhoseLoadIsEmptyLeavesTheFormEmpty() throws Exception {
        signIn("ana@exemplo.com.br", "senha123");
        // The job form loads an existing job through the update endpoint; an empty body there must
        // leave the fields blank instead of crashing.
        server.replies.put("/mobile/panel/job/update", "");
        TertiaryActivity copy = open("job", "id", "701", "database", "vilavelha");
        settle();
        assertEquals("", text(copy, R.id.position));
    }

    /** F4: deleting a job already gone from the site shows the server's refusal and keeps the list. */
    @Test
    public void deletingAJobAlreadyGoneShowsTheRefusal() throws Exception {
        signIn("ana@exemplo.com.br", "senha123");
        PanelActivity mine = panelRow(startApp(), R.id.jobs);
        waitForText(mine, "ATENDENTE DE PIZZARIA");
        // Job 701 is deleted through the HTTP helper while its row is still on screen, so the UI
        // delete that follows targets a job that no longer exists.
        post("/mobile/panel/job/delete", "id", "701", "database", "vilavelha", "login", "1");
        ListView list = mine.findViewById(android.R.id.list);
        // Row 2 at position 2 is the removed job; the server's refusal is shown as a toast and the
        // panel stays open.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Você só pode apagar as suas próprias vagas", ShadowToast.getTextOfLatestToast());
        assertFalse(mine.isFinishing());
    }

    /** Job search results: the spinner row opens nothing, and a search left running while away shows on return. */
    @Test
    public void searchResultsWhileLoadingAndAfterLeaving() throws Exception {
        TertiaryActivity search = leaveWhileLoading(TertiaryActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TertiaryActivity.class).putExtra("service", "searchjobs").putExtra("q", "pizzaria").putExtra("registro", "0"), s -> {
            ListView list = s.findViewById(android.R.id.list);
            View spinner = list.getChildAt(0);
            // A down then an up event at the horizontal centre of the first child, one pixel below
            // its top, form a tap on the loading-spinner row.
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, spinner.getWidth() / 2f, spinner.getTop() + 1f, 0));
            }
            // One second of looper time lets any delayed click handling run, and next() must still
            // be null because the spinner row opens nothing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(null, next());
        });
        waitForText(search, "ATENDENTE DE PIZZARIA");
    }

    /** F5, F6: My CVs left while loading shows its list on return; saving a CV whose load failed sends nothing. */
    @Test
    public void myCvsAfterLeavingWhileLoadingAndSavingAnUnloadedCv() throws Exception {
        signIn("bruno@exemplo.com.br", "bruno2024");
        PanelActivity mine = leaveWhileLoading(PanelActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PanelActivity.class).putExtra("service", "cv"), p -> { });
        waitForText(mine, "Motorista");
        // The loading dialog shown during the fetch must be dismissed once the list arrives after
        // returning.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The CV's own load then returns an empty body, so the form stays empty and every field is
        // typed in by hand.
        server.replies.put("/mobile/panel/cv/update", "");
        shadowOf((ListView) mine.findViewById(android.R.id.list)).performItemClick(0);
        settle();
        String[] values = {"Bruno Lima", "Mecânico", "12031990", "bruno@exemplo.com.br", "27997654321", "Itapuã"};
        int[] ids = {R.id.name, R.id.position1, R.id.date, R.id.email, R.id.phone, R.id.neighborhood};
        // Every field is filled with a valid value so the checks all pass and the save reaches the
        // network, whose failure gives the connection-error toast.
        for (int i = 0; i < ids.length; i++) set(mine, ids[i], values[i]);
        assertEquals("Erro de conexão. Tente novamente.", submit(mine));
    }

    /** F7: the Jobs menu opens the registered professionals; their "post a job" button asks for login first. */
    @Test
    public void registeredProfessionals() throws Exception {
        MainActivity main = startApp();
        menu(jobsPage(main), R.id.action_cv);
        JobActivity pros = startNext(JobActivity.class);
        waitForText(pros, "Profissionais Cadastrados");
        String screen = texts(pros.getWindow().getDecorView());
        // Each professional shows as a position line followed by a neighbourhood line, in list
        // order.
        assertTrue(screen, screen.contains("Mecânico\nItapuã\nDesenvolvedora\nGlória"));
        ListView list = pros.findViewById(android.R.id.list);
        list.getChildAt(0).findViewById(R.id.job).performClick();
        // Without a login the post-a-job button goes to LoginActivity, carrying service "job" so
        // the job form can follow.
        assertService(next(), LoginActivity.class, "job");
        // Setting a login id in the session is enough for the same button to open the job form
        // directly.
        session.setLogin(1L);
        list.getChildAt(0).findViewById(R.id.job).performClick();
        assertService(next(), TertiaryActivity.class, "job");
    }

    /** F8: the drawer's "Anuncie aqui" opens Advertise here: site link, and a job post after login. */
    @Test
    public void advertiseHere() throws Exception {
        MainActivity main = startApp();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.action_advertising, 0);
        TertiaryActivity ads = startNext(TertiaryActivity.class);
        ads.findViewById(R.id.company).performClick();
        // The company button opens the site's advertise page on the same base URL.
        assertEquals(server.baseUrl() + "/anuncie-aqui", next().getDataString());
        ads.findViewById(R.id.job).performClick();
        assertService(next(), LoginActivity.class, "job");
        signIn("ana@exemplo.com.br", "senha123");
        ads.findViewById(R.id.job).performClick();
        // After signing in, the same job button swaps the page to the job form, whose title
        // appears in place.
        waitForText(ads, "Publicar vaga");
    }

    /** The job form's rules: required fields, email and phone shapes, some contact, Home Office place. */
    @Test
    public void jobFormChecks() throws Exception {
        signIn("ana@exemplo.com.br", "senha123");
        TertiaryActivity form = open("job");
        // Each step holds the field filled just before the submit, used as the assertion message,
        // and the toast expected next; the first step fills nothing.
        String[][] steps = {{"", "Informe o cargo ou função"}, {"position", "Informe o nome da empresa"},
                {"name", "Informe o local de trabalho"}, {"neighborhood", "Informe algum contato"}};
        // Id 0 is the no-field marker: with every field empty the first error asks for the
        // position, then each filled field moves the error on to the next one.
        int[] ids = {0, R.id.position, R.id.name, R.id.neighborhood};
        for (int i = 0; i < steps.length; i++) {
            // Any non-empty text passes the required checks, so "x" is enough; the last step shows
            // that at least one contact is demanded.
            if (ids[i] != 0) set(form, ids[i], "x");
            assertEquals(steps[i][0], steps[i][1], submit(form));
        }
        set(form, R.id.email, "ana@");
        // An email with no domain is rejected by its shape check, and it is cleared before phone
        // is tried so only one contact is in play.
        assertEquals("E-mail inválido", submit(form));
        set(form, R.id.email, "");
        set(form, R.id.phone, "2799");
        // A phone with only four digits fails the (99) 99999-9999 shape check.
        assertEquals("Informe o telefone no formato (99) 99999-9999", submit(form));

        choose(form, R.id.hiring, 1); // Estágio
        choose(form, R.id.model, 2); // Home Office
        // With Home Office chosen, the workplace text follows the hiring type: internship gives
        // "Remoto", and going back to CLT gives "Trabalho Remoto".
        assertEquals("Remoto", text(form, R.id.neighborhood));
        choose(form, R.id.hiring, 0); // CLT
        assertEquals("Trabalho Remoto", text(form, R.id.neighborhood));
    }

    /** The CV form's rules, in form order; the neighbourhood message is the address one the code uses. */
    @Test
    public void cvFormChecks() throws Exception {
        signIn("bruno@exemplo.com.br", "bruno2024");
        TertiaryActivity form = open("cv");
        set(form, R.id.name, "");
        // The expected messages follow the form's order: name, position, birth date, email shape,
        // phone shape, then the address message used for the neighbourhood.
        String[][] steps = {{"", "Informe o nome"}, {"name", "Informe o cargo ou função"},
                {"position1", "Informe a data de nascimento"}, {"date", "E-mail inválido"},
                {"email", "Informe o telefone no formato (027) 99999-9999"}, {"phone", "Informe o endereço"}};
        String[] values = {"", "Bruno Lima", "Mecânico", "12031990", "bruno@exemplo.com.br", "27997654321"};
        int[] ids = {0, R.id.name, R.id.position1, R.id.date, R.id.email, R.id.phone};
        set(form, R.id.email, "bruno@");
        set(form, R.id.phone, "2799");
        for (int i = 0; i < steps.length; i++) {
            if (ids[i] != 0) set(form, ids[i], values[i]);
            assertEquals(steps[i][0], steps[i][1], submit(form));
        }
        set(form, R.id.email, "");
        assertEquals("Informe o email", submit(form));
        set(form, R.id.email, "bruno@exemplo.com.br");
        set(form, R.id.phone, "");
        assertEquals("Informe o telefone", submit(form));
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** The Jobs tab through the bottom bar, once its list has loaded. */
    private View jobsPage(MainActivity main) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(2);
        // Three jobs in total means the list has loaded; the unpublished job must not be among
        // them.
        waitForText(main, "3 vagas em Vila Velha/ES");
        assertFalse(texts(main.getWindow().getDecorView()).contains("ESTÁGIO EM ADMINISTRAÇÃO")); // not published
        return fragment(main, Jobs.class).getView();
    }

    /** A row of the Panel tab (the last page), which opens PanelActivity. */
    private PanelActivity panelRow(MainActivity main, int row) throws Exception {
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        navigation.setSelectedItemId(navigation.getMenu().size() - 1);
        // The greeting with the session's login name shows the Panel page has loaded for the
        // signed-in user before the row is clicked.
        waitForText(main, "Olá, " + session.getLoginname());
        main.findViewById(row).performClick();
        return startNext(PanelActivity.class);
    }

    /**
     * Builds the TertiaryActivity intent with "service" plus key/value extras; an odd count of
     * extras throws ArrayIndexOutOfBoundsException on the last key.
     */
    private TertiaryActivity open(String service, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TertiaryActivity.class).putExtra("service", service);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(TertiaryActivity.class, intent).setup().get();
    }

    /** Waits until the AsyncTasks started so far have run and their results were handled. */
    private void settle() throws Exception {
        // AsyncTask.SERIAL_EXECUTOR runs tasks in submission order, so this marker runs only after
        // the background work of every task queued before it.
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil(done::get);
        // onPostExecute is posted to the main thread, so one more pass lets the finished tasks'
        // results reach the views.
        waitUntil(() -> true);
    }

    /**
     * Returns the first top-level fragment of the given type in the activity's support fragment
     * manager, or fails the test with an AssertionError naming the type.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Performs a toolbar menu item (submenu entries too) found under the view. */
    private MenuItem menu(View root, int id) throws Exception {
        // The toolbar menu may be inflated after the page appears, so this waits until the item
        // exists; findItem also searches submenus.
        waitUntil(() -> ((Toolbar) root.findViewById(R.id.toolbar)).getMenu().findItem(id) != null);
        Menu menu = ((Toolbar) root.findViewById(R.id.toolbar)).getMenu();
        MenuItem item = menu.findItem(id);
        // The item is read before the action runs, because the action may rebuild the menu.
        menu.performIdentifierAction(id, 0);
        waitUntil(() -> true);
        return item;
    }

    /** Taps the form's send button and returns the toast it leads to. */
    private String submit(Activity form) throws Exception {
        // The toast history is cleared first, so an earlier toast cannot satisfy the wait; the
        // newest toast is returned.
        ShadowToast.reset();
        form.findViewById(R.id.button).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    private void answer(int button) throws Exception {
        // Uses the most recent alert dialog; button is one of the DialogInterface BUTTON_
        // constants.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        waitUntil(() -> true);
    }

    /** Answers the picker the activity just started with a file of that name, and returns its bytes. */
    private byte[] pick(Activity activity, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Any name not ending in .png gets a small PDF header as content; a .png name fetches real
        // image bytes from the server's job files path, so image decoding works.
        byte[] bytes = "%PDF-1.4 test".getBytes("UTF-8");
        if (name.endsWith(".png")) {
            try (InputStream in = new URL(server.baseUrl() + "/files/vagas/" + name).openStream()) {
                bytes = in.readAllBytes(); // the stand-in's placeholder: a real PNG
            }
        }
        Files.write(file.toPath(), bytes);
        // The picker intent must already have been started, so next() returns it; the answer is
        // RESULT_OK with a file Uri pointing into the cache directory.
        Intent request = next();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitUntil(() -> true);
        return bytes;
    }

    /**
     * Sets the spinner position, then lets the selection listener run before returning.
     */
    private void choose(Activity activity, int id, int position) throws Exception {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        waitUntil(() -> true);
    }

    /**
     * Replaces the EditText's whole content; the id must refer to an EditText or the cast fails.
     */
    private static void set(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Returns null when the activity has no view with that id, which lets waitUntil conditions
     * compare with equals without a NullPointerException.
     */
    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next one and
     * null when none are left.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Checks both the target class name and the "service" extra, since several screens share
     * TertiaryActivity and are told apart only by that extra.
     */
    private static void assertService(Intent intent, Class<?> type, String service) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(service, intent.getStringExtra("service"));
    }

    /**
     * Sends the key/value pairs as a POST with the session's current authentication token, so the
     * request acts as whoever last signed in.
     */
    private String post(String path, String... kv) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        return ConnectHttpURL.postRequest(RuntimeEnvironment.getApplication(), server.baseUrl() + path, params, session.getAuthenticationtoken());
    }

    /**
     * Sends a GET with no parameters and an empty token, as a visitor who is not signed in.
     */
    private String get(String path) {
        return ConnectHttpURL.getRequest(RuntimeEnvironment.getApplication(), server.baseUrl() + path, new HashMap<String, String>(), "");
    }
}
