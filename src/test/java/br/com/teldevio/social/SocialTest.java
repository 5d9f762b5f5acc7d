/*
 * Robolectric tests for the guide's social network: the feed, single posts, comments, user
 * profiles, and the panel's own-post list with its create and edit form. Most tests start the Home
 * screen, open the feed through the drawer, then reach other screens by clicking views inside rows
 * and taking the next started activity or intent. Row views are built fresh from each list's
 * adapter, so clicks on them reach the listeners the adapter sets. The base class's test server
 * keeps state within a test, so a post created or edited here is read back later, and a test can
 * override one path's reply to simulate an empty answer.
 */
package br.com.teldevio.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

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
import java.io.FileOutputStream;
import java.util.HashMap;

import br.com.teldevio.GuideTestBase;
import br.com.teldevio.R;
import br.com.teldevio.activity.MainActivity;
import br.com.teldevio.activity.SocialActivity;
import br.com.teldevio.activity.TertiaryActivity;
import br.com.teldevio.activity.store.OfferActivity;
import br.com.teldevio.activity.store.StoreActivity;
import br.com.teldevio.panel.LoginActivity;
import br.com.teldevio.panel.PanelActivity;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.session.AppController;

/** Jobs H1-H6: social feed, post, comments, profile, new post, my posts and edit post. */
@Config(qualifiers = "w400dp-h1400dp")
public class SocialTest extends GuideTestBase {

