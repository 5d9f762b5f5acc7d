/*
 * Runs the app from SplashActivity against the server that GuideTestBase starts. The first test
 * checks the session values left by the home load, the page and navigation counts, and the home
 * texts, then saves a screenshot under target/screenshots. The second test sets the portal flags
 * in the session directly and opens MainActivity with service "panel" to check which pages exist
 * and which one is selected. The tall screen qualifier and native graphics let the whole home
 * layout render, so it can be drawn into a bitmap.
 */
package br.com.teldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import br.com.teldevio.activity.MainActivity;
import br.com.teldevio.activity.SplashActivity;
import br.com.privemex.util.session.AppController;

/** The app's start: launcher, home payload, MainActivity with its pages. Also the README's start command. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
public class StartTest extends GuideTestBase {

    @Test
    public void launcherLoadsHomeAndOpensMainActivity() throws Exception {
        // Splash starts the home load and finishes at once. A started activity shows up only after
        // the load, which is why the session checks follow the wait.
        Robolectric.buildActivity(SplashActivity.class).setup();
        final AppController controller = (AppController) RuntimeEnvironment.getApplication();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("guiademo", session.getDatabase());
        // The website stays the test server's address, because Splash seeds it only when it is
        // empty.
        assertEquals(server.baseUrl(), session.getWebsite());
        assertTrue(session.getLauncher() != 0);

        final MainActivity main = startNext(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.viewpager);
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // The portal has jobs and bus: Home, Offers, Jobs, Bus, Panel.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, navigation.getMenu().size());

        // "Alimentação" is a home category, and its appearance means the home lists are filled.
        waitForText(main, "Alimentação");
        View decor = main.getWindow().getDecorView();
        String screen = texts(decor);
        System.out.println("== Home ==\n" + screen);
        assertTrue(screen.contains(controller.getBanner().getText()));

        // The decor's size comes from the w400dp-h1400dp qualifier, so the bitmap covers the whole
        // rendered screen.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/home.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
    }

    @Test
    public void pagesFollowPortalFlagsAndServiceSelectsPanel() {
        // With jobs off and bus on, the pages are Home, Offers, Bus and Panel: four in all, with
        // Bus at index 2 and Panel at 3.
        session.setJob(false);
        session.setBus(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("service", "panel");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Ônibus", navigation.getMenu().getItem(2).getTitle().toString());
        // Service "panel" selects the last page, index 3, and its navigation item is checked to
        // match.
        assertEquals(3, pager.getCurrentItem());
        assertTrue(navigation.getMenu().getItem(3).isChecked());
    }
}
