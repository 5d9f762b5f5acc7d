/*
 * Robolectric tests that drive the guide app's screens end to end against a local server whose
 * replies can be overridden per path. The tests also read and edit the server's stored JSON
 * collections through reflection. Each test starts activities and waits on the main looper for
 * asynchronous loads. It then checks rendered row texts, started intents, toasts, dialogs and the
 * counters the server keeps. The helpers flatten views into newline-joined text, find and click
 * list rows, select pager tabs by title and capture the next started activity; the shownStore
 * field keeps the last store controller so openStore can destroy it before building another. Some
 * tests swap the AsyncTask executor for a paused one so a screen can be left mid-load and resumed
 * afterwards.
 */
package br.com.teldevio.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;

import br.com.teldevio.GuideTestBase;
import br.com.teldevio.R;
import br.com.teldevio.activity.MainActivity;
import br.com.teldevio.activity.SecundaryActivity;
import br.com.teldevio.activity.SplashActivity;
import br.com.teldevio.activity.TertiaryActivity;
import br.com.teldevio.activity.fragment.Category;
import br.com.teldevio.activity.fragment.Home;
import br.com.teldevio.activity.fragment.Offers;
import br.com.teldevio.activity.store.DeliveryActivity;
import br.com.teldevio.activity.store.OfferActivity;
import br.com.teldevio.activity.store.StoreActivity;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.teldevio.panel.LoginActivity;
import br.com.privemex.activity.adapter.AdapterTab;
import br.com.privemex.util.session.AppController;
import guideserver.GuideServer;

/** Guide jobs A2, A3, B1-B9: home, categories, offers, stores, reviews, budget and services. */
@Config(qualifiers = "w400dp-h2400dp")
public class GuideTest extends GuideTestBase {

    /**
     * Waits for home's last category to appear and checks the first rows in order: banner, its
     * link text, featured header, then the most searched categories. It then checks that share
     * sends the server's base URL as plain text and that each of the six drawer items starts the
     * expected screen.
     */
    @Test
    public void homeShowsItsRowsSharesAndOpensEachDrawerItem() throws Exception {
        MainActivity main = startApp();
        Home home = fragment(main, Home.class);
        waitUntil(() -> all(home.getListView()).contains("Esporte e Lazer"));
        assertTrue(all(home.getListView()).startsWith("Anuncie sua empresa no Guia Demo e seja encontrado por toda a cidade\n"
                + "Saiba mais\nDestaque\nCategorias mais procuradas\nPizzarias\nAlimentação\nServiços Automotivos\n"));
        assertEquals(server.baseUrl(), opens(() -> home.onOptionsItemSelected(new RoboMenuItem(R.id.action_share)))
                .getStringExtra(Intent.EXTRA_TEXT));

        NavigationView drawer = main.findViewById(R.id.navigation_view);
        // items and screens are parallel arrays: entry i of screens describes what item i must
        // start.
        int[] items = {R.id.action_advertising, R.id.action_job, R.id.action_contact, R.id.action_notifications,
                R.id.action_terms, R.id.action_privacy};
        String[] screens = {"TertiaryActivity anuncieaqui", "LoginActivity job", "TertiaryActivity contato",
                "TertiaryActivity notification", "TertiaryActivity terms", "TertiaryActivity privacidade"};
        for (int i = 0; i < items.length; i++) {
            // The loop index can't be captured by the lambda, so the id is copied into a final
            // local first.
            final int item = items[i];
            Intent intent = opens(() -> drawer.getMenu().performIdentifierAction(item, 0));
            // An intent without a component is described by its data string. Otherwise it is the
            // simple class name plus the "service" extra; the greedy regex strips everything up to
            // the last dot, so a class ending in ".TertiaryActivity" with service "terms" gives
            // "TertiaryActivity terms".
            assertEquals(screens[i], intent.getComponent() == null ? intent.getDataString()
                    : intent.getComponent().getClassName().replaceAll(".*\\.", "") + " " + intent.getStringExtra("service"));
        }
    }