    /** H1: the Home drawer opens the feed (share: its page); rows open the post, the author, the reviewed offer or store. */
    @Test
    public void feedOpensPostsProfilesAndReviewedStores() throws Exception {
        SocialActivity feed = drawer(startApp(), R.id.action_social, SocialActivity.class);
        // Waiting for a post title, a price and two review texts proves both posts and reviews
        // have loaded.
        waitForText(feed, "Cachorro encontrado na Praia da Costa");
        waitForText(feed, "R$ 600,00");
        waitForText(feed, "Preço bom e serviço rápido.");
        waitForText(feed, "Atendimento honesto, resolveram o barulho da suspensão.");
        // One bar: the activity's own is hidden; the feed's has its title and the up arrow.
        assertFalse(feed.findViewById(R.id.toolbar).isShown());
        assertEquals("Rede social", String.valueOf(feed.getSupportActionBar().getTitle()));
        assertTrue((feed.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(feed).clickMenuItem(R.id.action_share);
        // The shared text is the social page under the test server's base URL.
        assertEquals(server.baseUrl() + "/rede-social", shadowOf(feed).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        ListView list = feed.findViewById(android.R.id.list);
        // Newest first: posts 1003, 1002, 1001, then reviews 604 (product 501) and 603 (company 11).
        row(list, 1).findViewById(R.id.body).performClick();
        // These row clicks record their intents on the application's shadow, so that is where the
        // test reads them.
        Intent post = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("post", post.getStringExtra("service"));
        assertEquals("1002", post.getStringExtra("id"));
        row(list, 1).findViewById(R.id.layout).performClick();
        Intent dweller = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("dweller", dweller.getStringExtra("service"));
        assertEquals("2", dweller.getStringExtra("id"));
        row(list, 3).findViewById(R.id.body).performClick();
        // Row 3 is a review of product 501 and opens OfferActivity; visit checks the screen and
        // returns the intent carrying the id.
        assertEquals("501", visit(OfferActivity.class, "Cartão em até 3x sem juros").getStringExtra("id"));
        row(list, 4).findViewById(R.id.body).performClick();
        // Row 4 reviews company 11; the store's id is read from the application-wide
        // AppController, not from the intent.
        visit(StoreActivity.class, "Auto Center Praia");
        assertEquals(11, ((AppController) RuntimeEnvironment.getApplication()).getId());
        shadowOf(feed).clickMenuItem(android.R.id.home);
        // The up arrow finishes the feed.
        assertTrue(feed.isFinishing());
    }

    /** H2: a post with its price, contacts and description; the phone opens the dialer. */
    @Test
    public void postShowsDetailsAndContacts() throws Exception {
        SocialActivity post = openPost(startApp(), "Vendo sofá 3 lugares");
        waitForText(post, "R$ 600,00");
        String screen = texts(post.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Bruno Lima") && screen.contains("Itapuã")
                && screen.contains("Sofá retrátil cinza, 2 anos de uso, sem manchas. Retirar no local."));
        // The dial URI holds the post's phone as bare digits after "tel:".
        post.findViewById(R.id.phone).performClick();
        Intent dial = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:27997654321", dial.getDataString());
    }

    /** H2: an empty answer leaves the post unfilled and its author strip idle. */
    @Test
    public void emptyPostAnswerShowsNoPage() throws Exception {
        // An empty reply body for the post path simulates a server with nothing to return.
        server.replies.put("/mobile/post", "");
        SocialActivity post = openPost(startApp(), "Vendo sofá 3 lugares");
        // The progress dialog closing marks the end of the request.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(texts(post.getWindow().getDecorView()).contains("Bruno Lima"));
        post.findViewById(R.id.layout).performClick();
        // With no post loaded, a tap on the author strip starts no activity, so the next started
        // intent is null.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** H1, H2: the feed and a post, left while they load, show on return. */
    @Test
    public void feedAndPostLeftWhileLoadingShowOnReturn() throws Exception {
        ((NavigationView) startApp().findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.action_social, 0);
        // The empty lambda means nothing is done while the feed is away.
        SocialActivity feed = leaveWhileLoading(SocialActivity.class, f -> { });
        waitForText(feed, "Vendo sofá 3 lugares");
        row(feed.findViewById(android.R.id.list), 1).findViewById(R.id.body).performClick();
        // The post opened from the feed is also left while it loads and must fill in on return.
        SocialActivity post = leaveWhileLoading(SocialActivity.class, p -> { });
        waitForText(post, "R$ 600,00");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** H3: comment after login (empty text refused); remove only your own comment. */
    @Test
    public void commentsNeedLoginAndOnlyTheAuthorRemovesThem() throws Exception {
        SocialActivity post = openPost(startApp(), "Feira de artesanato no sábado");
        waitForText(post, "Vai ter comida também?");
        EditText text = post.findViewById(R.id.commentaryText);
        text.setText("Estarei lá");
        post.findViewById(R.id.button).performClick();
        // Without a session the comment is refused with login_first and LoginActivity opens with
        // the "commentary" service.
        assertEquals(post.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
        assertEquals("commentary", startNext(LoginActivity.class).getIntent().getStringExtra("service"));

        // The same post screen is reused after signing in; it is not reopened.
        signIn("ana@exemplo.com.br", "senha123");
        text.setText("");
        // An empty comment is refused with missing_description before any request.
        post.findViewById(R.id.button).performClick();
        assertEquals(post.getString(R.string.missing_description), ShadowToast.getTextOfLatestToast());
        text.setText("Estarei lá");
        post.findViewById(R.id.button).performClick();
        // The box itself shows the text until the server answers; then it is cleared and the list shows it.
        waitUntil(() -> "Comentário publicado".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text.getText().toString());
        waitForText(post, "Estarei lá");

        // Bruno's comment (first row) gives no dialog; Ana's own (last row) asks, then goes.
        ListView comments = post.findViewById(R.id.list);
        // The current latest dialog is kept so that assertSame, an identity check, shows no new
        // dialog appeared.
        Dialog progress = ShadowDialog.getLatestDialog();
        longPress(comments, 0);
        assertSame(progress, ShadowDialog.getLatestDialog());
        // Row 2 is Ana's new comment; the long press asks for confirmation and the positive button
        // removes it.
        longPress(comments, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Comentário removido".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> !texts(post.getWindow().getDecorView()).contains("Estarei lá"));

        // The server itself refuses to remove someone else's comment.
        HashMap<String, String> parameters = new HashMap<>();
        // A direct POST with comment id 1101 and login 1, carrying the session's authentication
        // token, is answered with success false and the refusal message.
        parameters.put("id", "1101");
        parameters.put("login", "1");
        JSONObject refused = new JSONObject(ConnectHttpURL.postRequest(post, server.baseUrl()
                + "/mobile/panel/commentary/remove", parameters, session.getAuthenticationtoken()));
        assertFalse(refused.getBoolean("success"));
        assertEquals("Você só pode remover os seus comentários", refused.getString("dialog"));
    }

    /** H4: the author strip opens the profile with the user's posts and reviews; rows open the post, offer or store. */
    @Test
    public void profileListsTheUsersPosts() throws Exception {
        SocialActivity post = openPost(startApp(), "Feira de artesanato no sábado");
        waitForText(post, "Ana Souza");
        post.findViewById(R.id.layout).performClick();
        // The author strip opens a SocialActivity with the "dweller" service.
        SocialActivity profile = startNext(SocialActivity.class);
        assertEquals("dweller", profile.getIntent().getStringExtra("service"));
        waitForText(profile, "Pizza excelente e a entrega chegou antes do previsto.");
        String screen = texts(profile.getWindow().getDecorView());
        // The profile lists only this user's posts, so Bruno's sofa post must be absent.
        assertTrue(screen, screen.contains("Ana Souza") && screen.contains("Feira de artesanato no sábado")
                && !screen.contains("Vendo sofá 3 lugares"));
        ListView list = profile.findViewById(android.R.id.list);
        // Rows: header, post 1001, review 604 (product 501), review 601 (company 10).
        shadowOf(list).performItemClick(2);
        assertEquals("501", visit(OfferActivity.class, "Cartão em até 3x sem juros").getStringExtra("id"));
        shadowOf(list).performItemClick(3);
        // Position 3 reviews company 10, whose store id ends up in AppController.
        visit(StoreActivity.class, "Pizzaria Bella Napoli");
        assertEquals(10, ((AppController) RuntimeEnvironment.getApplication()).getId());
        // Position 1 reopens post 1001 with its comments.
        shadowOf(list).performItemClick(1);
        SocialActivity again = startNext(SocialActivity.class);
        assertEquals("1001", again.getIntent().getStringExtra("id"));
        waitForText(again, "Que legal, vou passar lá!");
    }

    /** H5: Panel, My posts, new post: the form checks, then the post with its image reaches the feed. */
    @Test
    public void newPostIsCheckedAndPublished() throws Exception {
        // Signing in comes first, so the Home screen starts with a session.
        signIn("ana@exemplo.com.br", "senha123");
        MainActivity main = startApp();
        PanelActivity panel = myPosts(main);
        waitForText(panel, "Feira de artesanato no sábado");
        panel.findViewById(R.id.fab).performClick();
        TertiaryActivity form = startNext(TertiaryActivity.class);
        assertEquals("redesocial", form.getIntent().getStringExtra("service"));
        Spinner type = form.findViewById(R.id.type);
        EditText price = form.findViewById(R.id.price);
        EditText phone = form.findViewById(R.id.phone);
        // The phone field is prefilled with the account's phone.
        assertEquals("(27) 99876-5432", phone.getText().toString());

        submit(form, form.getString(R.string.select_type));
        // Index 2 selects a type that needs a price; idling the main looper lets the selection
        // callback run before the price field's visibility is checked.
        type.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, price.getVisibility());
        // The price checks in order: empty gives missing_price, "doze" fails number parsing, "0"
        // is treated as missing, and "R$ 1500,00" with its prefix and comma decimals is accepted.
        submit(form, form.getString(R.string.missing_price));
        price.setText("doze");
        submit(form, "Preço incorreto");
        price.setText("0");
        submit(form, "Informe o Preço");
        price.setText("R$ 1500,00");
        submit(form, form.getString(R.string.missing_title));
        ((EditText) form.findViewById(R.id.title)).setText("Bicicleta aro 26");
        submit(form, "Informe a descrição");
        ((EditText) form.findViewById(R.id.description)).setText("Bicicleta revisada, pneus novos.");
        phone.setText("");
        submit(form, "Informe o telefone");
        // "2799" is too short for the phone pattern, so the format message shows.
        phone.setText("2799");
        submit(form, "Informe o telefone no formato (027) 99999-9999");
        phone.setText("(27) 99876-5432");

        // The picked image is uploaded as the post's "logo".
        File image = File.createTempFile("bike", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 4x4 PNG is written to a temp file; PNG is lossless, so the quality argument has no
            // effect.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        form.findViewById(R.id.upload).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker's result returns the file's Uri as intent data, as a chosen image would.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        form.findViewById(R.id.button).performClick();
        waitUntil(() -> "Publicação enviada com sucesso".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast the form finishes.
        assertTrue(form.isFinishing());

        // Back on the Home screen, the drawer opens the feed.
        SocialActivity feed = drawer(main, R.id.action_social, SocialActivity.class);
        waitForText(feed, "Bicicleta aro 26");
        waitForText(feed, "R$ 1500,00");
        HashMap<String, String> parameters = new HashMap<>();
        // Row 0 holds the newest post; its hidden id TextView gives the id for a direct GET with
        // an empty token.
        parameters.put("id", ((TextView) row(feed.findViewById(android.R.id.list), 0).findViewById(R.id.id)).getText().toString());
        JSONObject post = new JSONObject(ConnectHttpURL.getRequest(feed, server.baseUrl() + "/mobile/post", parameters, ""));
        assertEquals("Bicicleta aro 26", post.getString("title"));
        // A non-empty thumbnail shows the uploaded image was stored with the post.
        assertFalse(post.getString("thumbnail").isEmpty());

        // H6: edited and saved unchanged, the form's "R$ 1500,00" is accepted again.
        PanelActivity mine = myPosts(main);
        waitForText(mine, "Bicicleta aro 26");
        shadowOf((ListView) mine.findViewById(android.R.id.list)).performItemClick(1);
        // The edit form opens inside the panel activity, so the test waits until its price view
        // exists and holds the saved text.
        waitUntil(() -> mine.findViewById(R.id.price) != null && "R$ 1500,00".equals(((EditText) mine.findViewById(R.id.price)).getText().toString()));
        // Saving unchanged proves the formatted price passes validation again.
        mine.findViewById(R.id.button).performClick();
        waitUntil(() -> "Publicação atualizada com sucesso".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** H6: My posts opens the edit form, loaded from the server; the update is saved. */
    @Test
    public void myPostIsEdited() throws Exception {
        signIn("ana@exemplo.com.br", "senha123");
        MainActivity main = startApp();
        PanelActivity panel = myPosts(main);
        waitForText(panel, "Feira de artesanato no sábado");
        // Position 0 is the first own post; the form is filled from the server, so the wait is on
        // the address field's loaded text.
        shadowOf((ListView) panel.findViewById(android.R.id.list)).performItemClick(0);
        waitUntil(() -> panel.findViewById(R.id.address) != null && "Praça Duque de Caxias, Centro".equals(
                ((EditText) panel.findViewById(R.id.address)).getText().toString()));
        // Type position 1 is the saved type of this post.
        assertEquals(1, ((Spinner) panel.findViewById(R.id.type)).getSelectedItemPosition());
        EditText title = panel.findViewById(R.id.title);
        assertEquals("Feira de artesanato no sábado", title.getText().toString());
        title.setText("Feira de artesanato no domingo");
        ((EditText) panel.findViewById(R.id.phone)).setText("(27) 99876-5432");
        panel.findViewById(R.id.button).performClick();
        waitUntil(() -> "Publicação atualizada com sucesso".equals(ShadowToast.getTextOfLatestToast()));
        // The list shows the new title after the update.
        waitForText(panel, "Feira de artesanato no domingo");

        SocialActivity post = openPost(main, "Feira de artesanato no domingo");
        // The post screen shows the phone saved by the edit.
        waitForText(post, "(27) 99876-5432");
    }

    // ---- helpers -----------------------------------------------------------------------------

    private <T extends Activity> T drawer(MainActivity main, int item, Class<T> type) {
        NavigationView navigation = main.findViewById(R.id.navigation_view);
        // The drawer UI stays closed; only the item's handler runs before the launched activity is
        // taken.
        navigation.getMenu().performIdentifierAction(item, 0);
        return startNext(type);
    }

    /** Opens the feed from the Home drawer and taps the post with this title. */
    private SocialActivity openPost(MainActivity main, String title) throws Exception {
        SocialActivity feed = drawer(main, R.id.action_social, SocialActivity.class);
        waitForText(feed, title);
        ListView list = feed.findViewById(android.R.id.list);
        // Rows are matched by exact title across the whole adapter, and the first match is opened.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                row.findViewById(R.id.body).performClick();
                return startNext(SocialActivity.class);
            }
        }
        // No row with that title fails the test with its name.
        throw new AssertionError("no post " + title);
    }

    /** Opens the screen the app asked for; once it shows the text, leaves it as the back key does. */
    private Intent visit(Class<? extends Activity> type, String shows) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent must target exactly the expected class before the screen is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        waitForText(screen.get(), shows);
        screen.get().onBackPressed();
        // After back, the screen is paused, stopped and destroyed so it does not outlive the
        // check.
        screen.pause().stop().destroy();
        return intent;
    }

    /** The Panel page's "my posts" row. */
    private PanelActivity myPosts(MainActivity main) throws Exception {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // The last pager page holds the Panel; its rows are inflated later, hence the wait for the
        // posts view.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        waitUntil(() -> main.findViewById(R.id.posts) != null);
        main.findViewById(R.id.posts).performClick();
        PanelActivity panel = startNext(PanelActivity.class);
        // Own posts open PanelActivity with the "redesocial" service, the same value the new-post
        // form carries.
        assertEquals("redesocial", panel.getIntent().getStringExtra("service"));
        return panel;
    }

    /** The row the feed's own adapter draws for this position. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new view, detached from the list, on every
        // call.
        return list.getAdapter().getView(position, null, list);
    }

    private static void longPress(ListView list, int position) {
        // The list's long-click listener is called directly with the position also passed as the
        // row id; it throws if no listener is set.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
    }

    private void submit(Activity form, String expected) {
        // As in the form checks elsewhere, only the latest toast is compared, so each call checks
        // a single refusal.
        form.findViewById(R.id.button).performClick();
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }
}
