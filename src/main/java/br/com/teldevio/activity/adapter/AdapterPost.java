/*
 * Shows a feed of NoticiaClass posts in item_post rows and reuses convertView. Each row fills the
 * id, title, price, review text and stars, date, post image, author name and a circular author
 * photo. It then wires three click targets: the image and the body call openPost, and the author
 * layout opens SocialActivity for that author's login. openPost copies server settings from a new
 * SessionManager into the shared AppController and picks the destination: an offer for reviews
 * with a product id, a store for other reviews, and the post itself in every other case.
 */
package br.com.teldevio.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import br.com.teldevio.R;
import br.com.teldevio.activity.SocialActivity;
import br.com.teldevio.activity.store.OfferActivity;
import br.com.teldevio.activity.store.StoreActivity;
import br.com.privemex.store.delivery.classes.Order;
import br.com.privemex.store.loja.classes.NoticiaClass;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import java.util.List;

public class AdapterPost extends ArrayAdapter<NoticiaClass> {
    Activity activity;
    LayoutInflater inflater = null;
    AppController controller;

    public AdapterPost(Activity activity, AppController controller, List<NoticiaClass> list) {
        super(activity.getApplicationContext(), 0, list);
        this.activity = activity;
        this.controller = controller;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticiaClass noticiaClass = getItem(position);
        View vi = convertView;
        if (vi == null) {
            vi = inflater.inflate(R.layout.item_post, null);
        }

        TextView id = vi.findViewById(R.id.id);
        id.setText("" + noticiaClass.getId());

        TextView title = vi.findViewById(R.id.title);
        title.setText(noticiaClass.getTitle());

        TextView price = vi.findViewById(R.id.price);

        // A price appears only for products. It is hidden otherwise, so a recycled row does not
        // keep an earlier item's price.
        if (noticiaClass.getProduct()) {
            price.setText(Utils.doubleToReal(String.valueOf(noticiaClass.getPrice())));
            price.setVisibility(View.VISIBLE);
        } else {
            price.setVisibility(View.GONE);
        }

        TextView description = vi.findViewById(R.id.description);

        ImageView stars = vi.findViewById(R.id.stars);

        if (noticiaClass.getReview()) {
            description.setText(noticiaClass.getDescription());

            // Ratings 1 to 4 pick the matching image, and every other value shows stars5.
            if (noticiaClass.getRating() == 1) {
                stars.setImageResource(R.drawable.stars1);
            } else if (noticiaClass.getRating() == 2) {
                stars.setImageResource(R.drawable.stars2);
            } else if (noticiaClass.getRating() == 3) {
                stars.setImageResource(R.drawable.stars3);
            } else if (noticiaClass.getRating() == 4) {
                stars.setImageResource(R.drawable.stars4);
            } else {
                stars.setImageResource(R.drawable.stars5);
            }

            stars.setVisibility(View.VISIBLE);
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
            stars.setVisibility(View.GONE);
        }

        TextView registration = vi.findViewById(R.id.registration);
        registration.setText(Utils.getPortugueDate(noticiaClass.getRegistration()));

        ImageView imageview = vi.findViewById(R.id.imageview);
        // A missing post bitmap falls back to the bundled map drawable.
        if (noticiaClass.getBitmap() == null) {
            imageview.setImageResource(R.drawable.map);
        } else {
            imageview.setImageBitmap(noticiaClass.getBitmap());
        }

        // Listeners are reassigned on every bind, so a click on a recycled row acts on the
        // noticiaClass captured for the current position.
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPost(noticiaClass);
            }
        });


        TextView author = vi.findViewById(R.id.author);
        author.setText(noticiaClass.getAuthor());

        ImageView authorPhoto = vi.findViewById(R.id.authorPhoto);

        Bitmap bitmap;

        if (noticiaClass.getUserbitmap() != null) {
            bitmap = noticiaClass.getUserbitmap();
        } else {
            // With no user bitmap, person_gray is decoded on each bind and used as the avatar.
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.person_gray);
        }

        // ROUNDED AVATAR
        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
        roundedDrawable.setCircular(true);
        // The radius is half of the larger bitmap side. For example, a 200 by 120 bitmap gets a
        // radius of 100.
        roundedDrawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);
        authorPhoto.setImageDrawable(roundedDrawable);

        LinearLayout layout = vi.findViewById(R.id.layout);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(activity.getApplicationContext(), SocialActivity.class);
                // The author's login goes into the intent as a String extra and is also stored on
                // the shared controller before SocialActivity starts with service "dweller".
                it.putExtra("id", String.valueOf(noticiaClass.getLogin()));
                controller.setId(noticiaClass.getLogin());
                it.putExtra("service", "dweller");
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(it);
            }
        });

        LinearLayout body = vi.findViewById(R.id.body);
        body.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openPost(noticiaClass);
            }
        });

        return vi;
    }

    /**
     * Does nothing when activity is null. Server and server URL are copied from the session into
     * the controller before any screen is launched.
     */
    void openPost(NoticiaClass nc) {

        if (activity != null) {

            SessionManager session = new SessionManager(activity.getApplicationContext());
            controller.setServer(session.getDatabase());
            controller.setServerurl(session.getWebsite());

            if (nc.getReview()) {
                // A review with a non-zero product id opens OfferActivity for that product. A
                // product id of 0 sends the review to the store instead.
                if (nc.getProductid() != 0) {
                    Intent it = new Intent(activity.getApplicationContext(), OfferActivity.class);
                    // Starting an activity from the application context rather than an activity
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.putExtra("id", String.valueOf(nc.getProductid()));
                    activity.getApplicationContext().startActivity(it);
                } else {
                    // Switching to a different company replaces the controller's id and starts a
                    // new empty Order. Opening the same company again keeps the existing order.
                    if (controller.getId() != nc.getCompanyid()) {
                        controller.setId(nc.getCompanyid());
                        controller.setOrder(new Order());
                    }

                    Intent it = new Intent(activity.getApplicationContext(), StoreActivity.class);
                    // CLEAR_TOP brings an existing StoreActivity in the task to the front and
                    // finishes the activities above it, instead of stacking another one.
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.getApplicationContext().startActivity(it);
                }
            } else {
                // Posts that are not reviews open SocialActivity with the post's own id and
                // service "post".
                Intent it = new Intent(activity.getApplicationContext(), SocialActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("id", String.valueOf(nc.getId()));
                it.putExtra("service", "post");
                activity.getApplicationContext().startActivity(it);
            }
        }
    }

}
