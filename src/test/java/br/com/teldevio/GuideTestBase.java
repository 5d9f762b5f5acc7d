package br.com.teldevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import br.com.teldevio.activity.MainActivity;
import br.com.teldevio.activity.SplashActivity;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.session.SessionManager;
import guideserver.GuideServer;

/** Starts a fresh stand-in server for each test and points the app's session at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class GuideTestBase {

    protected GuideServer server;
    protected SessionManager session;

    @Before
    public void startServer() {
        server = GuideServer.start(0);
        session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setWebsite(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The app's own start: launcher, home payload, MainActivity. */
    protected MainActivity startApp() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return startNext(MainActivity.class);
    }

    /** Signs in as Login does (POST /login) and keeps the profile in the session. */
    protected void signIn(String email, String password) throws Exception {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("login", email);
        parameters.put("password", password);
        JSONObject user = new JSONObject(ConnectHttpURL.postRequest(RuntimeEnvironment.getApplication(), server.baseUrl() + "/login", parameters, ""));
        session.setLogin(user.getLong("id"));
        session.setAuthenticationtoken(user.getString("authenticationtoken"));
        session.setLoginname(user.getString("name"));
        session.setLoginphone(user.getString("phone"));
        session.setLoginemail(user.getString("email"));
    }

    /** Runs the main looper until the condition holds (background AsyncTasks run on real threads). */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Waits until the activity's screen shows the text. */
    protected void waitForText(Activity activity, final String text) throws Exception {
        final View decor = activity.getWindow().getDecorView();
        try {
            waitUntil(() -> texts(decor).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" on screen:\n" + texts(decor));
        }
    }

    /** Starts the activity that the app asked to start last. */
    protected <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Opens the activity the app asked to start last while the server holds its answers, takes the
     * step on it, leaves it (home key) while it still loads, lets the answers go and comes back.
     */
    protected <T extends Activity> T leaveWhileLoading(Class<T> type, Consumer<T> step) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return leaveWhileLoading(type, intent, step);
    }

    /** As above, for an activity opened with the given intent. */
    protected <T extends Activity> T leaveWhileLoading(Class<T> type, Intent intent, Consumer<T> step) {
        server.hold();
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        step.accept(screen.get());
        screen.pause().stop();
        server.release();
        return screen.restart().resume().get();
    }

    /** All texts shown under a view, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(texts(group.getChildAt(i)));
        }
        return out.toString();
    }
}