    /**
     * Home must end its loading both on an empty body and on a non-JSON body, keep the layout when
     * a banner has no colour, and give no row to a banner that links to this app's own store
     * listing.
     */
    @Test
    public void homeBearsAnEmptyAnswerAndBannersWithoutColourOrForThisApp() throws Exception {
        // An empty answer leaves an empty list, without the endless spinner. The pages are those an
        // earlier start kept.
        session.setBus(true);
        session.setJob(true);
        // An empty body for the home path; the progress bar turning GONE is the proof that loading
        // ended rather than spinning forever.
        server.replies.put("/mobile/home", "");
        Home empty = fragment(startApp(), Home.class);
        waitUntil(() -> empty.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // A body that isn't JSON must end the load the same way.
        server.replies.put("/mobile/home", "<html>Erro</html>");
        Home broken = fragment(startApp(), Home.class);
        waitUntil(() -> broken.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Clearing the overrides restores the server's normal answers for the starts below.
        server.replies.clear();

        // A banner with a logo and no colour keeps the layout's background.
        JsonObject banner = stored("banners").get(0).getAsJsonObject();
        // The banner object is the server's own stored element, so blanking its colour changes
        // what the next start receives.
        banner.addProperty("color", "");
        Home home = fragment(startApp(), Home.class);
        waitUntil(() -> all(home.getListView()).startsWith("Anuncie sua empresa"));

        // The banner of this very app gets no row; the first row is the featured header.
        banner.addProperty("url", "https://play.google.com/store/apps/details?id=br.com.exemplo.guiademo");
        Home again = fragment(startApp(), Home.class);
        waitUntil(() -> all(again.getListView()).startsWith("Destaque\n"));
        // Clearing first means a null peek after the click proves that the header row starts
        // nothing.
        clear();
        clickRow(again.getListView(), 0);
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    /**
     * Leaves the main screen and then a category screen while their data is loading, and checks
     * that the rows show once the screens come back.
     */
    @Test
    public void homeOffersAndCategoryLeftWhileLoadingShowTheirRowsOnReturn() throws Exception {
        // The splash screen is started and the test waits until it launches its next activity,
        // which leaveWhileLoading then picks up.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        // The lambda selects the bottom navigation item with id 1 and idles the main looper so the
        // offers page is created before the screen is left.
        MainActivity main = leaveWhileLoading(MainActivity.class, m -> {
            ((BottomNavigationView) m.findViewById(R.id.navigation)).setSelectedItemId(1);
            shadowOf(Looper.getMainLooper()).idle();
        });
        ListView offers = fragment(main, Offers.class).getListView();
        waitUntil(() -> all(offers).contains("Troca de óleo com filtro"));
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(0);
        Home home = fragment(main, Home.class);
        waitUntil(() -> all(home.getListView()).contains("Esporte e Lazer"));

        clickRow(home.getListView(), "Alimentação");
        // Nothing has to happen on the category screen before it is left, so the lambda is empty.
        Category category = fragment(leaveWhileLoading(SecundaryActivity.class, s -> { }), Category.class);
        waitUntil(() -> all(category.getListView()).contains("Pizzaria Bella Napoli"));
    }

    /**
     * One click on the banner row must both raise its stored click counter to 1 and open its link
     * with a view intent.
     */
    @Test
    public void bannerClickIsCountedThenOpensItsUrl() throws Exception {
        MainActivity main = startApp();
        Intent view = opens(() -> clickRow(fragment(main, Home.class).getListView(), "Anuncie sua empresa"));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.baseUrl() + "/anuncie-aqui", view.getDataString());
        assertEquals(1, stored("banners").get(0).getAsJsonObject().get("clicks").getAsInt());
    }

    /**
     * A category lists its companies, its offers and its subcategories, in that order. Tapping a
     * subcategory retitles the same screen and shows its own offers, without a subcategory
     * section.
     */
    @Test
    public void categoryListsCompaniesOffersAndSubcategoriesAndOpensASubcategory() throws Exception {
        MainActivity main = startApp();
        clickRow(fragment(main, Home.class).getListView(), "Alimentação");
        SecundaryActivity secundary = startNext(SecundaryActivity.class);
        Category category = fragment(secundary, Category.class);
        // Seven rows: five at first, then one per scroll.
        waitUntil(() -> all(category.getListView()).contains("Subcategorias\nLanchonetes e Açaí\nPizzarias"));
        String rows = all(category.getListView());
        // The full row text is the assertion message, so a failure shows what was rendered.
        assertTrue(rows, rows.startsWith("Empresas (1)\nPizzaria Bella Napoli\n") && rows.contains("Ofertas (1)\nPizza grande"));
        assertEquals("Alimentação", secundary.getSupportActionBar().getTitle());

        clickRow(category.getListView(), "Pizzarias");
        // getTitle returns a CharSequence, so it is turned into a String before comparing; equals
        // against a non-String CharSequence would always be false.
        waitUntil(() -> "Pizzarias".equals(String.valueOf(secundary.getSupportActionBar().getTitle())));
        Category sub = fragment(secundary, Category.class);
        waitUntil(() -> all(sub.getListView()).contains("Pizza grande + refrigerante 2 L"));
        assertFalse(all(sub.getListView()).contains("Subcategorias"));
    }

    /**
     * The offers page shows each offer as title, store and two prices, then a products section.
     * Tapping an offer starts the offer screen with the offer's id as a string extra.
     */
    @Test
    public void offersPageListsOffersAndProductsAndOpensAnOffer() throws Exception {
        ListView list = offers();
        waitUntil(() -> all(list).contains("Outros produtos\nAlinhamento e balanceamento"));
        assertTrue(all(list).startsWith("Troca de óleo com filtro\nAuto Center Praia\nR$ 180,00\nR$ 139,90\n"));
        clickRow(list, "Pizza grande");
        assertEquals("503", startNext(OfferActivity.class).getIntent().getStringExtra("id"));
    }

    /**
     * Covers the offer screen's price text, contacts, share link, reviews tab and the logo link to
     * its company. It also checks that the offer still loads after an offline store start and
     * after being left mid-load.
     */
    @Test
    public void offerScreenShowsDetailsContactsShareReviewsAndCompany() throws Exception {
        ListView offers = offers();
        waitUntil(() -> position(offers, "Troca de óleo") >= 0);
        // A store opened offline leaves none loaded; the offer shows even so, and even when its
        // screen is left while it loads.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app report no connection; the saved info is put back
        // before the next step.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(StoreActivity.class).setup();
        waitUntil(() -> "Sem conexão com a internet".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(cm).setActiveNetworkInfo(online);
        // While the paused executor is installed, AsyncTask work only queues, so the offer screen
        // can be paused and stopped before its load runs.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        clickRow(offers, "Troca de óleo");
        ActivityController<OfferActivity> shown = Robolectric.buildActivity(OfferActivity.class, shadowOf(app()).getNextStartedActivity())
                .setup().pause().stop();
        // The queued load runs while the screen is stopped; resetting the executor to null lets
        // later tasks run normally again.
        background.runAll();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Restarting the stopped screen must show what was loaded while it was away.
        OfferActivity offer = shown.restart().resume().get();
        waitForText(offer, "Cartão em até 3x sem juros");
        assertFalse(offer.isFinishing());
        assertTrue(texts(offer.getWindow().getDecorView()).contains("R$ 139,90\nR$ 180,00"));

        ListFragment info = (ListFragment) tab(offer, "Informações");
        // Tapping the phone row dials the digits only, and one phone view is counted on the
        // offer's company.
        assertEquals("tel:2732294455", opens(() -> clickRow(info.getListView(), "(27) 3229-4455")).getDataString());
        assertEquals(1, company(11).get("phoneviews").getAsInt());
        info.getView().findViewById(R.id.see_phone).performClick();
        // The see-phone dialog offers three entries.
        assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        assertEquals(server.baseUrl() + "/troca-de-oleo-com-filtro",
                opens(() -> offer.onOptionsItemSelected(new RoboMenuItem(R.id.action_share))).getStringExtra(Intent.EXTRA_TEXT));

        ListFragment reviews = (ListFragment) tab(offer, "Avaliações");
        waitUntil(() -> all(reviews.getListView()).contains("Preço bom e serviço rápido."));

        // Tapping the logo on the info tab opens the offer's company store, titled with its name.
        tab(offer, "Informações").getView().findViewById(R.id.logo).performClick();
        StoreActivity store = startNext(StoreActivity.class);
        waitUntil(() -> tabs(store).contains("Informações"));
        assertEquals("Auto Center Praia", store.getSupportActionBar().getTitle());
    }

    /**
     * Checks the featured store's tab order and share link, and that the favourite button toggles
     * this store's record in the stored favourites. Home must list the favourite companies while
     * the record is there.
     */
    @Test
    public void storeHasTabsSharesAndTogglesAFavouriteThatHomeShows() throws Exception {
        StoreActivity store = openFeatured();
        assertEquals("Cardápio,Produtos,Orçamento,Informações,Avaliações,", tabs(store));
        assertEquals(server.baseUrl() + "/pizzaria-bella-napoli",
                opens(() -> store.onOptionsItemSelected(new RoboMenuItem(R.id.action_share))).getStringExtra(Intent.EXTRA_TEXT));

        // Another company's record, whose id starts with this one's, is no match.
        String other = "guiademo::100::x.png::" + server.baseUrl() + "::Outra";
        session.setFavoritecompanies(other);
        store.invalidateOptionsMenu();
        Toolbar toolbar = store.findViewById(R.id.toolbar);
        waitUntil(() -> toolbar.getMenu().findItem(R.id.action_favorite) != null);
        MenuItem favorite = toolbar.getMenu().findItem(R.id.action_favorite);
        // Alpha 120 shows the store is not a favourite; 255 shows that it is.
        assertEquals(120, favorite.getIcon().getAlpha());
        store.onOptionsItemSelected(favorite);
        assertEquals(255, favorite.getIcon().getAlpha());
        // Marking appends this store's record after the existing one, joined by ":::".
        assertEquals(other + ":::guiademo::10::bella-napoli.png::" + server.baseUrl() + "::Pizzaria Bella Napoli",
                session.getFavoritecompanies());

        Home home = fragment(startApp(), Home.class);
        waitUntil(() -> all(home.getListView()).contains("Empresas Favoritas\nOutra\n"));
        assertTrue(all(home.getListView()).contains("Pizzaria Bella Napoli"));

        store.onOptionsItemSelected(favorite);
        assertEquals(120, favorite.getIcon().getAlpha());
        // Unmarking removes only this store's record and leaves the other company's record
        // untouched.
        assertEquals(other, session.getFavoritecompanies());
    }

    /**
     * The featured store's info tab shows hours, delivery cards, a three-image gallery and its
     * contact rows, each of which opens the matching intent. Phone views are counted for dialling,
     * WhatsApp and the see-phone dialog.
     */
    @Test
    public void storeInfoTabShowsContactsHoursDeliveryGalleryAndPhones() throws Exception {
        ListFragment info = (ListFragment) tab(openFeatured(), "Informações");
        String screen = texts(info.getView());
        for (String text : new String[]{"Segunda-feira\n11:00 - 23:30", "Tempo de Entrega\n40 - 60 minutos",
                "Pedido Mínimo\nR$ 30,00", "Itapuã\nR$ 7,00", "Formas de Pagamento\nDinheiro"}) {
            assertTrue(text, screen.contains(text));
        }
        assertEquals(3, ((GridView) info.getView().findViewById(R.id.gridview)).getAdapter().getCount());
        // Each line is a row's service label and visible name, in adapter order; the row indices
        // used below refer to this list.
        assertEquals("phone (27) 3322-1100\nphone (27) 99911-2233\nwhatsapp (27) 99911-2233\n"
                + "map Avenida Champagnat 1250. Praia da Costa - Vila Velha/ES\nweb Site\nweb Facebook\nweb Instagram\n",
                contacts(info.getListView()));

        ListView list = info.getListView();
        // Row 0 dials the first phone with the formatting stripped.
        assertEquals("tel:2733221100", opens(() -> clickRow(list, 0)).getDataString());
        // Registering a WhatsApp activity lets the package manager resolve it, so row 2 can open
        // the chat.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.whatsapp", "com.whatsapp.Main"));
        clickRow(list, 2);
        // After the phone row and the WhatsApp row, the stored count for company 10 is 2.
        waitUntil(() -> company(10).get("phoneviews").getAsInt() == 2);
        assertEquals("https://instagram.com/bellanapoli.exemplo", opens(() -> clickRow(list, 6)).getDataString());
        // The address row starts navigation with the address text as the query.
        assertEquals("google.navigation:q=Avenida Champagnat 1250. Praia da Costa - Vila Velha/ES",
                opens(() -> clickRow(list, 3)).getDataString());

        info.getView().findViewById(R.id.see_phone).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        // Opening the see-phone dialog counts a third view, and its second entry dials.
        waitUntil(() -> company(10).get("phoneviews").getAsInt() == 3);
        assertEquals(Intent.ACTION_DIAL, opens(() -> shadowOf(dialog.getListView()).performItemClick(1)).getAction());
    }

    /**
     * Putting a product in the cart with quantity 2 and a note leaves one cart item with id 503,
     * quantity 2 and a subtotal of 2 × 64.80 = 129.6.
     */
    @Test
    public void productsTabPutsAnItemInTheCartWithAQuantity() throws Exception {
        clickRow(((ListFragment) tab(openFeatured(), "Produtos")).getListView(), "Pizza grande + refrigerante 2 L");
        DeliveryActivity delivery = startNext(DeliveryActivity.class);
        assertEquals("quantity", delivery.getIntent().getStringExtra("service"));
        waitForText(delivery, "R$ 64,80");
        // The view argument is unused by this call, so null is passed; the quantity goes from 1 to
        // 2.
        delivery.increaseInteger(null);
        ((EditText) delivery.findViewById(R.id.obs)).setText("Sabor calabresa");
        delivery.findViewById(R.id.button).performClick();
        waitForText(delivery, "Sabor calabresa");
        assertEquals(1, controller().getOrder().getItemlist().size());
        assertEquals(503, controller().getOrder().getItemlist().get(0).getId());
        assertEquals(2, controller().getOrder().getItemlist().get(0).getQuantity());
        assertEquals(129.6, controller().getOrder().getSubtotal(), 0.001);
    }

    /**
     * Writing a review first requires a login. The form then rejects a missing rating and then a
     * missing description, stays open on an empty server answer, and on success finishes. The
     * stored review carries the user, company and rating, and a new store screen lists it.
     */
    @Test
    public void reviewWrittenAfterLoginIsCheckedStoredAndListed() throws Exception {
        ListFragment reviews = (ListFragment) tab(openFeatured(), "Avaliações");
        waitUntil(() -> all(reviews.getListView()).contains("Pizza excelente"));
        // Clearing first makes the login screen the next started activity after the insert tap.
        clear();
        reviews.getView().findViewById(R.id.insert).performClick();
        LoginActivity login = startNext(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText("ana@exemplo.com.br");
        ((EditText) login.findViewById(R.id.password)).setText("senha123");
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        TertiaryActivity form = startNext(TertiaryActivity.class);

        View send = form.findViewById(R.id.button);
        send.performClick();
        assertEquals("Escolha entre 1 e 5 estrelas", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.star4).performClick();
        send.performClick();
        assertEquals("Informe a descrição", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.description)).setText("Entrega rápida e pizza quente.");
        // An empty answer keeps the form open, to be sent again.
        server.replies.put("/avaliacao", "");
        send.performClick();
        // The latest dialog is the one shown while sending; once it hides, the request has ended.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(form.isFinishing());
        server.replies.clear();
        send.performClick();
        waitUntil(form::isFinishing);
        assertEquals("Avaliação enviada. Obrigado!", ShadowToast.getTextOfLatestToast());

        JsonObject review = stored("reviews").get(stored("reviews").size() - 1).getAsJsonObject();
        // JsonElement.toString prints numbers bare, so login 1, company 10 and rating 4 read "1 10
        // 4".
        assertEquals("1 10 4", review.get("login") + " " + review.get("companyid") + " " + review.get("rating"));

        StoreActivity again = Robolectric.buildActivity(StoreActivity.class).setup().get();
        waitUntil(() -> tabs(again).contains("Avaliações"));
        ListFragment list = (ListFragment) tab(again, "Avaliações");
        waitUntil(() -> all(list.getListView()).contains("Entrega rápida e pizza quente."));
    }

    /**
     * Each tap of send reports the first remaining problem in the budget form. The last tap
     * reaches the server, which stores the request with a formatted phone, and the form is then
     * emptied.
     */
    @Test
    public void budgetRequestIsCheckedThenKeptByTheServer() throws Exception {
        View form = tab(openFeatured(), "Orçamento").getView();
        // Steps run in order: fields[i] is the field to type typed[i] into before tapping send,
        // and toasts[i] is the reply expected. A 0 types nothing. The phone field appears twice:
        // "2799" fails the format check, and the full number then passes.
        int[] fields = {0, R.id.name, R.id.email, R.id.phone, R.id.phone, R.id.message};
        String[] typed = {"", "Bruno Lima", "bruno@exemplo.com.br", "2799", "27997654321", "Orçamento para 30 pizzas"};
        String[] toasts = {"Informe o nome", "Informe o email", "Informe o telefone",
                "Informe o telefone no formato (027) 99999-9999", "Informe uma mensagem",
                "Pedido de orçamento enviado. A empresa entrará em contato."};
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != 0) ((EditText) form.findViewById(fields[i])).setText(typed[i]);
            form.findViewById(R.id.button).performClick();
            final String toast = toasts[i];
            waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
        JsonObject budget = stored("budgets").get(0).getAsJsonObject();
        // announce is numeric and prints bare; phone is a string, so toString quotes it. The
        // stored phone is the formatted version of the typed digits.
        assertEquals("10 \"(27) 99765-4321\"", budget.get("announce") + " " + budget.get("phone"));
        assertEquals("", ((EditText) form.findViewById(R.id.name)).getText().toString());
    }

    /**
     * Signs in and opens a store that offers services. It is left twice mid-load, then checked for
     * its services tab and a pickup order through to checkout. With a menu added as well, both
     * tabs keep their own contents, and an error answer on reload leaves the store unchanged.
     */
    @Test
    public void servicesTabListsServicesAndPickupIsScheduledBeforeCheckout() throws Exception {
        signIn("ana@exemplo.com.br", "senha123");
        clickRow(fragment(startApp(), Home.class).getListView(), "Moda e Beleza");
        clickRow(fragment(startNext(SecundaryActivity.class), Category.class).getListView(), "Barbearia do Zé");
        // The screen is left while the store loads, and again while its services load; both are
        // there on return.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<StoreActivity> shown = Robolectric.buildActivity(StoreActivity.class, shadowOf(app()).getNextStartedActivity())
                .setup().pause().stop();
        StoreActivity store = shown.get();
        // Each poll that finds no services tab yet runs the queued background work; the tab check
        // alone ends the wait.
        waitUntil(() -> tabs(store).contains("Serviços") || background.runAll() < 0);
        // The screen is left a second time, now while its services load, and the queue is drained
        // while it is stopped.
        shown.restart().resume().pause().stop();
        background.runAll();
        ShadowPausedAsyncTask.overrideExecutor(null);
        shown.restart().resume();
        assertEquals("Produtos,Serviços,Orçamento,Informações,Avaliações,", tabs(store));
        View services = tab(store, "Serviços").getView();
        waitUntil(() -> all(services).contains("Barba\nR$ 30,00\nBarba completa"));
        // The loading dialog must be hidden once the services are shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(all(services).contains("Cabelo\nR$ 40,00\nCorte masculino"));

        clickRow(((ListFragment) tab(store, "Produtos")).getListView(), "Corte + barba");
        DeliveryActivity delivery = startNext(DeliveryActivity.class);
        waitForText(delivery, "A partir de R$ 60,00");
        delivery.findViewById(R.id.button).performClick();
        waitForText(delivery, "Corte + barba");
        delivery.findViewById(R.id.finish).performClick();
        // For this store the cart asks for a pickup to be scheduled, and checkout then opens the
        // order screen.
        waitForText(delivery, "Agende a retirada do seu pedido na loja.");
        delivery.findViewById(R.id.btnCheckout).performClick();
        waitUntil(() -> "Finalizar Pedido".equals(String.valueOf(delivery.getSupportActionBar().getTitle())));

        // With a menu as well, the services fill their own tab and the menu keeps its own.
        company(12).addProperty("menu", true);
        company(12).add("cardapio", company(10).get("cardapio").deepCopy());
        StoreActivity both = openStore(12);
        assertEquals("Cardápio,Produtos,Serviços,Orçamento,Informações,Avaliações,", tabs(both));
        tab(both, "Produtos");
        // Switching to products first and waiting for the dialog makes sure loading has ended
        // before the menu and services tabs are read.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(all(tab(both, "Cardápio").getView()).contains("Pizza Margherita"));
        View own = tab(both, "Serviços").getView();
        waitUntil(() -> all(own).contains("Barba\nR$ 30,00"));

        // A reload that brings no store (an error page) leaves the screen and its store as they were;
        // a store opened with that answer shows no tabs.
        server.replies.put("/mobile/store", "<html>Erro</html>");
        // Moving away and back makes the services tab reload against the error answer.
        tab(both, "Avaliações");
        tab(both, "Serviços");
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The controller still holds the store loaded before the error.
        assertEquals("Barbearia do Zé", controller().getStore().getAnuncio().getTitle());
        StoreActivity broken = Robolectric.buildActivity(StoreActivity.class).setup().get();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // An empty string means the pager has no adapter or no pages.
        assertEquals("", tabs(broken));
    }

    /**
     * A paid listing shows product, budget and contact tabs, every contact row and the see-phone
     * button. An unpaid one shows only the address, without cards. The last store screen must also
     * survive being recreated offline.
     */
    @Test
    public void listingFlagsDecideTabsAndContactRows() throws Exception {
        startApp();
        // Paid, with products: phones, WhatsApp, address and the links that are set.
        ListFragment paid = (ListFragment) tab(openStore(11), "Informações");
        assertEquals("Produtos,Orçamento,Informações,Avaliações,", tabs(paid.getActivity()));
        assertEquals("phone (27) 3229-4455\nphone (27) 99722-8899\nwhatsapp (27) 99722-8899\n"
                + "map Rua Henrique Moscoso 480. Centro - Vila Velha/ES\nweb Site\nweb Instagram\nweb Aplicativo\n", contacts(paid.getListView()));
        // The app's row opens its link, as the site does, and counts no phone view.
        assertEquals("https://apps.exemplo.com.br/autocenterpraia", opens(() -> clickRow(paid.getListView(), 6)).getDataString());
        assertNull(company(11).get("phoneviews"));
        assertTrue(paid.getView().findViewById(R.id.see_phone).isShown());
        // Unpaid: the address only, no see-phone button nor cards.
        ListFragment unpaid = (ListFragment) tab(openStore(13), "Informações");
        assertEquals("Informações,Avaliações,", tabs(unpaid.getActivity()));
        assertEquals("map Avenida Jerônimo Monteiro 15. Glória - Vila Velha/ES\n", contacts(unpaid.getListView()));
        assertFalse(unpaid.getView().findViewById(R.id.see_phone).isShown());
        assertFalse(unpaid.getView().findViewById(R.id.timeCard).isShown());

        // Turned while offline, the screen's tabs come back with no store loaded.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // shownStore is the controller kept by the last openStore call.
        shownStore.recreate();
        background.runAll();
        ShadowPausedAsyncTask.overrideExecutor(null);
        waitUntil(() -> "Sem conexão com a internet".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Phone views made offline are kept locally, once per listing and day, and not sent. The next
     * view made online sends them along with its own and empties the local store.
     */
    @Test
    public void phoneViewsAreCountedOnlineAndKeptOfflineUntilOnline() throws Exception {
        StoreActivity store = openFeatured();
        View seePhone = tab(store, "Informações").getView().findViewById(R.id.see_phone);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The framework's "today" on the device's clock, as java.util.Date reads it.
        SystemClock.setCurrentTimeMillis(new Date().getTime());

        shadowOf(cm).setActiveNetworkInfo(null);
        seePhone.performClick();
        seePhone.performClick();
        // The views waiting to be sent are kept under the "phone" contract as a response string.
        String kept = ManageGuiaResponse.getContract(store, "phone", 0L).getResponse();
        // Splitting on the listing's key gives one piece more than the number of occurrences. For
        // example, one occurrence in the middle gives two pieces, so 2 − 1 = 1.
        assertEquals(kept, 1, kept.split("\"announce\":10").length - 1); // once per listing and day
        assertNull(company(10).get("phoneviews"));

        shadowOf(cm).setActiveNetworkInfo(online);
        // One click online sends the kept view plus this one, so the stored count becomes 2.
        seePhone.performClick();
        waitUntil(() -> company(10).get("phoneviews") != null && company(10).get("phoneviews").getAsInt() == 2);
        assertEquals("", ManageGuiaResponse.getContract(store, "phone", 0L).getResponse());
    }

    // ---- helpers -------------------------------------------------------------------------------

    private ActivityController<StoreActivity> shownStore;

    /**
     * Unlike Runnable, run may throw checked exceptions, so opens can take lambdas that call the
     * throwing helpers.
     */
    interface Action {
        void run() throws Exception;
    }

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Cast to AppController; the test application must be that class.
     */
    private AppController controller() {
        return (AppController) app();
    }

    private void clear() {
        shadowOf(app()).clearNextStartedActivities();
    }

    /** The intent the action makes the app start. */
    private Intent opens(Action action) throws Exception {
        // Starts from an empty queue so that an intent left from an earlier step is never
        // returned.
        clear();
        action.run();
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, so each call of opens consumes
        // exactly one intent.
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Selects the bottom navigation item with id 1, which holds the offers fragment.
     */
    private ListView offers() throws Exception {
        MainActivity main = startApp();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(1);
        return fragment(main, Offers.class).getListView();
    }

    /** Home's featured company, as the app opens it. */
    private StoreActivity openFeatured() throws Exception {
        Home home = fragment(startApp(), Home.class);
        // The featured company is the row just below the "Destaque" header.
        waitUntil(() -> position(home.getListView(), "Destaque") >= 0);
        clickRow(home.getListView(), position(home.getListView(), "Destaque") + 1);
        StoreActivity store = startNext(StoreActivity.class);
        // The info tab appearing is the sign that the store has loaded.
        waitUntil(() -> tabs(store).contains("Informações"));
        return store;
    }

    /** A store opened as the lists open one, after leaving the one opened before. */
    private StoreActivity openStore(long id) throws Exception {
        // The previous store controller is torn down, so at most one store screen opened here is
        // alive.
        if (shownStore != null) shownStore.pause().stop().destroy();
        // The id, database and server URL go on the application before the activity is built.
        controller().setId(id);
        controller().setServer(session.getDatabase());
        controller().setServerurl(server.baseUrl());
        shownStore = Robolectric.buildActivity(StoreActivity.class).setup();
        StoreActivity store = shownStore.get();
        waitUntil(() -> tabs(store).contains("Informações"));
        return store;
    }

    /**
     * Each page title is followed by a comma, for example "Informações,Avaliações,". The result is
     * empty when the pager has no adapter or no pages.
     */
    private static String tabs(FragmentActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        StringBuilder out = new StringBuilder();
        for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
            out.append(pager.getAdapter().getPageTitle(i)).append(',');
        }
        return out.toString();
    }

    /** Shows the tab with this title; its fragment once laid out. */
    private Fragment tab(FragmentActivity activity, String title) throws Exception {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // split drops the trailing empty piece, so the index matches the page order.
        int i = Arrays.asList(tabs(activity).split(",")).indexOf(title);
        pager.setCurrentItem(i, false);
        Fragment fragment = ((AdapterTab) pager.getAdapter()).getItem(i);
        // A nonzero width means the tab's view has been laid out.
        waitUntil(() -> fragment.getView() != null && fragment.getView().getWidth() > 0);
        return fragment;
    }

    /**
     * Returns the resumed fragment of the given type, waiting until one exists.
     */
    private <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) throws Exception {
        // A one-slot array lets the lambda store its find, since a lambda can't assign a local.
        // When several fragments match, the last one wins.
        Object[] found = new Object[1];
        waitUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isResumed()) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** Visible texts under the view; for a list, those of every row its adapter holds. */
    private static String all(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (row != null) out.append(all(row));
            }
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(all(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** "service name" of each contact row. */
    private static String contacts(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append(((TextView) row.findViewById(R.id.service)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.name)).getText()).append('\n');
        }
        return out.toString();
    }

    /**
     * Returns the index of the first row whose flattened text contains the text, or −1 when none
     * does or the list has no adapter.
     */
    private static int position(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && all(row).contains(text)) return i;
        }
        return -1;
    }

    private void clickRow(ListView list, String text) throws Exception {
        // Waits for the row to exist, then looks it up again, since the wait only yields a
        // boolean.
        waitUntil(() -> position(list, text) >= 0);
        clickRow(list, position(list, text));
    }

    /**
     * setSelection scrolls the row into view, and idling the looper lays it out. The child index
     * is relative to the first visible row: position 12 with row 10 first visible gives child 2.
     */
    private void clickRow(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The stand-in's stored collection. */
    private JsonArray stored(String name) throws Exception {
        Field data = GuideServer.class.getDeclaredField("data");
        data.setAccessible(true);
        Object state = data.get(server);
        Field db = state.getClass().getDeclaredField("db");
        db.setAccessible(true);
        return ((JsonObject) db.get(state)).getAsJsonArray(name);
    }

    /**
     * Linear scan by id; an AssertionError fails the test when no stored company has that id.
     */
    private JsonObject company(long id) throws Exception {
        for (JsonElement c : stored("companies")) {
            if (c.getAsJsonObject().get("id").getAsLong() == id) return c.getAsJsonObject();
        }
        throw new AssertionError("no company " + id);
    }
}
