/*
 * Shows NoticiaClass posts in rows of item_my_post and reuses convertView when one is given. Each
 * row sets the id, title, registration date and image. A price appears only for products, and a
 * description with a star image appears only for reviews. The ArrayAdapter superclass holds the
 * list and supplies getItem and getCount.
 */
package br.com.teldevio.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.teldevio.R;
import br.com.privemex.store.loja.classes.NoticiaClass;
import br.com.privemex.util.Utils;

import java.util.List;

public class AdapterMyPost extends ArrayAdapter<NoticiaClass> {
    Activity activity;
    LayoutInflater inflater = null;

    public AdapterMyPost(Activity activity, List<NoticiaClass> list) {
        // Resource id 0 is passed because getView inflates its own layout, so the superclass never
        // inflates a row.
        super(activity.getApplicationContext(), 0, list);
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticiaClass noticiaClass = getItem(position);
        View vi = convertView;
        // Rows are recycled, so each conditional view below is either set or hidden on every bind
        // to clear values left by an earlier item.
        if (vi == null) {
            vi = inflater.inflate(R.layout.item_my_post, null);
        }

        TextView id = vi.findViewById(R.id.id);
        // Concatenating with "" turns the id into a String, so setText shows it as plain text.
        id.setText("" + noticiaClass.getId());

        TextView title = vi.findViewById(R.id.title);
        title.setText(noticiaClass.getTitle());

        TextView price = vi.findViewById(R.id.price);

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

            // Ratings 1 to 4 pick the matching star image. Any other value, such as 0 or 7, falls
            // through to stars5.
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
        // A missing bitmap shows the bundled map drawable in its place.
        if (noticiaClass.getBitmap() == null) {
            imageview.setImageResource(R.drawable.map);
        } else {
            imageview.setImageBitmap(noticiaClass.getBitmap());
        }

        return vi;
    }

}
