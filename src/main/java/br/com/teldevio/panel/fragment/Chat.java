/*
 * Shows one conversation between the signed-in user and the user whose id arrives in the fragment
 * arguments under "usuario". After the activity is created, a first task loads the chat, puts the
 * other user's name and circular photo in a custom action bar, and fills the list. The send button
 * posts the typed text and rebuilds the list from the reply; while the fragment is started, a
 * Timer polls for new messages. The three tasks share the chat field, and each one that gets a
 * usable reply replaces the list adapter with a new AdapterChat built from chat.getList().
 */
package br.com.teldevio.panel.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.teldevio.panel.adapter.AdapterChat;
import br.com.teldevio.panel.classes.ChatClass;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Chat extends ListFragment {

    View view;

    /**
     * Set in onAttach; used for dialogs, toasts, the action bar, resources and network checks.
     */
    Activity activity;
    /**
     * Each field holds only the latest instance of its task: each send replaces task2 and each
     * timer tick replaces task3, so onDestroy can reach only the most recent ones.
     */
    MyAsyncTask task1;
    InsertAsyncTask task2;
    NewMessageAsyncTask task3;

    SessionManager session;
    AppController controller;

    /**
     * Read from the session when the activity is created and again before each send; passed to
     * every AdapterChat and sent by the poller.
     */
    long loginId;

    /**
     * Shared by all three tasks, each of which may overwrite it with its own reply; a failed send
     * or poll sets it to null.
     */
    ChatClass chat;
    ListView listView;
    EditText message;
    /**
     * Created in onStart and cancelled in onStop.
     */
    Timer timer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.chat, container, false);

        session = new SessionManager(activity.getApplicationContext());
        controller = (AppController) activity.getApplicationContext();

        // A custom ListFragment layout must contain a ListView with the id android.R.id.list.
        listView = (ListView) view.findViewById(android.R.id.list);

        ((AppCompatActivity) activity).getSupportActionBar().setTitle("");

        message = (EditText) view.findViewById(R.id.message);

        Button button = (Button) view.findViewById(R.id.button);
        button.setOnClickListener(insert);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        HashMap<String, String> parameters = new HashMap<>();
        Bundle bundle = getArguments();

        loginId = session.getLogin();

        parameters.put("login", String.valueOf(loginId));
        parameters.put("usuario", bundle.getString("usuario"));

        task1 = new MyAsyncTask(parameters);
        task1.execute();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Polls the server for new messages every five seconds while the chat is shown; onStop
        // cancels the timer and each start creates a new one.
        timer = new Timer();
        // The first poll runs 5 s after the screen starts, not immediately. The polling
        // endpoint takes the other user as "recipient", not "usuario".
        timer.schedule(new TimerTask() {
            // Runs on the Timer's own thread once per period and starts a new NewMessageAsyncTask
            // each time.
            @Override
            public void run() {
                HashMap<String, String> parameters = new HashMap<>();
                Bundle bundle = getArguments();

                parameters.put("login", String.valueOf(loginId));
                parameters.put("recipient", bundle.getString("usuario"));

                task3 = new NewMessageAsyncTask(parameters);
                task3.execute();
            }
        }, 5 * 1000, 5 * 1000);
    }

    /**
     * Takes a fresh login id from the session, then posts the current text with the other user's
     * id.
     */
    public View.OnClickListener insert = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap<String, String> parameters = new HashMap<>();
            Bundle bundle = getArguments();

            loginId = session.getLogin();

            parameters.put("login", String.valueOf(loginId));
            parameters.put("usuario", bundle.getString("usuario"));
            // String.valueOf on the field's Editable yields its current text.
            parameters.put("message", String.valueOf(message.getText()));

            task2 = new InsertAsyncTask(parameters);
            task2.execute();
        }
    };

    /**
     * Initial load with a progress dialog; after it, only the insert and poll tasks update the
     * list.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog pDialog;
        HashMap<String, String> parameters;

        String response = "";

        public MyAsyncTask(HashMap<String, String> parameters) {
            this.parameters = parameters;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Por favor, espere...");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected  Void doInBackground(Void... params) {
            try {
                String url =  session.getWebsite() + "/mobile/panel/chat";

                // Sends the "chats" key, the login id and the token with the request; the reply is
                // parsed as a ChatClass.
                response = ManageGuiaResponse.getResponse(activity, url, parameters, "chats", session.getLogin(), session.getAuthenticationtoken());

                // An empty or null reply skips parsing, so chat keeps whatever it held before.
                if(response != null && !response.isEmpty()) {

                    // Dates in the reply must use this pattern: abbreviated month, day, year and
                    // 24-hour time. A JsonParseException from a mismatch is caught below and
                    // leaves chat as it was.
                    Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy, HH:mm:ss").create();
                    chat = gson.fromJson(response, new TypeToken<ChatClass>(){}.getType());

                    // The photo is downloaded only when the other user is present and has one;
                    // offline or a failed download leaves the bitmap null.
                    if(chat.getLogin() == null) {
                        chat.setBitmap(null);
                    } else if (!chat.getLogin().getPhoto()) {
                        chat.setBitmap(null);
                    } else {
                        if(Utils.isNetworkAvailable(activity)) {
                            try {
                                String source = session.getWebsite() + "/files/usuario/" + String.valueOf(chat.getLogin().getId()) + ".png";
                                chat.setBitmap(ConnectHttpURL.getImage(activity, source));
                            } catch (Exception ex) {
                                chat.setBitmap(null);
                            }
                        } else {
                            chat.setBitmap(null);
                        }
                    }
                }

            } catch (OutOfMemoryError | JsonParseException ex) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            if (pDialog.isShowing())
                pDialog.dismiss();

            // Without a conversation (no reply, or one that is not a chat) the screen stays hidden;
            // the connection message appears only when the device is offline.
            if(chat == null) {
                if(!Utils.isNetworkAvailable(activity))
                    Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                return;
            }

            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();

            // Custom display must be enabled, or the view set with setCustomView at the end is not
            // drawn.
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setTitle("");

            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.layout);
            // The chat layout becomes visible only once a conversation has been read.
            relativeLayout.setVisibility(View.VISIBLE);

            LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.custom_action_bar, null);

            TextView textView = (TextView) v.findViewById(R.id.title);
            ImageView imageView = (ImageView) v.findViewById(R.id.imageView);

            // Without the other user the title stays empty.
            if(chat.getLogin() != null)
                textView.setText(chat.getLogin().getName());

            Bitmap photoImage;

            if(chat.getBitmap() != null) {
                photoImage  = chat.getBitmap();
            } else {
                // Placeholder used when the other user has no photo or it could not be downloaded.
                photoImage  = BitmapFactory.decodeResource(activity.getResources(), R.drawable.person_gray);
            }

            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), photoImage);
            roundedBitmapDrawable.setCircular(true);
            // The radius is half the larger side; a 200x150 bitmap gets a radius of 100.
            roundedBitmapDrawable.setCornerRadius(Math.max(photoImage.getWidth(), photoImage.getHeight()) / 2.0f);
            imageView.setImageDrawable(roundedBitmapDrawable);

            actionBar.setCustomView(v);

            AdapterChat adapter = new AdapterChat(activity, loginId, chat.getList());
            listView.setAdapter(adapter);
            // ALWAYS_SCROLL, together with stacking from the bottom, keeps the newest messages in
            // view and scrolls down on each data change.
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            listView.setStackFromBottom(true);
        }
    }

    /**
     * Posts one message with a progress dialog; the reply is the updated conversation.
     */
    private class InsertAsyncTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog pDialog;
        HashMap<String, String> parameters;

        String response = "";

        public InsertAsyncTask(HashMap<String, String> parameters) {
            this.parameters = parameters;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Por favor, espere...");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected  Void doInBackground(Void... params) {
            try {
                String url =  session.getWebsite() + "/mobile/panel/messages/insert";

                // An OutOfMemoryError is caught and leaves response as "", which the parse below
                // turns into no chat.
                response = ConnectHttpURL.postRequest(activity, url, parameters, session.getAuthenticationtoken());

            } catch (OutOfMemoryError ex) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            if (pDialog.isShowing())
                pDialog.dismiss();

            // The input is cleared after every reply, whether or not the send succeeded.
            message.setText("");

            Gson gson = new Gson();
            try {
                chat = gson.fromJson(response, new TypeToken<ChatClass>(){}.getType());
            } catch (JsonParseException ex) {
                chat = null;
            }

            // A failed send (no reply, or one that is not a chat) leaves the list as it was.
            if(chat == null)
                return;

            AdapterChat adapter = new AdapterChat(activity, loginId, chat.getList());
            listView.setAdapter(adapter);
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            listView.setStackFromBottom(true);
        }
    }

    /**
     * Runs without a dialog, because it fires on every timer tick.
     */
    private class NewMessageAsyncTask extends AsyncTask<Void, Void, Void> {

        HashMap<String, String> parameters;

        String response = "";

        public NewMessageAsyncTask(HashMap<String, String> parameters) {
            this.parameters = parameters;
        }

        @Override
        protected  Void doInBackground(Void... params) {
            try {
                String url =  session.getWebsite() + "/mobile/panel/messages/new-message";

                response = ConnectHttpURL.postRequest(activity, url, parameters, session.getAuthenticationtoken());

                Gson gson = new Gson();
                chat = gson.fromJson(response, new TypeToken<ChatClass>(){}.getType());

            } catch (OutOfMemoryError | JsonParseException ex) {
                // A reply that is not a chat counts as no reply.
                chat = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result){

            // Only a readable reply marked not viewed rebuilds the list and shows the toast; a
            // viewed or unreadable reply leaves the screen unchanged.
            if(chat != null && !chat.getViewed()) {

                AdapterChat adapter = new AdapterChat(activity, loginId, chat.getList());
                listView.setAdapter(adapter);
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                listView.setStackFromBottom(true);
                Toast.makeText(activity, "Nova Mensagem", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onStop() {
        // A cancelled Timer cannot be reused, so onStart creates a new one when the chat returns.
        timer.cancel();
        // The timer is cancelled before the superclass call, so no further tick is scheduled once
        // the fragment has stopped.
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Only tasks still RUNNING are cancelled; a cancelled task skips its onPostExecute.
        super.onDestroy();
        // The tasks run on while the chat is away, so their results are shown when it returns.
        if(task1 != null && task1.getStatus() == AsyncTask.Status.RUNNING)
            task1.cancel(true);

        if(task2 != null && task2.getStatus() == AsyncTask.Status.RUNNING)
            task2.cancel(true);

        if(task3 != null && task3.getStatus() == AsyncTask.Status.RUNNING)
            task3.cancel(true);
    }
}
