/*
 * Robolectric tests that drive the guide app through its information screens. Each test starts the
 * Home screen through the shared base class, fires a drawer entry, and checks the screen that
 * entry launched by its visible texts, toasts, started intents, shadowed WebView data or stored
 * session values. The drawer helper fires the menu action and then takes the next started
 * activity, so nothing else may launch a screen in between. The form helpers click the shared
 * button id and read only the latest toast, so each check sees just the most recent message. The
 * session and server fields come from the base class and are read and changed here.
 */
package br.com.teldevio.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

import br.com.teldevio.GuideTestBase;
import br.com.teldevio.R;
import br.com.teldevio.activity.MainActivity;
import br.com.teldevio.activity.SplashActivity;
import br.com.teldevio.activity.TertiaryActivity;
import br.com.teldevio.database.MyFirebaseMessagingService;

/** Jobs I1-I6: about, contact, terms, notification topics, local reset and push messages. */
@Config(qualifiers = "w400dp-h1400dp")
public class InformationTest extends GuideTestBase {

    /** I1: the drawer's "Sobre" shows the guide's name and both bullet lists. */
    @Test
    public void aboutShowsTheGuideAndTheApp() throws Exception {
        TertiaryActivity about = drawer(startApp(), R.id.action_about);
        // Searching one string built from the decor view lets each contains check find a text
        // wherever the layout puts it.
        String screen = texts(about.getWindow().getDecorView());
        // The screen text is the assertion message, so a failure prints everything that was shown.
        assertTrue(screen, screen.contains("Guia Demo Vila Velha") && screen.contains(about.getString(R.string.about_description))
                && screen.contains(about.getString(R.string.about_guia5)) && screen.contains(about.getString(R.string.about_app3))
                && screen.contains(about.getString(R.string.about_app4)));
    }

    /** I2: each empty field is refused in order; a full form is kept by the server and cleared. */
    @Test
    public void contactFormChecksFieldsAndSends() throws Exception {
        TertiaryActivity contact = drawer(startApp(), R.id.action_contact);
        // Each click is made with one more field filled, so the expected toast proves the checks
        // run name, email, phone, message in that order and stop at the first empty field.
        send(contact, "Informe o nome");
        type(contact, R.id.myname, "Marcos Silva");
        send(contact, "Informe o email");
        type(contact, R.id.myemail, "marcos@exemplo.com.br");
        send(contact, "Informe o telefone");
        type(contact, R.id.myphone, "(27) 99111-2233");
        send(contact, "Informe uma mensagem");
        type(contact, R.id.mymessage, "Quero anunciar minha loja.");
        // With all four fields set, the send goes to the server and the success toast comes later,
        // which is why the test waits for it instead of asserting at once.
        contact.findViewById(R.id.button).performClick();
        waitUntil(() -> "Mensagem enviada! Responderemos em breve.".equals(ShadowToast.getTextOfLatestToast()));
        // Only the name and message boxes are checked as cleared after sending.
        assertEquals("", ((EditText) contact.findViewById(R.id.myname)).getText().toString());
        assertEquals("", ((EditText) contact.findViewById(R.id.mymessage)).getText().toString());
    }

    /** I2: WhatsApp to the guide's phone, or a message when WhatsApp is missing. */
    @Test
    public void whatsappOpensTheGuidesNumber() throws Exception {
        TertiaryActivity contact = drawer(startApp(), R.id.action_contact);
        contact.findViewById(R.id.whatsapp).performClick();
        // No WhatsApp package is installed yet, so the click only shows the whatsapp2 toast.
        assertEquals(contact.getString(R.string.whatsapp2), ShadowToast.getTextOfLatestToast());

        // The package, a Conversation activity and a VIEW filter for https data are registered
        // with the shadow package manager, so the second click finds WhatsApp present.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(contact.getPackageManager()).installPackage(whatsapp);
        ComponentName chat = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(contact.getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(contact.getPackageManager()).addIntentFilterForActivity(chat, filter);
        contact.findViewById(R.id.whatsapp).performClick();
        Intent open = shadowOf(contact).getNextStartedActivity();
        assertEquals("com.whatsapp", open.getPackage());
        // URLEncoder turns spaces into "+", so the guide's name is expected as
        // "Guia+Demo+Vila+Velha" after the encoded whatsapp1 text.
        assertEquals("https://wa.me/5527998001122?text=" + URLEncoder.encode(
                contact.getString(R.string.whatsapp1) + " Guia Demo Vila Velha", "UTF-8"), open.getDataString());
    }

    /** I3: terms, privacy and (from the job form) job terms come from the server's texts. */
    @Test
    public void termsPrivacyAndJobTermsComeFromTheServer() throws Exception {
        MainActivity main = startApp();
        // The terms and privacy pages load their server HTML into different WebView ids.
        assertTrue(html(drawer(main, R.id.action_terms), R.id.termos).contains("<h2>Termos de Uso</h2>"));
        assertTrue(html(drawer(main, R.id.action_privacy), R.id.privacy).contains("<h2>Política de Privacidade</h2>"));
        // Left while it loads, the page still shows its text on return.
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.action_terms, 0);
        assertTrue(html(leaveWhileLoading(TertiaryActivity.class, t -> { }), R.id.termos).contains("<h2>Termos de Uso</h2>"));
        // Signing in comes before the job entry, whose form carries a link to the job terms.
        signIn("ana@exemplo.com.br", "senha123");
        TertiaryActivity jobForm = drawer(main, R.id.action_job);
        TextView link = jobForm.findViewById(R.id.terms);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        TertiaryActivity jobTerms = startNext(TertiaryActivity.class);
        // The job terms reuse TertiaryActivity: the "jobterms" service extra selects the text,
        // which renders into the same termos WebView as the general terms.
        assertEquals("jobterms", jobTerms.getIntent().getStringExtra("service"));
        assertTrue(html(jobTerms, R.id.termos).contains("<h2>Termos das Vagas</h2>"));
    }

