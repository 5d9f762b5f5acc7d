/*
 * Lists reviews of the current store, loading them in pages as the list scrolls, and lets the user
 * start a new review. onCreateView sets up the list with a progress-bar footer and an empty
 * adapter. It also wires the insert button, which stores a new review item tagged with the store
 * id on the controller and opens the review screen or the login screen. onActivityCreated hides
 * that button for unpaid listings and attaches a LazyListLoader. The loader starts FetchItemsTask
 * while the adapter holds fewer items than the store's review list. Each task fetches avatars for
 * the next ten entries off the main thread and appends them.
 */
package br.com.teldevio.activity.store.loja;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.TertiaryActivity;
import br.com.teldevio.activity.store.loja.adapter.AdapterStoreReview;
import br.com.teldevio.panel.LoginActivity;
import br.com.privemex.activity.LazyListLoader;
import br.com.privemex.store.loja.classes.NoticiaClass;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class ReviewTab extends ListFragment {

    AdapterStoreReview adapter;
    Activity activity;
    FetchItemsTask task;
    ProgressBar progressBar;
    View view;
    ListView listView;
    AppController controller;
    SessionManager session;

    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.store_review, container, false);
        this.session = new SessionManager(this.activity.getApplicationContext());
        this.controller = (AppController) this.activity.getApplicationContext();
        // Without a store, listView, adapter and progressBar stay null; onActivityCreated checks
        // the same condition before using them.
        if (this.controller.getStore() != null) {
            this.listView = (ListView) this.view.findViewById(android.R.id.list);
            this.progressBar = new ProgressBar(this.activity);
            // Adding the footer before setAdapter matters because older ListView versions accept
            // footers only before an adapter is set.
            this.listView.addFooterView(this.progressBar);
            this.adapter = new AdapterStoreReview(this.activity, new ArrayList());
            this.listView.setAdapter(this.adapter);
            ((RelativeLayout) this.view.findViewById(R.id.insert)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    NoticiaClass item = new NoticiaClass();
                    item.setCompanyid(ReviewTab.this.controller.getStore().getAnuncio().getId());
                    // The item carries only the company id and sits on the shared controller
                    // before either activity starts.
                    ReviewTab.this.controller.setReview(item);
                    Intent intent;
                    // Any nonzero login value goes straight to TertiaryActivity. A value of 0 goes
                    // to LoginActivity instead, with the same "review" extra.
                    if (ReviewTab.this.session.getLogin() != 0) {
                        intent = new Intent(ReviewTab.this.activity.getApplicationContext(), TertiaryActivity.class);
                        intent.putExtra("service", "review");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ReviewTab.this.activity.startActivity(intent);
                        return;
                    }
                    intent = new Intent(ReviewTab.this.activity.getApplicationContext(), LoginActivity.class);
                    intent.putExtra("service", "review");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ReviewTab.this.activity.startActivity(intent);
                }
            });
        }
        return this.view;
    }

    public void onResume() {
        super.onResume();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.controller.getStore() != null) {
            // Only paid listings keep the insert button visible.
            if (!this.controller.getStore().getAnuncio().getPaid()) {
                ((RelativeLayout) this.view.findViewById(R.id.insert)).setVisibility(View.GONE);
            }
            this.listView.setOnScrollListener(new LazyListLoader() {
                public void loadMore(AbsListView view) {
                    if (ReviewTab.this.controller.getStore() != null) {
                        // Example: with 25 reviews, loads bring the adapter to 10, then 20, then
                        // 25. The next call sees count equal to size and hides the footer spinner.
                        if (ReviewTab.this.adapter.getCount() < ReviewTab.this.controller.getStore().getReviewlist().size()) {
                            ReviewTab.this.task = new FetchItemsTask();
                            ReviewTab.this.task.execute();
                        } else {
                            ReviewTab.this.progressBar.setVisibility(View.GONE);
                        }
                    } else if (!Utils.isNetworkAvailable(ReviewTab.this.activity)) {
                        Toast.makeText(ReviewTab.this.activity, R.string.connection, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    public void onStop() {
        super.onStop();
        if (this.task != null && this.task.getStatus() == AsyncTask.Status.RUNNING) {
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        this.view = null;
    }

    public void onListItemClick(ListView listView, View view, int position, long id) {
    }

    /**
     * Inner, non-static class, so it reads the fragment's adapter, controller, session and
     * activity directly.
     */
    public class FetchItemsTask extends AsyncTask<Void, Void, List<NoticiaClass>> {
        protected List<NoticiaClass> doInBackground(Void... params) {
            List<NoticiaClass> itens = new ArrayList();
            try {
                // The start index is the number of items already shown, read on the background
                // thread.
                int count = ReviewTab.this.adapter.getCount();
                // Example: count 20 and 25 reviews gives currentTotal 25, so indices 20 to 24 are
                // loaded.
                int currentTotal = Math.min(count + 10, ReviewTab.this.controller.getStore().getReviewlist().size());
                for (int i = count; i < currentTotal; i++) {
                    try {
                        // The network is checked per item. Each avatar URL is the website, then
                        // "/files/usuario/", the reviewer's login and ".png".
                        if (Utils.isNetworkAvailable(ReviewTab.this.activity)) {
                            ReviewTab.this.controller.getStore().getReviewlist().get(i).setBitmap(
                                    ConnectHttpURL.getImage(
                                            ReviewTab.this.activity,
                                            ReviewTab.this.session.getWebsite()
                                                    + "/files/usuario/"
                                                    + ReviewTab.this.controller.getStore().getReviewlist().get(i).getLogin()
                                                    + ".png"
                                    )
                            );
                        } else {
                            ReviewTab.this.controller.getStore().getReviewlist().get(i).setBitmap(null);
                        }
                    } catch (Exception e) {
                        // A failed image still leaves the review in the page, with a null bitmap.
                        ReviewTab.this.controller.getStore().getReviewlist().get(i).setBitmap(null);
                    }
                    itens.add(ReviewTab.this.controller.getStore().getReviewlist().get(i));
                }
            } catch (Exception e) {
            }
            // If the outer try fails, whatever was collected before the failure is still returned
            // and appended.
            return itens;
        }

        protected void onPostExecute(List<NoticiaClass> result) {
            // Appends the same review objects that live in the controller's list, with their
            // bitmaps already set.
            ReviewTab.this.adapter.addAll(result);
        }
    }
}
