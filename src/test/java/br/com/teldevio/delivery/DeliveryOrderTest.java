/*
 * Drives the delivery flow through the real activities and the test server. It opens the featured
 * store from Home, walks an item's steps in DeliveryActivity, then covers the cart, login at
 * checkout, the delivery and payment steps, posting the order and reading it back in
 * PanelActivity. Helpers find views by their visible text, click the nearest clickable parent or
 * list row, and idle the main looper after each action, because listeners and AsyncTask results
 * arrive through it. record reaches into the server's data so a test can change a store or an
 * order between steps, and server.replies overrides the reply for one path.
 */
package br.com.teldevio.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import br.com.teldevio.GuideTestBase;
import br.com.teldevio.R;
import br.com.teldevio.activity.MainActivity;
import br.com.teldevio.activity.store.DeliveryActivity;
import br.com.teldevio.activity.store.StoreActivity;
import br.com.teldevio.panel.LoginActivity;
import br.com.teldevio.panel.PanelActivity;
import guideserver.GuideServer;

/** Delivery (E1-E7): the pizzeria's menu, an item's steps, cart, delivery, payment, checkout and orders. */
@Config(qualifiers = "w400dp-h1400dp")
public class DeliveryOrderTest extends GuideTestBase {

    /**
     * Each test runs on a fresh instance, so this starts null, and openStore starts the app once
     * and reuses it.
     */
    private MainActivity main;

