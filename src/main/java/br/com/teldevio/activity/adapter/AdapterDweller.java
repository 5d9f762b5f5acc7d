/*
 * Renders a mixed list where each DwellerIndex tag chooses between a resident row and a post row.
 * A resident row shows a circular avatar and a name from the login field. A post row shows the
 * title, an optional price, optional review text with a star image, the registration date and a
 * thumbnail from the post field. A new row is inflated on every call, and any other tag returns
 * convertView unchanged.
 */
package br.com.teldevio.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import br.com.teldevio.R;
import br.com.teldevio.activity.classes.DwellerIndex;
import br.com.privemex.util.Utils;

//Carrega os moradores e as postagens

public class AdapterDweller extends ArrayAdapter<DwellerIndex> {

    Activity activity;
    LayoutInflater inflater = null;

    public AdapterDweller(Activity activity) {
        // Resource id 0 is passed because getView inflates every row itself.
        super(activity.getApplicationContext(), 0);
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        // tag must be non-null, since equals is called on it directly.
        DwellerIndex selectedItem = getItem(position);

        // moradores cadastrados
        if (selectedItem.tag.equals("dweller")) {

            rowView = inflater.inflate(R.layout.item_dweller, null);

            ImageView imageview = rowView.findViewById(R.id.imageView);

            Bitmap bitmap;

            // Residents without a photo get the gray person drawable, so bitmap is never null when
            // the rounded drawable is built.
            if (selectedItem.login.getFile() != null) {
                bitmap = selectedItem.login.getFile();
            } else {
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.person_gray);
            }

            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
            roundedBitmapDrawable.setCircular(true);
            // The radius is half the larger side: a 200x100 bitmap gives 200 / 2.0f = 100.
            roundedBitmapDrawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);
            imageview.setImageDrawable(roundedBitmapDrawable);

            TextView name = rowView.findViewById(R.id.name);
            name.setText(selectedItem.login.getName());

            return rowView;

        } else if (selectedItem.tag.equals("post")) {

            rowView = inflater.inflate(R.layout.item_my_post, null);

            TextView id = rowView.findViewById(R.id.id);
            // The post id is written into the row as text, so the row carries it alongside the
            // title.
            id.setText(String.valueOf(selectedItem.post.getId()));

            TextView title = rowView.findViewById(R.id.title);
            title.setText(selectedItem.post.getTitle());

            TextView price = rowView.findViewById(R.id.price);

            // Only product posts show a price; other posts hide the price line.
            if (selectedItem.post.getProduct()) {
                price.setText(Utils.doubleToReal(String.valueOf(selectedItem.post.getPrice())));
                price.setVisibility(View.VISIBLE);
            } else {
                price.setVisibility(View.GONE);
            }

            TextView description = rowView.findViewById(R.id.description);
            ImageView stars = rowView.findViewById(R.id.stars);

            // Review posts show the description and a star image; non-review posts hide both.
            if (selectedItem.post.getReview()) {

                description.setText(selectedItem.post.getDescription());

                // Ratings 1 to 4 pick the matching image; any other value, such as 0 or 7, falls
                // to the five-star image.
                if (selectedItem.post.getRating() == 1) {
                    stars.setImageResource(R.drawable.stars1);
                } else if (selectedItem.post.getRating() == 2) {
                    stars.setImageResource(R.drawable.stars2);
                } else if (selectedItem.post.getRating() == 3) {
                    stars.setImageResource(R.drawable.stars3);
                } else if (selectedItem.post.getRating() == 4) {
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

            TextView registration = rowView.findViewById(R.id.registration);
            registration.setText(Utils.getPortugueDate(selectedItem.post.getRegistration()));

            ImageView imageview = rowView.findViewById(R.id.imageview);

            // Posts without a bitmap fall back to the map drawable.
            if (selectedItem.post.getBitmap() == null) {
                imageview.setImageResource(R.drawable.map);
            } else {
                imageview.setImageBitmap(selectedItem.post.getBitmap());
            }

            return rowView;
        }

        // Only reached for tags other than "dweller" and "post"; convertView may be null when
        // nothing is recycled.
        return convertView;
    }
}