    /** I4: each switch stores its choice and (un)subscribes its topic. */
    @Test
    public void notificationSwitchesFollowTheTopics() throws Exception {
        TertiaryActivity settings = drawer(startApp(), R.id.action_notifications);
        // The set is read once before the switches change, so the later checks rely on it
        // reflecting each later subscribe and unsubscribe.
        Set<String> topics = FirebaseMessaging.getInstance().getTopics();
        Switch event = settings.findViewById(R.id.event);
        Switch job = settings.findViewById(R.id.job);
        // Defaults: event notifications on, job notifications off.
        assertTrue(event.isChecked());
        assertFalse(job.isChecked());
        // Turning the event switch off stores "no" and drops the "guiademo" topic; turning it back
        // on restores both.
        event.setChecked(false);
        assertEquals("no", session.getNotification());
        assertFalse(topics.contains("guiademo"));
        event.setChecked(true);
        assertEquals("yes", session.getNotification());
        assertTrue(topics.contains("guiademo"));
        // The job switch uses its own session value and the "jobguiademo" topic; its toast is
        // checked only when enabling.
        job.setChecked(true);
        assertEquals("yes", session.getJobnotification());
        assertTrue(topics.contains("jobguiademo"));
        assertEquals("Notificações de emprego ativadas", ShadowToast.getTextOfLatestToast());
        job.setChecked(false);
        assertFalse(topics.contains("jobguiademo"));
    }

    /** I5: the reset works on Wi-Fi only: cache cleared, update date reset, app restarted. */
    @Test
    public void configResetsLocalDataOnWifiOnly() throws Exception {
        MainActivity main = startApp();
        // The date is set before the config screen opens so its label shows it.
        session.setDatabaseupdate("15/07/2024");
        TertiaryActivity config = drawer(main, R.id.action_config);
        assertEquals("Última atualização: 15/07/2024", ((TextView) config.findViewById(R.id.date)).getText().toString());
        File cached = new File(config.getCacheDir(), "image.png");
        // createNewFile returns false for an existing file, so the assertion also proves the
        // marker file starts fresh.
        assertTrue(cached.createNewFile());

        config.findViewById(R.id.button).performClick();
        // No active Wi-Fi network is set yet, so the reset is refused with the wifi toast and the
        // cached file stays.
        assertEquals(config.getString(R.string.wifi), ShadowToast.getTextOfLatestToast());
        assertTrue(cached.exists());

        ConnectivityManager connectivity = (ConnectivityManager) config.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network becomes a connected Wi-Fi one (subtype 0, available), which lets the
        // second click go through.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        config.findViewById(R.id.button).performClick();
        assertFalse(cached.exists());
        // The stored update date falls back to 01/01/2000, and the config screen finishes with
        // SplashActivity as the next launched screen.
        assertEquals("01/01/2000", session.getDatabaseupdate());
        assertTrue(config.isFinishing());
        startNext(SplashActivity.class);
    }

    /** I6: a data push becomes a notification whose tap opens MainActivity with the push's service. */
    @Test
    public void pushBecomesANotificationThatOpensItsService() throws Exception {
        startApp();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A new token is stored in the session and leads to the "guiademo" topic subscription.
        service.onNewToken("device-token-1");
        assertEquals("device-token-1", session.getToken());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("guiademo"));

        service.onMessageReceived(new RemoteMessage(push("Nova vaga", "Vendedor(a) no Centro", "chats")));
        service.onMessageReceived(new RemoteMessage(push("Sua conta", "Veja seus pedidos", "panel")));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // After two pushes exactly one notification is active, and it carries the second push's
        // title and text.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Sua conta", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Veja seus pedidos", notification.extras.getString(Notification.EXTRA_TEXT));
        // The small icon is the launcher resource id held in the session.
        assertEquals(session.getLauncher(), notification.getSmallIcon().getResId());

        // Sending the content intent launches MainActivity; its "panel" service extra makes the
        // pager select its last page.
        notification.contentIntent.send();
        MainActivity main = startNext(MainActivity.class);
        assertEquals("panel", main.getIntent().getStringExtra("service"));
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
    }

    // ---- helpers -----------------------------------------------------------------------------

    private TertiaryActivity drawer(MainActivity main, int item) {
        NavigationView navigation = main.findViewById(R.id.navigation_view);
        // performIdentifierAction runs the item's handler without opening the drawer UI.
        navigation.getMenu().performIdentifierAction(item, 0);
        return startNext(TertiaryActivity.class);
    }

    private String html(Activity activity, int webView) throws Exception {
        final WebView view = activity.findViewById(webView);
        // The shadow records the last loadDataWithBaseURL call; it stays null until the page's
        // server text arrives, and a later load replaces it.
        waitUntil(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static void send(Activity form, String expected) {
        // Every form here submits through the view with id button; the toast read must be the one
        // this click produced.
        form.findViewById(R.id.button).performClick();
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    private static HashMap<String, String> push(String title, String body, String service) {
        // The three keys become the RemoteMessage data that the messaging service reads for title,
        // body and target service.
        HashMap<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("body", body);
        data.put("service", service);
        return data;
    }
}