    /** E1-E6 and the order screen: one pizza through every step, login at checkout, delivery, cash. */
    @Test
    public void wholeOrderFromMenuToOrderScreen() throws Exception {
        ActivityController<StoreActivity> store = openStore();
        String menu = texts(decor(store.get()));
        // The menu lists the categories, and the pizza shows its lowest size price under "A partir
        // de".
        assertTrue(menu, menu.contains("Pizzas\n") && menu.contains("Açaí\n") && menu.contains("R$ 39,90\nA partir de\nPizza Margherita"));
        // With nothing added, the cart bar refuses with a toast instead of opening the cart.
        tap(store.get(), "Ver carrinho");
        expectToast("Seu carrinho está vazio");

        DeliveryActivity d = item(store.get(), "Pizza Margherita", "Tamanhos");
        // The step button with no size chosen is refused, and the step stays.
        d.findViewById(R.id.button).performClick();
        expectToast("Favor escolher um tamanho");
        tap(d, "Grande (8 fatias): R$ 49,90");
        proceed(d, "Opções");
        d.findViewById(R.id.button).performClick();
        expectToast("Favor escolher uma opção");
        tap(d, "Massa fina");
        proceed(d, "Adicionais");
        tap(d, "Borda recheada de catupiry");
        tap(d, "Bacon extra");
        proceed(d, "Molho à parte");
        tap(d, "Pesto");
        // A second complement goes over the maximum of 1, so the dialog appears and only the first
        // pick is kept.
        tap(d, "Alho e óleo");
        assertEquals("Máximo de complementos: 1", dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        proceed(d, "Quantidade");
        // The unit price is the large size's 49,90 plus 13,00 for the two extras and the
        // complement.
        assertEquals("R$ 62,90", text(d, R.id.price));
        tap(d, "+");
        tap(d, "+");
        assertEquals("3", text(d, R.id.quantity));
        ((EditText) d.findViewById(R.id.obs)).setText("Bem assada");
        proceed(d, "Carrinho");
        // The line total is 3 × 62,90 = 188,70.
        shows(d, "Pizza Margherita - Massa fina - Grande (8 fatias) - Adc.: Borda recheada de catupiry"
                + " Bacon extra - Compl.: Pesto . Obs.: Bem assada\nR$ 188,70");
        assertEquals("R$ 188,70", text(d, R.id.subtotal));

        // Back to the menu: the cart bar shows the total and reopens the cart.
        tap(d, "Continuar comprando");
        // Passing the store through pause and resume, as on returning to it, happens before its
        // cart bar total is read.
        store.pause().resume();
        assertEquals("R$ 188,70", text(store.get(), R.id.total));
        tap(store.get(), "Ver carrinho");
        d = next(DeliveryActivity.class).get();
        waitTitle(d, "Carrinho");

        // Not signed in: login for "checkout", then the delivery step.
        tap(d, "Finalizar Pedido");
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        LoginActivity login = next(LoginActivity.class).get();
        ((EditText) login.findViewById(R.id.email)).setText("ana@exemplo.com.br");
        ((EditText) login.findViewById(R.id.password)).setText("senha123");
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        d = next(DeliveryActivity.class).get();
        deliveryStep(d);
        // Waits for the address form to be filled from the signed-in profile before choosing the
        // neighborhood.
        waitForText(d, "Rua Inácio Higino");
        select(d, R.id.neighborhood, "Itapuã (Taxa: R$ 7,00)");
        select(d, R.id.time, "19:30");
        proceed(d, "Forma de Pagamento");
        // 188,70 subtotal plus the chosen neighborhood's 7,00 fee gives 195,70.
        assertEquals("Total: R$ 195,70", text(d, R.id.total));

        // Cash asks for the change, and asks again while it is empty.
        tapItem(d, "Dinheiro");
        assertEquals("Troco para quanto?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        // Cancelling leaves the change empty, so the step button shows the same dialog again
        // instead of moving on.
        answer(DialogInterface.BUTTON_NEGATIVE);
        d.findViewById(R.id.button).performClick();
        idle();
        Dialog change = ShadowDialog.getLatestDialog();
        assertTrue(change.isShowing());
        // The change dialog's only EditText is found by type and given 200.
        find(change.getWindow().getDecorView(), EditText.class).setText("200");
        answer(DialogInterface.BUTTON_POSITIVE);
        proceed(d, "Finalizar Pedido");
        String summary = texts(decor(d));
        // The summary lists the subtotal, fee and total, then the store and the customer.
        assertTrue(summary, summary.contains("R$ 188,70\nTaxa de entrega\nR$ 7,00\nTotal\nR$ 195,70\nLoja: \nPizzaria Bella Napoli\nCliente: \nAna Souza"));
        assertTrue(summary, summary.contains("Hoje. 19:30\nEndereço : \nRua Inácio Higino 310. Itapuã. Ao lado da padaria\nPagamento: \nDinheiro. Troco: 200"));

        // E6: the order is posted and the panel's order screen shows what the server stored.
        ((EditText) d.findViewById(R.id.obs)).setText("Interfone 12");
        // Posting the order opens PanelActivity on the stored order, so the texts checked next are
        // what the server kept.
        d.findViewById(R.id.btnCheckout).performClick();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        PanelActivity panel = next(PanelActivity.class).get();
        waitForText(panel, "Status: Processando");
        String order = texts(decor(panel));
        assertTrue(order, order.contains("Loja: \nPizzaria Bella Napoli\nCliente: \nAna Souza\nTelefone: \n(27) 99876-5432\nEntrega: \nHoje. 19:30\n"
                + "Endereço: \nRua Inácio Higino, 310 - Itapuã - Ao lado da padaria - Vila Velha/ES\nPagamento: \nDinheiro (200)\n"
                + "Observação: \nInterfone 12\n"));
        assertTrue(order, order.contains("3\nPizza Margherita - Massa fina - Grande (8 fatias) - Adc.: Borda recheada de catupiry Bacon extra"
                + " - Compl.: Pesto . Obs.: Bem assada\nR$ 188,70\nSubtotal\nR$ 188,70\nTaxa de entrega\nR$ 7,00\nTotal\nR$ 195,70"));
        // DeliveryActivity finishes once the order is posted.
        assertTrue(d.isFinishing());

        // While processing, WhatsApp goes to the store's WhatsApp phone with the summary.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        tap(panel, "Falar com a loja pelo WhatsApp");
        String url = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
        // The link goes to the store's WhatsApp number, with the summary form-encoded in the text
        // parameter; the checked part is the encoded total line.
        assertTrue(url, url.startsWith("https://wa.me/5527999112233?text=") && url.contains("Total%3A+R%24+195%2C70"));
    }

    /** E3: +/- and remove, the minimum order, a closed store, clean; E2's complement-only item with its maximum. */
    @Test
    public void cartRulesMinimumOrderAndClosedStore() throws Exception {
        ActivityController<StoreActivity> store = openStore();
        DeliveryActivity d = item(store.get(), "Açaí 500 ml", "Frutas");
        tap(d, "Banana");
        tap(d, "Morango");
        tap(d, "Kiwi");
        // A third fruit goes over the maximum of 2, and only the first two stay.
        assertEquals("Máximo de complementos: 2", dialogText());
        proceed(d, "Coberturas");
        tap(d, "Mel");
        proceed(d, "Quantidade");
        proceed(d, "Carrinho");
        tap(d, "Continuar comprando");
        d = item(store.get(), "Suco natural 500 ml", "Quantidade");
        proceed(d, "Carrinho");
        shows(d, "Açaí 500 ml - Compl.: Banana Morango Mel\nR$ 18,00");
        // Açaí 18,00 plus juice 9,00 is 27,00, under the 30,00 minimum, so checkout is refused.
        assertEquals("R$ 27,00", text(d, R.id.subtotal));
        tap(d, "Finalizar Pedido");
        expectToast("O pedido mínimo é de R$ 30,00");

        // "+" on the juice row makes it 2 × 9,00, so the subtotal becomes 18,00 + 18,00 = 36,00.
        d = cartButton(d, "Suco natural 500 ml", "+");
        assertEquals("R$ 36,00", text(d, R.id.subtotal));
        shows(d, "2\n+\nSuco natural 500 ml\nR$ 18,00");

        // A broken opening-hours reply: the wait closes and the cart stays.
        server.replies.put("/mobile/delivery/opentime", "<html>Erro</html>");
        tap(d, "Finalizar Pedido");
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Removing the override lets later checkouts get the normal reply.
        server.replies.remove("/mobile/delivery/opentime");

        // The store stops scheduling and is closed today: checkout stops with the server's message.
        JsonObject pizzeria = record("companies", 10);
        pizzeria.addProperty("schedule", false);
        JsonObject hours = pizzeria.getAsJsonObject("time");
        for (String day : new String[]{"segunda", "terca", "quarta", "quinta", "sexta", "sabado", "domingo"}) {
            hours.addProperty(day + "close", hours.get(day + "open").getAsString());
        }
        // The store is reopened from Home, and the cart total, still 36,00, shows the cart
        // outlives the activities.
        tap(d, "Continuar comprando");
        store = openStore();
        assertEquals("R$ 36,00", text(store.get(), R.id.total));
        tap(store.get(), "Ver carrinho");
        d = next(DeliveryActivity.class).get();
        waitTitle(d, "Carrinho");
        tap(d, "Finalizar Pedido");
        expectToast("Fechado hoje");

        // So does a closed store that only serves at the counter.
        pizzeria.addProperty("delivery", false);
        tap(d, "Continuar comprando");
        tap(openStore().get(), "Ver carrinho");
        d = next(DeliveryActivity.class).get();
        waitTitle(d, "Carrinho");
        tap(d, "Finalizar Pedido");
        expectToast("Fechado hoje");

        // "-" at one asks before removing; clean empties the cart.
        final DeliveryActivity cart = cartButton(d, "Açaí 500 ml", "-");
        assertEquals("Deseja remover este item do carrinho?", dialogText());
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> !texts(decor(cart)).contains("Açaí"));
        // With the açaí gone, only the two juices remain: 2 × 9,00 = 18,00.
        assertEquals("R$ 18,00", text(cart, R.id.subtotal));
        tap(cart, "Limpar carrinho");
        answer(DialogInterface.BUTTON_POSITIVE);
        // Clean takes effect through the dialog listener, so the test waits for the subtotal to
        // reach 0,00.
        waitUntil(() -> "R$ 0,00".equals(text(cart, R.id.subtotal)));
        tap(cart, "Finalizar Pedido");
        expectToast("Seu carrinho está vazio");
    }

    /** E2: a recreated step stays; a size picked again after back, and extras checked before, are kept. */
    @Test
    public void stepsKeepTheirChoicesWhenRecreatedOrRevisited() throws Exception {
        tap(openStore().get(), "Pizza Margherita");
        ActivityController<DeliveryActivity> step = next(DeliveryActivity.class);
        DeliveryActivity d = step.get();
        waitTitle(d, "Tamanhos");
        tap(d, "Grande (8 fatias): R$ 49,90");
        proceed(d, "Opções");
        // Recreating the activity keeps the current step, "Opções", instead of going back to the
        // first one.
        d = step.recreate().get();
        waitTitle(d, "Opções");
        d.onBackPressed();
        waitTitle(d, "Tamanhos");
        // After back, picking the medium size and moving on prices the item at 39,90, the same
        // value the menu shows as its lowest.
        tapItem(d, "Média (6 fatias)");
        proceed(d, "Opções");
        assertEquals("R$ 39,90", text(d, R.id.price));
        tap(d, "Massa fina");
        proceed(d, "Adicionais");
        tap(d, "Borda recheada de catupiry");
        tap(d, "Bacon extra");
        proceed(d, "Molho à parte");
        d.onBackPressed();
        waitTitle(d, "Adicionais");
        // Returning from the next step, both extras checked earlier are still checked.
        assertEquals(2, ((ListView) d.findViewById(android.R.id.list)).getCheckedItemCount());
    }

    /**
     * E4's checks: table number, the address form (also after table was chosen once); E5 needs a
     * choice; E6 refused without a valid token; a table order shows its table.
     */
    @Test
    public void deliveryChecksAndTableOrder() throws Exception {
        // Signed in beforehand, checkout goes straight to the delivery step without LoginActivity.
        signIn("ana@exemplo.com.br", "senha123");
        DeliveryActivity d = item(openStore().get(), "Pizza Portuguesa", "Quantidade");
        proceed(d, "Carrinho");
        // With no delivery days there is no day nor time to choose: the step asks for them.
        JsonObject menu = record("companies", 10).getAsJsonObject("cardapio");
        // Removing the delivery days from the store's menu record leaves the day and time spinners
        // with nothing to choose.
        JsonElement days = menu.remove("scheduledays");
        tap(d, "Finalizar Pedido");
        waitTitle(d, "Entrega");
        waitForText(d, "Rua Inácio Higino");
        d.findViewById(R.id.button).performClick();
        expectToast("Favor escolher o dia e o horário");
        // The days are put back and the step is reopened through back and checkout, so it loads
        // them again.
        menu.add("scheduledays", days);
        d.onBackPressed();
        waitTitle(d, "Carrinho");
        tap(d, "Finalizar Pedido");
        deliveryStep(d);
        tap(d, "Consumir na mesa");
        // Choosing a table with no number filled in is refused.
        d.findViewById(R.id.button).performClick();
        expectToast("Favor informar a mesa");
        ((EditText) d.findViewById(R.id.tablenumber)).setText("12");
        proceed(d, "Forma de Pagamento");
        // Back from payment returns to the delivery step, where switching to an address must still
        // check the form.
        d.onBackPressed();
        deliveryStep(d);
        tap(d, "Entrega no endereço");
        waitForText(d, "Rua Inácio Higino");
        int[] fields = {R.id.address, R.id.number, R.id.reference, R.id.city};
        String[] toasts = {"Informe o endereço", "Informe o número", "Informe um ponto de referência", "Informe a cidade"};
        // Each required field is emptied in turn and then restored, so every round fails on that
        // field alone and shows its own toast.
        for (int i = 0; i < fields.length; i++) {
            EditText field = d.findViewById(fields[i]);
            String kept = field.getText().toString();
            field.setText("");
            d.findViewById(R.id.button).performClick();
            expectToast(toasts[i]);
            field.setText(kept);
        }

        // Back on the table option, the number 12 entered before is kept, and the step moves on.
        tap(d, "Consumir na mesa");
        proceed(d, "Forma de Pagamento");
        d.findViewById(R.id.button).performClick();
        // The payment step refuses to move on with no method chosen.
        expectToast("Escolha a forma de pagamento");
        tapItem(d, "Pix");
        proceed(d, "Finalizar Pedido");
        shows(d, "Total\nR$ 45,90\n");
        shows(d, "Hoje. 11:30\nMesa: \n12\nPagamento: \nPix");

        String token = session.getAuthenticationtoken();
        // With an invalid token the checkout closes its dialog, starts nothing, and the server
        // stores no order 1302.
        session.setAuthenticationtoken("expirado");
        d.findViewById(R.id.btnCheckout).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertNull(record("orders", 1302));
        // With the real token restored, the same checkout succeeds and the panel shows order 1302.
        session.setAuthenticationtoken(token);
        d.findViewById(R.id.btnCheckout).performClick();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        PanelActivity panel = next(PanelActivity.class).get();
        waitForText(panel, "Status: Processando");
        shows(panel, "Pedido: \n1302\n");
        shows(panel, "Entrega: \nHoje. 11:30\nRetirada:\nMesa 12\nPagamento: \nPix\n");
    }

    /** E7: the panel's order list opens an order; its status follows the server every two minutes, also after a stop. */
    @Test
    public void myOrdersAndStatusRefresh() throws Exception {
        signIn("ana@exemplo.com.br", "senha123");
        main = startApp();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(4);
        waitForText(main, "Meus Pedidos");
        tap(main, "Meus Pedidos");
        ActivityController<PanelActivity> orders = next(PanelActivity.class);
        PanelActivity panel = orders.get();
        waitForText(panel, "Pizzaria Bella Napoli");
        tapItem(panel, "Pizzaria Bella Napoli");
        waitForText(panel, "Status: Entregue");
        shows(panel, "Endereço: \nRua Inácio Higino, 310 - Praia da Costa - Ao lado da padaria - Vila Velha/ES\nPagamento: \nPix\n"
                + "Observação: \nSem cebola, por favor.\n");
        assertNull(view(decor(panel), "Falar com a loja pelo WhatsApp"));

        // The order's status is changed in the server data, and the main looper is advanced 120
        // seconds so the screen's periodic refresh runs.
        record("orders", 1301).addProperty("status", "Cancelado");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        waitForText(panel, "Status: Cancelado");

        // Away and back, the status still follows the server.
        orders.pause().stop().start().resume();
        record("orders", 1301).addProperty("status", "Processando");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        waitForText(panel, "Status: Processando");
    }

    // ---- helpers ---------------------------------------------------------------------------------

    /** From the app's start: Home's featured store (the pizzeria) opens on its menu tab. */
    private ActivityController<StoreActivity> openStore() throws Exception {
        if (main == null) {
            main = startApp();
        }
        waitForText(main, "Destaque");
        AbsListView list = listOf(view(decor(main), "Destaque"));
        // The featured store is the row right after the "Destaque" header. Subtracting the first
        // visible position turns the adapter position into a child index; for example, a header at
        // 2 with 0 first visible gives child 3.
        int position = list.getPositionForView(view(decor(main), "Destaque")) + 1;
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        ActivityController<StoreActivity> store = next(StoreActivity.class);
        waitForText(store.get(), "Pizza Margherita");
        return store;
    }

    /** Taps a menu row: DeliveryActivity opens on the item's first step. */
    private DeliveryActivity item(StoreActivity store, String name, String title) throws Exception {
        tap(store, name);
        DeliveryActivity d = next(DeliveryActivity.class).get();
        waitTitle(d, title);
        return d;
    }

    /** The step's button, then the next step's title. */
    private void proceed(AppCompatActivity a, String title) throws Exception {
        a.findViewById(R.id.button).performClick();
        waitTitle(a, title);
    }

    private void deliveryStep(DeliveryActivity d) throws Exception {
        waitTitle(d, "Entrega");
        waitUntil(() -> ((Spinner) d.findViewById(R.id.time)).getCount() > 0 && ((Spinner) d.findViewById(R.id.day)).getCount() > 0);
    }

    /** A cart row's +/- button; the cart rebuilds itself. */
    private DeliveryActivity cartButton(DeliveryActivity d, String label, String sign) {
        // The sign button is looked up among the siblings of the row's label, so it belongs to
        // that item's row.
        view((View) view(decor(d), label).getParent(), sign).performClick();
        idle();
        return d;
    }

    private static void shows(Activity a, String text) {
        String screen = texts(decor(a));
        assertTrue(screen, screen.contains(text));
    }

    private void waitTitle(AppCompatActivity a, String title) throws Exception {
        try {
            // String.valueOf turns a null title into "null", so the check does not throw while the
            // step is loading.
            waitUntil(() -> title.equals(String.valueOf(a.getSupportActionBar().getTitle())));
        } catch (AssertionError e) {
            throw new AssertionError("title " + a.getSupportActionBar().getTitle() + ", not " + title + "\n" + texts(decor(a)));
        }
    }

    private <T extends Activity> ActivityController<T> next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A null intent throws here instead of giving an assertion message.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private void expectToast(String text) throws Exception {
        try {
            waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("toast " + ShadowToast.getTextOfLatestToast() + ", not " + text);
        }
        // Clearing the toast keeps a later expectToast from matching an old one.
        ShadowToast.reset();
    }

    /** A button of the latest dialog; its listener runs through the main looper. */
    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks the first shown text starting with the given one, or its nearest clickable parent. */
    private void tap(Activity a, String text) throws Exception {
        View v = view(decor(a), text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** Clicks the list row showing the text, as a list item click. */
    private void tapItem(Activity a, String text) throws Exception {
        View v = view(decor(a), text);
        AbsListView list = listOf(v);
        while (v.getParent() != list) v = (View) v.getParent();
        list.performItemClick(v, list.getPositionForView(v), 0);
        idle();
    }

    private void select(Activity a, int spinner, String item) throws Exception {
        Spinner s = a.findViewById(spinner);
        // A list can be loaded twice (the times: for today, then for the first day shown), so the
        // choice must outlast a late reload.
        waitUntil(() -> {
            // Every round sets the selection again, idles, waits 300 ms for a late reload to land,
            // and then checks that the choice held.
            for (int i = 0; i < s.getCount(); i++) {
                if (item.equals(s.getItemAtPosition(i).toString())) s.setSelection(i);
            }
            idle();
            Thread.sleep(300);
            idle();
            return item.equals(String.valueOf(s.getSelectedItem()));
        });
        idle();
        assertEquals(item, s.getSelectedItem().toString());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AbsListView listOf(View v) {
        while (!(v instanceof AbsListView)) v = (View) v.getParent();
        return (AbsListView) v;
    }

    private static TextView view(View root, String text) {
        // Matches shown views by prefix, depth first, and returns the first one found in child
        // order.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().startsWith(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = view(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Returns the first view of the type depth first, the root included, or null.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A record of the stand-in's data, to change what the store itself would change. */
    private JsonObject record(String collection, long id) throws Exception {
        // The server's private data field and its find method are reached by reflection. The
        // result is null when no record exists, and the tests rely on changes made to the returned
        // object reaching the server's later replies.
        Field field = GuideServer.class.getDeclaredField("data");
        field.setAccessible(true);
        Object data = field.get(server);
        Method find = data.getClass().getDeclaredMethod("find", String.class, long.class);
        find.setAccessible(true);
        return (JsonObject) find.invoke(data, collection, id);
    }
}
