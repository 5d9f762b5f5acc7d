/*
 * Robolectric tests drive the app's screens against the test server kept by the base class:
 * sign-in, registration and password reset on LoginActivity, then the panel page of MainActivity
 * and the PanelActivity screens its rows open. Each test acts through views (filling fields,
 * clicking, selecting menu items). It then reads the outcome from toasts, from the
 * started-activity queue on the application shadow, from the session, and from direct
 * ConnectHttpURL calls to the server. startMain stores its ActivityController in the field main,
 * so later steps can pause, resume or send new intents to that same page. openPanel chains signIn,
 * startMain and showPanel, and it must run before openRow or panelView can find the panel's rows.
 */
package br.com.teldevio.panel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;

import br.com.teldevio.GuideTestBase;
import br.com.teldevio.R;
import br.com.teldevio.activity.MainActivity;
import br.com.teldevio.activity.SplashActivity;
import br.com.teldevio.activity.TertiaryActivity;
import br.com.teldevio.activity.store.DeliveryActivity;
import br.com.teldevio.activity.store.StoreActivity;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.session.AppController;

/** D1 sign in and its routes, D2 register, D3 forgotten password, then the panel page (D4) and its screens (D5-D9). */
@Config(qualifiers = "w400dp-h1400dp")
public class PanelTest extends GuideTestBase {

    /**
     * Builds every intent and owns the started-activity queue that the tests read; cast to
     * AppController, it also exposes the store and the photo flag.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the MainActivity most recently started by startMain, so a test that calls startMain
     * twice drives only the second page through it.
     */
    private ActivityController<MainActivity> main;

