/*
 * Loads one post from the site and shows its text, images, contact rows and comments, and lets the
 * logged-in user add comments or delete their own. onActivityCreated reads the "id" argument into
 * postId and starts MyAsyncTask. That task parses the reply into the shared noticia field and
 * downloads images on a background thread, then fills the views in onPostExecute. The submit
 * listener, attached there, starts AddCommentaryAsyncTask, and a long press on one's own comment
 * starts RemoveCommentaryAsyncTask; on success each reloads the post through a new MyAsyncTask.
 * onDestroy cancels running tasks held in the task fields.
 */
package br.com.teldevio.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.SocialActivity;
import br.com.teldevio.activity.adapter.AdapterCommentary;
import br.com.teldevio.activity.store.CallWhatsappAsyncTask;
import br.com.teldevio.database.ManageGuiaResponse;
import br.com.teldevio.panel.LoginActivity;
import br.com.privemex.store.loja.classes.CommentaryClass;
import br.com.privemex.store.loja.classes.NoticiaClass;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Post extends Fragment {

    /**
     * Inflated root of the page. The tasks and listeners look up every widget through it, so it
     * must be set in onCreateView before any task reaches onPostExecute.
     */
    View view;
    /**
     * Captured in onAttach and used as the context for dialogs, network calls, toasts and started
     * activities.
     */
    Activity activity;
    /**
     * Holds the latest load; every reload after a comment change replaces it with a new
     * MyAsyncTask.
     */
    MyAsyncTask task;
    AddCommentaryAsyncTask task2;
    RemoveCommentaryAsyncTask task3;
    ListView listView;
    /**
     * Written on the background thread by MyAsyncTask and read on the UI thread by the click
     * listeners. A reply that is empty leaves the previous post in place, so after a failed reload
     * it still holds the earlier post.
     */
    NoticiaClass noticia = null;
    SessionManager session;
    AppController controller;
    /**
     * Set once from the arguments and reused as the id of every reload and as the topic of new
     * comments.
     */
    long postId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onCreateView dereferences activity, so this must run first; the fragment lifecycle
        // always calls onAttach before onCreateView.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.post, container, false);
        listView = view.findViewById(R.id.list);

        session = new SessionManager(activity.getApplicationContext());
        // The cast requires the application object to be an AppController, otherwise it throws
        // ClassCastException.
        controller = ((AppController)activity.getApplicationContext());

        ((AppCompatActivity)activity).getSupportActionBar().setTitle(R.string.title_new);

        // Keyboard behavior on open the page
        EditText editText = view.findViewById(R.id.commentaryText);
        editText.clearFocus();

        // Moving focus to the title keeps the comment box from holding focus when the page opens.
        TextView textView = view.findViewById(R.id.title);
        textView.requestFocus();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments no load starts, so noticia stays null and the page keeps its layout
        // defaults.
        if (args != null) {
            HashMap<String, String> arg = new HashMap<>();
            // postId is parsed from the "id" argument. A missing or non-numeric value makes
            // Long.valueOf throw NumberFormatException. postId is later sent as the comment "topic"
            // and reused for every reload.
            postId = Long.valueOf(args.getString("id"));
            arg.put("id", args.getString("id"));
            // The current login is sent as text; the submit listener treats a login of 0 as not
            // logged in.
            arg.put("login", String.valueOf(session.getLogin()));
            task = new MyAsyncTask(arg);
            task.execute();
        }

        LinearLayout lp = view.findViewById(R.id.layout);
        // A click anywhere on this layout opens the post author's profile.
        lp.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View view) {

                    // Before a post has loaded, or after a failed load, there is no author to open.
                    if (noticia == null) return;
                    Intent intent = new Intent(activity.getApplicationContext(), SocialActivity.class);
                    intent.putExtra("id", String.valueOf(noticia.getLogin()));
                    // The author's login goes both into the intent extra and into the app-wide
                    // controller.
                    controller.setId(noticia.getLogin());
                    intent.putExtra("service", "dweller");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only tasks in RUNNING state are cancelled, and only when the fragment is destroyed. A
        // task still running when the screen merely stops goes on, so its onPostExecute dismisses
        // its dialog and fills the page for the user's return. A cancelled AsyncTask calls
        // onCancelled instead of onPostExecute, so it does not touch the views after the fragment
        // is destroyed.
        if(task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }

        if(task2 != null && task2.getStatus() == AsyncTask.Status.RUNNING) {
            task2.cancel(true);
        }

        if(task3 != null && task3.getStatus() == AsyncTask.Status.RUNNING) {
            task3.cancel(true);
        }
    }

    /**
     * Fetches and parses the post and its images in doInBackground, then renders them in
     * onPostExecute on the UI thread.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        HashMap<String, String> parameters;
        ProgressDialog pDialog;
        /**
         * Starts empty so that onPostExecute sees an empty reply if nothing was assigned.
         */
        String response = "";

        public MyAsyncTask(HashMap<String, String> parameters) {
            this.parameters = parameters;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Por favor, espere...");
            // Being cancelable lets the user dismiss the dialog with back; that dismisses only the
            // dialog, and the task keeps running.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... aVoid) {
            String url = session.getWebsite() + "/mobile/post";
            // The reply is JSON text for NoticiaClass; an empty string means no usable reply and
            // all parsing below is skipped.
            response = ManageGuiaResponse.getResponse(activity, url, parameters, "noticia", postId, "YOUR_RESPONSE_KEY");
            if (!response.isEmpty()) {
                noticia = new Gson().fromJson(response, new TypeToken<NoticiaClass>(){}.getType());

                if(noticia != null) {
                    // An empty thumbnail name means the post has no main image.
                    if(noticia.getThumbnail().equals("")) {
                        noticia.setBitmap(null);
                    } else {
                        // The main image is fetched only when a network is available, and any
                        // exception during download leaves the bitmap null.
                        if(Utils.isNetworkAvailable(activity)) {
                            try {
                                Bitmap map = ConnectHttpURL.getImage(activity, session.getWebsite() + "/files/social-network/" + noticia.getThumbnail());
                                noticia.setBitmap(map);
                            } catch (Exception e) {
                                noticia.setBitmap(null);
                            }
                        } else {
                            noticia.setBitmap(null);
                        }
                    }

                    // Get post author photo
                    if(noticia.getPhoto()) {
                        Bitmap bitmap = ConnectHttpURL.getImage(activity, session.getWebsite() + "/files/usuario/" + noticia.getLogin() + ".png");
                        noticia.setUserbitmap(bitmap);
                    } else {
                        noticia.setUserbitmap(null);
                    }

                    // The page name is kept in the app-wide controller; the WhatsApp action also
                    // builds its link from it.
                    controller.setPagename(noticia.getPagename());

                    // Get commentary author photo
                    for(int j=0; j<noticia.getCommentarylist().size(); j++) {
                        if(noticia.getCommentarylist().get(j).getPhoto()) {
                            if(Utils.isWiFiAvailable(activity.getApplicationContext())) {
                                try {
                                    Bitmap bitmap = ConnectHttpURL.getImage(activity, session.getWebsite() + "/files/usuario/" + noticia.getCommentarylist().get(j).getLogin() + ".png");
                                    noticia.getCommentarylist().get(j).setFile(bitmap);
                                } catch (Exception e) {
                                    noticia.getCommentarylist().get(j).setFile(null);
                                }
                            } else {
                                noticia.getCommentarylist().get(j).setFile(null);
                            }
                        } else {
                            noticia.getCommentarylist().get(j).setFile(null);
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The user may already have dismissed the dialog with back, so it is dismissed only if
            // still showing.
            if (pDialog.isShowing())
                pDialog.dismiss();

            // A reply that parses to no post counts as a failed load.
            if(!response.isEmpty() && noticia != null) {
                TextView pId = view.findViewById(R.id.id);
                TextView pTitle = view.findViewById(R.id.title);
                TextView pDescription = view.findViewById(R.id.description);
                TextView pAuthor = view.findViewById(R.id.author);
                TextView pRegistration = view.findViewById(R.id.registration);
                ImageView pUserImage = view.findViewById(R.id.authorPhoto);
                ImageView pImage = view.findViewById(R.id.imageview);

                pId.setText(String.valueOf(noticia.getId()));
                pTitle.setText(noticia.getTitle());

                TextView price = view.findViewById(R.id.price);
                // The price row appears only for products and is hidden otherwise, so a reloaded
                // post that is no longer a product hides it again.
                if(noticia.getProduct()) {
                    price.setText(Utils.doubleToReal(String.valueOf(noticia.getPrice())));
                    price.setVisibility(View.VISIBLE);
                } else {
                    price.setVisibility(View.GONE);
                }

                LinearLayout phoneLinearLayout = view.findViewById(R.id.phoneLayout);
                // The phone, WhatsApp, website and address rows share one pattern: shown with a
                // click action when the value is non-empty, hidden otherwise.
                if(!noticia.getPhone().isEmpty()) {
                    phoneLinearLayout.setVisibility(View.VISIBLE);

                    TextView phone = view.findViewById(R.id.phone);
                    phone.setText(noticia.getPhone());
                    phone.setVisibility(View.VISIBLE);
                    phone.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Every character other than digits and plus is removed, for example
                            // "(11) 9876-5432" gives "tel:1198765432". ACTION_DIAL only fills the
                            // dialer and places no call.
                            String phone = ("tel:" + noticia.getPhone().replaceAll("[^0-9+]", ""));
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse(phone));
                            activity.startActivity(callIntent);
                        }
                    });
                } else {
                    phoneLinearLayout.setVisibility(View.GONE);
                }

                LinearLayout whatsappLinearLayout = view.findViewById(R.id.whatsappLayout);
                if(!noticia.getWhatsapp().isEmpty()) {
                    whatsappLinearLayout.setVisibility(View.VISIBLE);

                    TextView whatsapp = view.findViewById(R.id.whatsapp);
                    whatsapp.setText(noticia.getWhatsapp());
                    whatsapp.setVisibility(View.VISIBLE);
                    whatsapp.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Sends the number together with a link to the post's page, built from
                            // the site address and the page name.
                            CallWhatsappAsyncTask.sendWhatsappMessage(activity, noticia.getWhatsapp(), session.getWebsite() + "/" + noticia.getPagename());
                        }
                    });
                } else {
                    whatsappLinearLayout.setVisibility(View.GONE);
                }

                LinearLayout websiteLinearLayout = view.findViewById(R.id.websiteLayout);
                if(!noticia.getWebsite().isEmpty()) {
                    websiteLinearLayout.setVisibility(View.VISIBLE);

                    TextView website = view.findViewById(R.id.website);
                    website.setText(noticia.getWebsite());
                    website.setVisibility(View.VISIBLE);
                    website.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            // The website text is used as a URI unchanged, and ACTION_VIEW hands
                            // it to whatever app handles it.
                            i.setData(Uri.parse(noticia.getWebsite()));
                            activity.startActivity(i);
                        }
                    });
                } else {
                    websiteLinearLayout.setVisibility(View.GONE);
                }

                LinearLayout addressLinearLayout = view.findViewById(R.id.addressLayout);
                if(!noticia.getAddress().isEmpty()) {
                    addressLinearLayout.setVisibility(View.VISIBLE);

                    TextView address = view.findViewById(R.id.address);
                    address.setText(noticia.getAddress());
                    address.setVisibility(View.VISIBLE);
                    address.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            // The google.navigation scheme asks a navigation app to route to the
                            // raw address text.
                            i.setData(Uri.parse("google.navigation:q=" + noticia.getAddress()));
                            activity.startActivity(i);
                        }
                    });
                } else {
                    addressLinearLayout.setVisibility(View.GONE);
                }

                pAuthor.setText(noticia.getAuthor());
                pRegistration.setText(Utils.getPortugueDate(noticia.getRegistration()));
                // Html.fromHtml turns the description's markup into styled text instead of showing
                // the tags.
                pDescription.setText(Html.fromHtml(noticia.getDescription()));

                // Get image
                if(noticia.getBitmap() != null)
                    pImage.setImageBitmap(noticia.getBitmap());

                // Get author image
                Bitmap bitmap;
                if(noticia.getUserbitmap() != null) {
                    bitmap = noticia.getUserbitmap();
                } else {
                    // Authors without a downloaded photo get the bundled gray person picture, so
                    // bitmap is never null below.
                    bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.person_gray);
                }

                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
                roundedBitmapDrawable.setCircular(true);
                // The radius is half the larger side, for example a 120 by 80 bitmap gives 60.
                roundedBitmapDrawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);
                pUserImage.setImageDrawable(roundedBitmapDrawable);

                // Get commentary list
                LinearLayout commentaryLinearLayout = view.findViewById(R.id.commentaryInsert);
                // The comment input appears only after a successful load, together with the submit
                // button wiring below.
                commentaryLinearLayout.setVisibility(View.VISIBLE);

                LinearLayout commentaryLinearLayout2 = view.findViewById(R.id.commentaryList);
                // With no comments the list section is hidden, and no adapter or long-press
                // handler is attached.
                if (noticia.getCommentarylist().size() > 0) {
                    commentaryLinearLayout2.setVisibility(View.VISIBLE);
                    AdapterCommentary customAdapter = new AdapterCommentary(activity, session, noticia.getCommentarylist());
                    listView.setAdapter(customAdapter);
                    // The list sits inside a larger page, so after layout Utils.setListViewSize
                    // sizes it; the listener removes itself so the sizing runs once per load.
                    listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            Utils.setListViewSize(listView);
                        }
                    });

                    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int p, long l) {
                            // If it is your commentary
                            if(session.getLogin() == noticia.getCommentarylist().get(p).getLogin()) {
                                new AlertDialog.Builder(view.getContext()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dialog_commentary_title).setMessage(R.string.dialog_commentary_message).setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        HashMap<String, String> arg = new HashMap<>();
                                        // The server receives the comment id to remove and the
                                        // login of the user asking.
                                        arg.put("id", String.valueOf(noticia.getCommentarylist().get(p).getId()));
                                        arg.put("login", String.valueOf(session.getLogin()));
                                        new RemoveCommentaryAsyncTask(arg).execute();
                                    }
                                }).setNegativeButton(R.string.dialog_no, null).show();
                            }
                            return true;
                        }
                    });
                } else {
                    commentaryLinearLayout2.setVisibility(View.GONE);
                }

                Button submitBtn = view.findViewById(R.id.button);
                // The submit button is wired only after a successful load, so comments cannot be
                // sent before postId has a post behind it.
                submitBtn.setOnClickListener(submit);
            } else {
                // A failed load shows a message only when offline; any other failure leaves the
                // page as it was.
                if(!Utils.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Sends a comment only when the user is logged in and the box is not empty. Whitespace-only
     * text counts as non-empty.
     */
    public View.OnClickListener submit = new View.OnClickListener() {
        public void onClick(View view) {
            if(session.getLogin() != 0) {
                // The onClick parameter view is the button, so the fragment's root is reached
                // through Post.this.view.
                EditText editText = Post.this.view.findViewById(R.id.commentaryText);
                if(!editText.getText().toString().isEmpty()) {
                    HashMap<String, String> arg = new HashMap<>();
                    arg.put("commentary", editText.getText().toString());
                    // The comment is attached to the shown post through postId as its topic.
                    arg.put("topic", String.valueOf(postId));
                    arg.put("login", String.valueOf(session.getLogin()));

                    task2 = new AddCommentaryAsyncTask(arg);
                    task2.execute();
                } else {
                    Toast.makeText(activity, R.string.missing_description, Toast.LENGTH_LONG).show();
                }
            } else {
                // Logged-out users are told to log in and sent to LoginActivity with the service
                // "commentary".
                Toast.makeText(activity, R.string.login_first, Toast.LENGTH_LONG).show();
                Intent loginIntent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                loginIntent.putExtra("service", "commentary");
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(loginIntent);
            }
        }
    };

    /**
     * Posts a new comment, authenticated with the session token, and reports the server's message.
     */
    private class AddCommentaryAsyncTask extends AsyncTask<Void, Void, Void> {
        HashMap<String, String> parameters;
        ProgressDialog pDialog;
        String response = "";
        boolean success = false;
        String dialog = "";

        public AddCommentaryAsyncTask(HashMap<String, String> parameters) {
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
        protected Void doInBackground(Void... voids) {
            String url = session.getWebsite() + "/mobile/panel/commentary/insert";
            response = ConnectHttpURL.postRequest(activity, url, parameters, session.getAuthenticationtoken());
            if (!response.isEmpty()) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // Boolean.valueOf is true only for "true" in any case, so any other text, or a
                    // missing key handled below, means failure.
                    success = Boolean.valueOf(jObject.getString("success"));
                    dialog = jObject.getString("dialog");
                } catch (JSONException | OutOfMemoryError e) {
                    dialog = "A submissão falhou";
                }
            } else {
                dialog = "A submissão falhou";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing())
                pDialog.dismiss();

            // On success, the whole post is reloaded to show the new comment. The reload is stored
            // in task, so onDestroy can cancel it. The text box is cleared only on success, so a
            // failed comment keeps its text.
            if (success) {
                HashMap<String, String> arg = new HashMap<>();
                arg.put("id", String.valueOf(postId));
                arg.put("login", String.valueOf(session.getLogin()));
                task = new MyAsyncTask(arg);
                task.execute();

                EditText editText = view.findViewById(R.id.commentaryText);
                editText.setText("");
            }

            // The toast shows on both outcomes, with either the server's message or the fallback
            // text.
            Toast.makeText(activity, dialog, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Mirrors AddCommentaryAsyncTask against the remove endpoint; on success it reloads the post
     * but leaves the text box alone.
     */
    private class RemoveCommentaryAsyncTask extends AsyncTask<Void, Void, Void> {
        HashMap<String, String> parameters;
        ProgressDialog pDialog;
        String response = "";
        boolean success = false;
        String dialog = "";

        public RemoveCommentaryAsyncTask(HashMap<String, String> parameters) {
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
        protected Void doInBackground(Void... voids) {
            String url = session.getWebsite() + "/mobile/panel/commentary/remove";
            response = ConnectHttpURL.postRequest(activity, url, parameters, session.getAuthenticationtoken());
            if (!response.isEmpty()) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // As when adding, only the text "true" in any case counts as success.
                    success = Boolean.valueOf(jObject.getString("success"));
                    dialog = jObject.getString("dialog");
                } catch (JSONException | OutOfMemoryError e) {
                    dialog = "A submissão falhou";
                }
            } else {
                dialog = "A submissão falhou";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing())
                pDialog.dismiss();

            if (success) {
                HashMap<String, String> arg = new HashMap<>();
                arg.put("id", String.valueOf(postId));
                arg.put("login", String.valueOf(session.getLogin()));
                // The reload goes into task, so onDestroy can cancel it.
                task = new MyAsyncTask(arg);
                task.execute();
            }

            // Shows the server's message, or the fallback when the reply was empty or unparsable.
            Toast.makeText(activity, dialog, Toast.LENGTH_LONG).show();
        }
    }
}
