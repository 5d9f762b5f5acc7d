/*
 * Lists the reviews of the offer held in the AppController and lets the user add one. The full
 * review list already lives in the controller's discount. The adapter starts empty, and
 * FetchItemsTask copies reviews into it in pages of up to ten, downloading each author's avatar
 * first, whenever the LazyListLoader scroll callback asks for more and reviews remain. A footer
 * progress bar stands for pending pages and is hidden once the adapter holds every review. Tapping
 * a row opens the author's profile in SocialActivity.
 */
package br.com.teldevio.activity.store.offer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import br.com.teldevio.activity.SocialActivity;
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

public class ReviewOfferTab extends ListFragment {

    Activity activity;
    /**
     * The most recent page loader, kept only so onStop can check its status.
     */
    FetchItemsTask task;
    ListView listView;
    AdapterStoreReview adapter;
    AppController controller;
    ProgressBar progressBar;
    View view;
    SessionManager session;

    // Fragment is attached to hosting activity
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    // Triggered after onAttach(), to instantiate the view for the Fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.store_review, container, false);
        session = new SessionManager(activity.getApplicationContext());
        controller = (AppController) activity.getApplicationContext();

        // Without a discount, no list, adapter or button handler is set up, and onActivityCreated
        // skips its setup as well.
        if (controller.getDiscount() != null) {

            listView = (ListView) view.findViewById(android.R.id.list);
            progressBar = new ProgressBar(activity);
            listView.addFooterView(progressBar);
            adapter = new AdapterStoreReview(activity, new ArrayList<NoticiaClass>());
            listView.setAdapter(adapter);

            RelativeLayout addbutton = (RelativeLayout) view.findViewById(R.id.insert);
            addbutton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A fresh review carrying this offer's id is placed on the controller before
                    // either screen opens.
                    NoticiaClass review = new NoticiaClass();
                    review.setProductid(controller.getDiscount().getDiscount().getId());
                    controller.setReview(review);

                    // A nonzero session login goes straight to TertiaryActivity; otherwise
                    // LoginActivity opens. Both receive the service "review".
                    if (session.getLogin() != 0) {
                        Intent intent = new Intent(activity.getApplicationContext(), TertiaryActivity.class);
                        intent.putExtra("service", "review");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                        intent.putExtra("service", "review");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (controller.getDiscount() != null) {

            // The add-review button is hidden when the offer has no store listing or it is not
            // paid.
            if (controller.getDiscount().getAnuncio() == null || !controller.getDiscount().getAnuncio().getPaid())
                ((RelativeLayout) view.findViewById(R.id.insert)).setVisibility(View.GONE);

            // Each loadMore starts a page only while the adapter shows fewer rows than the review
            // list has; once the counts match, the footer progress bar is hidden.
            listView.setOnScrollListener(new LazyListLoader() {

                @Override
                public void loadMore(AbsListView view) {

                    if (controller.getDiscount() != null) {

                        if (adapter.getCount() < controller.getDiscount().getReviewlist().size()) {
                            task = new FetchItemsTask();
                            task.execute();

                        } else {
                            progressBar.setVisibility(View.GONE);
                        }

                    } else {
                        if (!Utils.isNetworkAvailable(activity))
                            Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if ((task != null) && (task.getStatus() == AsyncTask.Status.RUNNING)) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment keeps no reference to its inflated layout after the view is
        // destroyed.
        view = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes the review list directly. This matches because pages are appended
        // in list order starting at index 0, and the footer comes after all rows.
        NoticiaClass review = controller.getDiscount().getReviewlist().get(position);

        Intent intent = new Intent(activity.getApplicationContext(), SocialActivity.class);
        intent.putExtra("id", String.valueOf(review.getLogin()));
        // The author's login id goes both into the "id" extra and onto the controller, and the
        // service is "dweller".
        controller.setId(review.getLogin());
        intent.putExtra("service", "dweller");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public class FetchItemsTask extends AsyncTask<Void, Void, List<NoticiaClass>> {

        @Override
        protected List<NoticiaClass> doInBackground(Void... params) {
            List<NoticiaClass> items = new ArrayList<>();
            try {

                // The adapter count is the index of the first review not yet shown. For example,
                // with 20 rows shown and 25 reviews, to is capped from 30 to 25, so reviews 20 to
                // 24 are loaded.
                int page = adapter.getCount();
                int to = page + 10;

                if (to > controller.getDiscount().getReviewlist().size())
                    to = controller.getDiscount().getReviewlist().size();

                for (int i = page; i < to; i++) {

                    try {
                        // Each avatar is fetched from the session website under /files/usuario/,
                        // named by the author's login with a .png extension. When offline or when
                        // an exception occurs, the bitmap is set to null and the adapter shows its
                        // placeholder.
                        if (Utils.isNetworkAvailable(activity)) {
                            Bitmap bit = ConnectHttpURL.getImage(activity, session.getWebsite() + "/files/usuario/" + controller.getDiscount().getReviewlist().get(i).getLogin() + ".png");
                            controller.getDiscount().getReviewlist().get(i).setBitmap(bit);
                        } else {
                            controller.getDiscount().getReviewlist().get(i).setBitmap(null);
                        }
                    } catch (Exception e) {
                        controller.getDiscount().getReviewlist().get(i).setBitmap(null);
                    }

                    // The review is added even when its avatar could not be loaded.
                    items.add(controller.getDiscount().getReviewlist().get(i));
                }
            } catch (Exception e) {
                // Do nothing
            }
            // An exception outside the per-review handling returns only the reviews gathered so
            // far.
            return items;
        }

        @Override
        protected void onPostExecute(List<NoticiaClass> items) {
            // Runs on the main thread; adding the page raises adapter.getCount(), so the next
            // loadMore starts right after this page.
            adapter.addAll(items);
        }
    }
}