    /** D1: the drawer's jobs item opens Login ("job"); form checks, a refused login, then the route. */
    @Test
    public void signInFromTheAppChecksTheFormAndFollowsItsService() throws Exception {
        LoginActivity login = openLogin();
        // The email is checked before the password, so an empty email is reported even though a
        // valid password is given.
        assertEquals("Por favor, informe o email", submitLogin(login, "", "senha123"));
        // A password made of a single space counts as missing.
        assertEquals("Por favor, informe a senha", submitLogin(login, "ana@exemplo.com.br", " "));
        // Well-formed but wrong credentials reach the server and come back as its refusal.
        assertEquals("Email ou senha incorretos", submitLogin(login, "ana@exemplo.com.br", "errada"));
        // None of the three refused attempts may leave a signed-in session; a login id of 0 means
        // signed out.
        assertEquals(0, session.getLogin());

        // openLogin started Login with service "job", which sign-in routes to TertiaryActivity.
        Intent next = signInVia(login);
        assertEquals(TertiaryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The account signed in here has id 1, and its display name is copied into the session.
        assertEquals(1, session.getLogin());
        assertEquals("Ana Souza", session.getLoginname());
    }

    /** D1: each service a starter passes leads where Login's code sends it. */
    @Test
    public void eachServiceRouteAfterSignIn() throws Exception {
        startApp();
        // Each pair is a service extra and the simple class name sign-in should start; null means
        // Login only finishes and starts nothing.
        String[][] routes = {{"cv", "TertiaryActivity"}, {"redesocial", "TertiaryActivity"},
                {"review", "TertiaryActivity"}, {"chat", "PanelActivity"}, {"chats", "MainActivity"},
                {"panel", "MainActivity"}, {"home", null}, {"commentary", null}};
        for (String[] route : routes) {
            // Every route gets id 3, but only the chat route is checked for forwarding it.
            Intent start = new Intent(app, LoginActivity.class).putExtra("service", route[0]).putExtra("id", "3");
            // setup runs create, start and resume, so the form views exist before signInVia fills
            // them.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
            Intent next = signInVia(login);
            if (route[1] == null) {
                // signInVia returns null here because Login finished without queueing an activity.
                assertNull(route[0], next);
            } else {
                assertTrue(route[0], next.getComponent().getClassName().endsWith("." + route[1]));
            }
            // "review" keeps the login screen beneath; every other route closes it.
            assertEquals(route[0], !route[0].equals("review"), login.isFinishing());
            // Concatenating both extras into "chat3" checks in one assertion that service and id
            // are passed on unchanged.
            if (route[0].equals("chat")) {
                assertEquals("chat3", next.getStringExtra("service") + next.getStringExtra("id"));
            } else if (route[0].equals("chats")) {
                // MainActivity handles the chats route by starting PanelActivity on creation, so
                // building it from the intent must queue that screen.
                Robolectric.buildActivity(MainActivity.class, next).setup();
                Intent chats = shadowOf(app).getNextStartedActivity();
                assertEquals(PanelActivity.class.getName(), chats.getComponent().getClassName());
                assertEquals("chats", chats.getStringExtra("service"));
            } else if (route[0].equals("panel")) {
                // For the panel route MainActivity must open its pager on the last page: with five
                // pages, item 4.
                ViewPager pager = Robolectric.buildActivity(MainActivity.class, next).setup().get().findViewById(R.id.viewpager);
                assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
            } else if (next != null) {
                assertEquals(route[0], next.getStringExtra("service"));
            }
            // Signs out after each route so the next iteration's sign-in starts from login id 0
            // again.
            session.setLogin(0L);
        }
        // Opened directly, without a service, sign-in leads to the panel page.
        LoginActivity plain = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        // With no service extra, Login passes "panel" on to the activity it starts.
        assertEquals("panel", signInVia(plain).getStringExtra("service"));
    }

    /** D2: register with a photo (stored for the new id), form checks, the same email refused. */
    @Test
    public void registerWithPhotoAndRefuseTheSameEmail() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = openLogin();
        login.findViewById(R.id.btnLinkToRegisterScreen).performClick();
        // The register form replaces the login form inside the same activity; the register button
        // appearing marks the switch.
        waitUntil(() -> login.findViewById(R.id.btnRegister) != null);

        // Each call refills all four fields, so only the field under test is invalid in each case.
        assertEquals("Por favor, informe seu nome", submitRegister(login, "", "davi@exemplo.com.br", "davi55", "27988887777"));
        // A seven-digit phone fails the (99) 99999-9999 pattern.
        assertEquals("Informe o telefone no formato (99) 99999-9999", submitRegister(login, "Davi Rocha", "davi@exemplo.com.br", "davi55", "2798888"));
        // The duplicate-email check ignores letter case: the existing account's email with an
        // uppercased local part is refused.
        assertEquals("Este email já está cadastrado", submitRegister(login, "Davi Rocha", "ANA@exemplo.com.br", "davi55", "27988887777"));

        // The photo is handed to the form before the valid submit, so it goes up with the new
        // account.
        byte[] bytes = pickPhoto(login);
        fillRegister(login, "Davi Rocha", "davi@exemplo.com.br", "davi55", "27988887777");
        login.findViewById(R.id.btnRegister).performClick();
        // peekNextStartedActivity waits without consuming the queue; the next line then takes the
        // intent.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("job", next.getStringExtra("service"));
        // The server gives the new account id 4 and files its photo under that id, so photoOf(4)
        // must return the exact bytes picked.
        assertEquals(4, session.getLogin());
        // Eleven digits typed without punctuation are stored in the (99) 99999-9999 layout.
        assertEquals("(27) 98888-7777", session.getLoginphone());
        assertArrayEquals(bytes, photoOf(4));

        // Opened directly, without a service, registration leads to the panel page.
        LoginActivity plain = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        // A second, plain Login repeats registration with a new email, because the first email is
        // now taken.
        plain.findViewById(R.id.btnLinkToRegisterScreen).performClick();
        waitUntil(() -> plain.findViewById(R.id.btnRegister) != null);
        fillRegister(plain, "Elisa Prado", "elisa@exemplo.com.br", "elisa77", "27977776666");
        plain.findViewById(R.id.btnRegister).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("panel", shadowOf(app).getNextStartedActivity().getStringExtra("service"));
    }

    /** D3: a known email gets the server's message; an unknown one gets the server's refusal. */
    @Test
    public void forgottenPasswordForKnownAndUnknownEmail() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btnForgetPassword).performClick();
        waitUntil(() -> login.findViewById(R.id.btnRememberPassword) != null);

        // The reset form refuses an empty email locally, before any request is made.
        assertEquals("Por favor, informe o email", toastAfterClick(login, R.id.btnRememberPassword));
        fill(login, R.id.email, "ana@exemplo.com.br");
        // A known email gets the server's confirmation text, which includes that email.
        assertEquals("Enviamos as instruções para redefinir a senha para ana@exemplo.com.br",
                toastAfterClick(login, R.id.btnRememberPassword));

        fill(login, R.id.email, "ninguem@exemplo.com.br");
        // The same field is reused: an unknown email gets the server's refusal text.
        assertEquals("Email não cadastrado", toastAfterClick(login, R.id.btnRememberPassword));
    }

    /** D4: greeting, counts, each row's screen, then "Sair". */
    @Test
    public void panelPageShowsCountsOpensEachRowAndLogsOut() throws Exception {
        MainActivity page = openPanel("ana@exemplo.com.br", "senha123");
        View panel = panelView(page);
        String screen = texts(panel);
        // The counts in parentheses come from the server for the signed-in user; rows without
        // counts are plain labels.
        assertTrue(screen, screen.contains("Meus Pedidos (1)\nMinhas Avaliações (2)\nMinhas Publicações\nMinhas Vagas (2)\n"
                + "Meus currículos\nMinha Conta\nMeu Endereço\nBate Papo\nAlterar Senha"));

        // rows and services are parallel arrays; the account row and the profile image both open
        // the "conta" screen.
        int[] rows = {R.id.pedidos, R.id.reviews, R.id.posts, R.id.jobs, R.id.cv, R.id.account, R.id.imageView, R.id.address, R.id.chats, R.id.password};
        String[] services = {"pedidos", "review", "redesocial", "job", "cv", "conta", "conta", "address", "chats", "password"};
        for (int i = 0; i < rows.length; i++) {
            panel.findViewById(rows[i]).performClick();
            // getNextStartedActivity consumes the queue, so each iteration reads only the intent
            // its own click started.
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(PanelActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(services[i], next.getStringExtra("service"));
        }

        // Menu item 0 is the logout entry; it must clear the session and finish the page.
        shadowOf(page).clickMenuItem(0);
        assertEquals(0, session.getLogin());
        assertTrue(page.isFinishing());
    }

    /** D4: a token issued to nobody is refused and no rows show; signed out, the page opens Login, then shows the panel. */
    @Test
    public void panelPageRefusesAStaleTokenAndAsksSignedOutUsersToSignIn() throws Exception {
        // Login id 1 paired with a token the server never issued makes the panel request fail
        // authentication.
        session.setLogin(1);
        session.setAuthenticationtoken("stale");
        MainActivity stale = startMain();
        showPanel(stale);
        // The progress bar going away marks the end of the load; the rows layout must stay hidden
        // after the refusal.
        waitUntil(() -> panelView(stale).findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, panelView(stale).findViewById(R.id.layout).getVisibility());
        // The refusal is silent: no toast is shown and no sign-in screen is started.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // A photo change flagged while no counts are loaded leaves the page as it is.
        server.hold();
        ((AppController) app).updatePhoto = true;
        // Resuming with updatePhoto set while the server is held keeps any request pending until
        // release; afterwards the rows must still be hidden, since no counts were loaded.
        main.pause().resume();
        server.release();
        assertEquals(View.GONE, panelView(stale).findViewById(R.id.layout).getVisibility());

        // Signed out, opening the panel page starts Login instead, with service "panel" so sign-in
        // comes back here.
        session.setLogin(0L);
        MainActivity page = startMain();
        showPanel(page);
        LoginActivity login = startNext(LoginActivity.class);
        assertEquals("panel", login.getIntent().getStringExtra("service"));
        // The intent sign-in produces is delivered to the same MainActivity as a new intent, and
        // that alone must load the greeting and show the rows.
        main.newIntent(signInVia(login));
        waitForText(page, "Olá, Ana Souza");
        assertEquals(View.VISIBLE, panelView(page).findViewById(R.id.layout).getVisibility());
    }

    /** D5: the profile loads, form checks, a new name, phone and photo are saved and load again. */
    @Test
    public void accountSavesProfileAndPhoto() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity page = openPanel("ana@exemplo.com.br", "senha123");
        // openRow clicks the row and builds the PanelActivity it queued.
        PanelActivity account = openRow(page, R.id.account);
        // The form fills from the server asynchronously, so the test waits for the name before
        // reading the phone.
        waitUntil(() -> text(account, R.id.name).equals("Ana Souza"));
        assertEquals("(27) 99876-5432", text(account, R.id.phone));

        // A name made of one space counts as missing.
        fill(account, R.id.name, " ");
        assertEquals("Por favor, informe o seu nome", toastAfterClick(account, R.id.btnUpdate));
        fill(account, R.id.name, "Ana Souza Lima");
        // "2799" is too short for the (99) 99999-9999 pattern, so it is refused even though the
        // name is now valid.
        fill(account, R.id.phone, "2799");
        assertEquals("Informe o telefone no formato (99) 99999-9999", toastAfterClick(account, R.id.btnUpdate));

        // The photo is picked before the valid save, so that save uploads it under id 1.
        byte[] bytes = pickPhoto(account);
        fill(account, R.id.phone, "27991112222");
        ((CheckBox) account.findViewById(R.id.newsletter)).setChecked(false);
        assertEquals("Dados atualizados com sucesso", toastAfterClick(account, R.id.btnUpdate));
        // A successful save starts the panel page again with service "panel".
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals("panel", back.getStringExtra("service"));
        assertEquals("Ana Souza Lima", session.getLoginname());
        assertArrayEquals(bytes, photoOf(1));

        // Back on the panel page the greeting follows the session.
        main.pause().resume();
        // Only after pause and resume does the greeting show the new name; it comes from the
        // session updated by the save.
        waitForText(page, "Olá, Ana Souza Lima");
        PanelActivity again = openRow(page, R.id.account);
        waitUntil(() -> text(again, R.id.name).equals("Ana Souza Lima"));
        assertEquals("(27) 99111-2222", text(again, R.id.phone));
        // The unchecked newsletter box was saved and loads back as unchecked.
        assertFalse(((CheckBox) again.findViewById(R.id.newsletter)).isChecked());
    }

    /** D6: the form checks, a stale token and a wrong current password are refused, then the change. */
    @Test
    public void passwordChangeIsCheckedAndSent() throws Exception {
        MainActivity page = openPanel("bruno@exemplo.com.br", "bruno2024");
        PanelActivity form = openRow(page, R.id.password);
        // The checks run in a fixed order: current, new, confirmation, then whether new and
        // confirmation match; each step fills one more field.
        assertEquals("Informe a senha atual", toastAfterClick(form, R.id.updatePassword));
        fill(form, R.id.password, "bruno2024");
        assertEquals("Informe a nova senha", toastAfterClick(form, R.id.updatePassword));
        fill(form, R.id.newPassword, "nova789");
        assertEquals("Confirme a nova senha", toastAfterClick(form, R.id.updatePassword));
        fill(form, R.id.confirmPassword, "nova780");
        // The confirmation differs from the new password only in its last character.
        assertEquals("A nova senha e a confirmação não conferem", toastAfterClick(form, R.id.updatePassword));
        fill(form, R.id.confirmPassword, "nova789");

        String token = session.getAuthenticationtoken();
        // The stored token is saved and replaced by one the server never issued, then restored
        // afterwards.
        session.setAuthenticationtoken("stale");
        // Clears the earlier toast so the null check below sees only what this click produced.
        ShadowToast.reset();
        form.findViewById(R.id.updatePassword).performClick();
        // The progress dialog closing marks the end of the request; a refused token ends it
        // without a toast.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        session.setAuthenticationtoken(token);

        fill(form, R.id.password, "errada");
        // With a valid token, a wrong current password is refused by the server.
        assertEquals("Senha atual incorreta", toastAfterClick(form, R.id.updatePassword));
        fill(form, R.id.password, "bruno2024");
        assertEquals("Senha alterada com sucesso", toastAfterClick(form, R.id.updatePassword));
        // Direct login calls confirm the server changed the password: the old one fails and the
        // new one succeeds.
        assertFalse(login("bruno@exemplo.com.br", "bruno2024").getBoolean("success"));
        assertTrue(login("bruno@exemplo.com.br", "nova789").getBoolean("success"));
    }

    /** D7: no address yet, form checks, save, load again, then the delivery step after the checkout sign-in. */
    @Test
    public void addressIsSavedLoadedAndUsedByDelivery() throws Exception {
        MainActivity page = openPanel("bruno@exemplo.com.br", "bruno2024");
        PanelActivity form = openRow(page, R.id.address);
        // A user with no saved address gets a form with state "ES" already filled and address id
        // 0.
        waitUntil(() -> text(form, R.id.state).equals("ES"));
        assertEquals("0", text(form, R.id.id));

        // Each required field is checked in turn: address, number, neighborhood, reference, then
        // city; each step fills one more field.
        assertEquals("Informe o endereço", toastAfterClick(form, R.id.btn));
        fill(form, R.id.address, "Rua Sete de Setembro");
        assertEquals("Informe o número", toastAfterClick(form, R.id.btn));
        fill(form, R.id.number, "45");
        assertEquals("Informe o bairro", toastAfterClick(form, R.id.btn));
        fill(form, R.id.neighborhood, "Centro");
        assertEquals("Informe um ponto de referência", toastAfterClick(form, R.id.btn));
        fill(form, R.id.reference, "Em frente à praça");
        assertEquals("Informe a cidade", toastAfterClick(form, R.id.btn));
        fill(form, R.id.city, "Vila Velha");
        assertEquals("Endereço salvo com sucesso", toastAfterClick(form, R.id.btn));
        // The server returns the new address id 2, and the form keeps it, so a later save updates
        // the same record.
        assertEquals("2", text(form, R.id.id));

        // Reopening the row loads the saved record from the server, so the fields now come back
        // filled.
        PanelActivity again = openRow(page, R.id.address);
        waitUntil(() -> text(again, R.id.address).equals("Rua Sete de Setembro"));
        assertEquals("2", text(again, R.id.id));
        assertEquals("Em frente à praça", text(again, R.id.reference));
        // A save the server refuses (an expired session) keeps the address id.
        String token = session.getAuthenticationtoken();
        // A save with a stale token is refused, and the form must keep id 2 rather than reset it
        // to 0.
        session.setAuthenticationtoken("stale");
        again.findViewById(R.id.btn).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("2", text(again, R.id.id));
        session.setAuthenticationtoken(token);

        // A company row click keeps the pizzeria (which delivers) in the controller and opens the store;
        // Login's "checkout" route then leads to the tax step, which loads this address.
        AppController controller = (AppController) app;
        // Company id 10 and the test server's URL are set directly on the controller, so
        // StoreActivity loads that store.
        controller.setId(10);
        controller.setServerurl(server.baseUrl());
        Robolectric.buildActivity(StoreActivity.class).setup();
        // StoreActivity stores the loaded company in the controller; the delivery step below
        // depends on it.
        waitUntil(() -> controller.getStore() != null);
        // Signs out so the checkout Login must sign in and then follow the "checkout" route.
        session.setLogin(0L);
        Intent checkout = new Intent(app, LoginActivity.class).putExtra("service", "checkout");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, checkout).setup().get();
        fill(login, R.id.email, "bruno@exemplo.com.br");
        fill(login, R.id.password, "bruno2024");
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent tax = shadowOf(app).getNextStartedActivity();
        // The "checkout" route leads to the "tax" service.
        assertEquals("tax", tax.getStringExtra("service"));
        // The delivery screen built from that intent loads the address saved above for the same
        // user.
        DeliveryActivity delivery = Robolectric.buildActivity(DeliveryActivity.class, tax).setup().get();
        waitUntil(() -> text(delivery, R.id.address).equals("Rua Sete de Setembro"));
        assertEquals("45", text(delivery, R.id.number));
    }

    /** D8: my reviews, editReview loads one, checks the form and saves; the list shows the change. */
    @Test
    public void reviewIsEditedAndKept() throws Exception {
        MainActivity page = openPanel("ana@exemplo.com.br", "senha123");
        PanelActivity reviews = openRow(page, R.id.reviews);
        // The user's first review must be listed before it can be clicked.
        waitForText(reviews, "Pizza excelente e a entrega chegou antes do previsto.");
        // Clicking the first review replaces the list with the edit form, which is filled from the
        // server.
        shadowOf((ListView) reviews.findViewById(android.R.id.list)).performItemClick(0);
        // Waits for both the star views and the loaded text, because the form views appear before
        // the server's reply fills them.
        waitUntil(() -> reviews.findViewById(R.id.star1) != null && text(reviews, R.id.description).startsWith("Pizza excelente"));

        fill(reviews, R.id.description, "");
        // An empty description is refused before the request.
        assertEquals("Informe a descrição", toastAfterClick(reviews, R.id.button));
        // The third star sets a rating of 3, checked on the server below.
        reviews.findViewById(R.id.star3).performClick();
        fill(reviews, R.id.description, "Boa, mas a entrega demorou.");
        assertEquals("Avaliação atualizada", toastAfterClick(reviews, R.id.button));
        // After saving, the screen returns to the list, which shows the edited text.
        waitForText(reviews, "Boa, mas a entrega demorou.");

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("id", "601");
        parameters.put("login", "1");
        // Reads review 601 for login 1 straight from the server to check that the chosen rating
        // was stored.
        String saved = ConnectHttpURL.getRequest(app, server.baseUrl() + "/mobile/panel/review", parameters, session.getAuthenticationtoken());
        assertEquals(3, new JSONObject(saved).getInt("rating"));

        // A reply that is not a review leaves the form empty.
        server.replies.put("/mobile/panel/review", "<html><body>Erro interno</body></html>");
        // With the review path answering HTML, opening the edit form again must leave the
        // description empty rather than keep old text.
        shadowOf((ListView) reviews.findViewById(android.R.id.list)).performItemClick(0);
        waitUntil(() -> reviews.findViewById(R.id.star1) != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(reviews, R.id.description));
    }

    /** D9: the chats row lists the conversation, a message is sent, and the other side's reply arrives by polling. */
    @Test
    public void chatsListSendAndReceive() throws Exception {
        MainActivity page = openPanel("ana@exemplo.com.br", "senha123");
        panelView(page).findViewById(R.id.chats).performClick();
        // The chats row only queues PanelActivity; building it under a controller lets the test
        // later pause and restart it.
        ActivityController<PanelActivity> chats = Robolectric.buildActivity(PanelActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        PanelActivity screen = chats.get();
        waitForText(screen, "Carla Mendes");
        ListView list = screen.findViewById(android.R.id.list);
        TextView name = list.getChildAt(0).findViewById(R.id.name);
        // The typeface is null when no style was set, hence the null check before reading the
        // style.
        assertTrue(name.getTypeface() != null && name.getTypeface().getStyle() == Typeface.BOLD);

        // Clicking the conversation opens it and loads its messages.
        shadowOf(list).performItemClick(0);
        waitForText(screen, "Enviei agora pelo aplicativo, obrigada!");
        chatBox(screen).setText("Pode vir amanhã às 15h?");
        screen.findViewById(R.id.button).performClick();
        // The box shows the text until the server answers; then it is cleared and the list shows the message.
        waitUntil(() -> chatBox(screen).getText().toString().isEmpty());
        waitForText(screen, "Pode vir amanhã às 15h?");

        // Carla, on her own device, answers with her own token.
        JSONObject carla = login("carla@exemplo.com.br", "carla321");
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("login", "3");
        parameters.put("usuario", "1");
        parameters.put("message", "Combinado, até amanhã!");
        // The post goes from user 3 to user 1, the user signed in on screen, so only polling can
        // bring it to the open chat.
        ConnectHttpURL.postRequest(app, server.baseUrl() + "/mobile/panel/messages/insert", parameters, carla.getString("authenticationtoken"));
        // The toast is cleared here so that the toast read below comes from the poll that delivers
        // the reply.
        ShadowToast.reset();
        waitForText(screen, "Combinado, até amanhã!");
        assertEquals("Nova Mensagem", ShadowToast.getTextOfLatestToast());
        // Five rows: the conversation as first loaded, plus the message sent here and the reply.
        assertEquals(5, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());

        // Away and back, the chat keeps polling.
        chats.pause().stop().start().resume();
        // The parameters map is reused, so only the message text changes for the second reply.
        parameters.put("message", "Chego às 15h.");
        ConnectHttpURL.postRequest(app, server.baseUrl() + "/mobile/panel/messages/insert", parameters, carla.getString("authenticationtoken"));
        // This reply arriving after the stop and restart shows that polling runs again once the
        // screen is back.
        waitForText(screen, "Chego às 15h.");
        chats.pause().stop();
    }

    /** D9: a chat that gets no reply stops loading; a message the server refuses leaves the list as it was. */
    @Test
    public void chatWithoutReplyAndRefusedMessage() throws Exception {
        signIn("ana@exemplo.com.br", "senha123");
        // User 99 has no conversation with the signed-in user; the load must still end, closing
        // the dialog.
        ActivityController<PanelActivity> nobody = Robolectric.buildActivity(PanelActivity.class, chatWith("99")).setup();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        nobody.pause().stop();

        ActivityController<PanelActivity> carla = Robolectric.buildActivity(PanelActivity.class, chatWith("3")).setup();
        waitForText(carla.get(), "Enviei agora pelo aplicativo, obrigada!");
        // With a token the server never issued, the send is refused.
        session.setAuthenticationtoken("stale");
        chatBox(carla.get()).setText("Ainda está aí?");
        carla.get().findViewById(R.id.button).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A refused message is not added, so the list keeps the conversation's three rows.
        assertEquals(3, ((ListView) carla.get().findViewById(android.R.id.list)).getAdapter().getCount());
        carla.pause().stop();
    }

    /** D4, D8, D9 and my posts: a screen left while it loads fills in when it comes back. */
    @Test
    public void screensLeftWhileLoadingFillInOnReturn() throws Exception {
        signIn("ana@exemplo.com.br", "senha123");
        MainActivity page = startMain();
        // Holding the server keeps the panel's requests pending while the page is paused, stopped
        // and restarted.
        server.hold();
        showPanel(page);
        main.pause().stop().start().resume();
        server.release();
        // Once released, the counts still arrive, so the panel fills in even though it was left
        // during the load.
        waitForText(page, "Meus Pedidos (1)");

        String[][] screens = {{"review", "Pizza excelente e a entrega chegou antes do previsto."},
                {"chats", "Carla Mendes"}, {"redesocial", "Feira de artesanato no sábado"}};
        for (String[] screen : screens) {
            // Each screen is left while loading with no extra action, then must fill in with its
            // text on return.
            PanelActivity away = leaveWhileLoading(PanelActivity.class,
                    new Intent(app, PanelActivity.class).putExtra("service", screen[0]), p -> { });
            waitForText(away, screen[1]);
        }
    }

    /** D4, D7, D8, D9, an order and a post: a reply that is not JSON ends each load as a failed one. */
    @Test
    public void repliesThatAreNotJsonEndTheLoads() throws Exception {
        // Every path listed below answers HTML instead of JSON, so each load that reads it must
        // end as a failure.
        signIn("ana@exemplo.com.br", "senha123");
        for (String path : new String[]{"/mobile/panel/account", "/mobile/panel/address", "/mobile/panel/reviews",
                "/mobile/panel/chats", "/mobile/panel/delivery/pedido", "/mobile/panel/post"}) {
            server.replies.put(path, "<html><body>Erro interno</body></html>");
        }
        MainActivity page = startMain();
        showPanel(page);
        // The panel load still ends: its progress bar goes away.
        waitUntil(() -> panelView(page).findViewById(R.id.progressBar).getVisibility() == View.GONE);

        PanelActivity address = openRow(page, R.id.address);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A failed address load leaves id 0, as for a user with no address.
        assertEquals("0", text(address, R.id.id));
        for (int row : new int[]{R.id.reviews, R.id.chats}) {
            PanelActivity list = openRow(page, row);
            // For the lazily filled lists, the footer spinner going away marks a load that ended.
            waitUntil(() -> footer(list).getVisibility() == View.GONE);
        }
        // An order screen is opened directly, with service "pedido" and order id 1301, since the
        // panel has no row for one order.
        Robolectric.buildActivity(PanelActivity.class, new Intent(app, PanelActivity.class)
                .putExtra("service", "pedido").putExtra("id", "1301")).setup();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        PanelActivity posts = openRow(page, R.id.posts);
        // Only the single-post path is broken here, so the posts list still loads.
        waitForText(posts, "Feira de artesanato no sábado");
        shadowOf((ListView) posts.findViewById(android.R.id.list)).performItemClick(0);
        // Opening a post fails on its reply, but the dialog closes and the post form with its
        // upload view is still shown.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing()
                && posts.findViewById(R.id.upload) != null);
        // Breaking the list path as well makes the posts list end empty.
        server.replies.put("/mobile/panel/posts", "<html><body>Erro interno</body></html>");
        PanelActivity noPosts = openRow(page, R.id.posts);
        waitUntil(() -> footer(noPosts).getVisibility() == View.GONE);
    }

    // ---- helpers ---------------------------------------------------------------------------

    private Intent chatWith(String user) {
        // A chat screen for the given user id, opened without going through the chats list.
        return new Intent(app, PanelActivity.class).putExtra("service", "chat").putExtra("id", user);
    }

    /** The footer spinner under a lazily filled list. */
    private static View footer(Activity screen) {
        ListView list = screen.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // With a footer added, the ListView's adapter is a wrapper whose last position returns the
        // footer view itself, so its visibility is the spinner's.
        return adapter.getView(adapter.getCount() - 1, null, list);
    }

    /** The launcher, then MainActivity kept under a controller (for pause/resume). */
    private MainActivity startMain() throws Exception {
        // The splash screen queues MainActivity, and the test builds it from that intent, so the
        // page starts as it would on launch.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Stored in main so tests can drive this page's lifecycle and send it new intents.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        return main.get();
    }

    /** Selects the last item of the bottom bar: the panel page. */
    private void showPanel(MainActivity page) throws Exception {
        BottomNavigationView navigation = page.findViewById(R.id.navigation);
        navigation.setSelectedItemId(navigation.getMenu().size() - 1);
        // Waits for the orders row, since it exists only once the panel page's view has been
        // created.
        waitUntil(() -> page.findViewById(R.id.pedidos) != null);
    }

    private MainActivity openPanel(String email, String password) throws Exception {
        // Sign-in happens before the page starts, so the panel loads for that user.
        signIn(email, password);
        MainActivity page = startMain();
        showPanel(page);
        // Waits for the greeting built from the session's name, which shows that the panel's load
        // came back.
        waitForText(page, "Olá, " + session.getLoginname());
        return page;
    }

    /** The panel fragment's own view (other pages hold views with the same ids). */
    private static View panelView(MainActivity page) {
        // Three levels up from the orders row is the panel fragment's root; searching from it
        // avoids views with the same ids on other pages.
        return (View) page.findViewById(R.id.pedidos).getParent().getParent().getParent();
    }

    /** The chat's text box (each message row also has a view with the id "message"). */
    private static EditText chatBox(Activity chat) {
        // The chat's text box is looked up beside the send button, so a message row's view with
        // the same id cannot match.
        return ((View) chat.findViewById(R.id.button).getParent()).findViewById(R.id.message);
    }

    private PanelActivity openRow(MainActivity page, int row) {
        panelView(page).findViewById(row).performClick();
        // The row's click queues PanelActivity; startNext builds the activity from that intent.
        return startNext(PanelActivity.class);
    }

    private JSONObject login(String email, String password) throws Exception {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("login", email);
        parameters.put("password", password);
        // Signs in over HTTP without the app; the empty token is sent because no session exists
        // yet.
        return new JSONObject(ConnectHttpURL.postRequest(app, server.baseUrl() + "/login", parameters, ""));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String toastAfterClick(Activity activity, int button) throws Exception {
        // Clears the last toast first, so a toast from an earlier step cannot be returned.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        // A toast may come only after the server replies, so the test waits until one appears.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private LoginActivity openLogin() throws Exception {
        // Reaches Login through the drawer's jobs item, as a user would.
        MainActivity main = startApp();
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.action_job, 0);
        LoginActivity login = startNext(LoginActivity.class);
        // The drawer's jobs item must pass the service "job" to Login.
        assertEquals("job", login.getIntent().getStringExtra("service"));
        return login;
    }

    private String submitLogin(Activity login, String email, String password) throws Exception {
        fill(login, R.id.email, email);
        fill(login, R.id.password, password);
        return toastAfterClick(login, R.id.btnLogin);
    }

    private static void fillRegister(Activity login, String name, String email, String password, String phone) {
        fill(login, R.id.name, name);
        fill(login, R.id.email, email);
        fill(login, R.id.password, password);
        fill(login, R.id.phone, phone);
    }

    private String submitRegister(Activity login, String name, String email, String password, String phone) throws Exception {
        fillRegister(login, name, email, password, phone);
        return toastAfterClick(login, R.id.btnRegister);
    }

    /** Signs in as Ana on the Login screen; the activity it starts next, or null when it only closes. */
    private Intent signInVia(final LoginActivity login) throws Exception {
        fill(login, R.id.email, "ana@exemplo.com.br");
        fill(login, R.id.password, "senha123");
        login.findViewById(R.id.btnLogin).performClick();
        // Login either starts an activity or only finishes, so the wait accepts both;
        // getNextStartedActivity then yields null in the second case.
        waitUntil(() -> login.isFinishing() || shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The gallery hands the screen's fragment (code 1, as Register and Account ask) a new picture. */
    private static byte[] pickPhoto(AppCompatActivity host) throws Exception {
        // A temporary file holding a small fixed byte array stands in for the picked picture, and
        // the same array is returned for comparison.
        File photo = File.createTempFile("foto", ".png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(photo.toPath(), bytes);
        // The form that asked for the picture is the fragment in the host's R.id.fragment
        // container.
        Fragment form = host.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Request code 1 with RESULT_OK and the file's URI is what both forms ask for.
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return bytes;
    }

    private byte[] photoOf(long user) throws Exception {
        // The server serves a stored photo at /files/usuario/<id>.png; readAllBytes returns the
        // whole body, to be compared with the picked bytes.
        try (InputStream in = new URL(server.baseUrl() + "/files/usuario/" + user + ".png").openStream()) {
            return in.readAllBytes();
        }
    }
}
