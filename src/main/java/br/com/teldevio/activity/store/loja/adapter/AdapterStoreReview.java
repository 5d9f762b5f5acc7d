/*
 * Builds each row of a review list from a NoticiaClass item: the id, a formatted registration
 * date, a star image chosen by rating, the author, the opinion text and a circular avatar. Rows
 * are recycled through convertView, and the avatar falls back to a bundled placeholder when the
 * item has no bitmap.
 */
package br.com.teldevio.activity.store.loja.adapter;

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
import br.com.privemex.store.loja.classes.NoticiaClass;
import br.com.privemex.util.Utils;

import java.util.List;

public class AdapterStoreReview extends ArrayAdapter<NoticiaClass> {

    /**
     * Kept to reach resources for the placeholder avatar and the rounded drawable, while the
     * superclass receives only the application context.
     */
    Activity activity;
    LayoutInflater inflater = null;

    public AdapterStoreReview(Activity context, List<NoticiaClass> list) {
        super(context.getApplicationContext(), 0, list);
        activity = context;
        inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NoticiaClass news = getItem(position);

        // Only a fresh row is inflated; a recycled convertView already has this layout and is
        // simply refilled below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_store_review, null);

        TextView id = convertView.findViewById(R.id.id);
        id.setText(String.valueOf(news.getId()));
        TextView date = convertView.findViewById(R.id.data);
        date.setText(Utils.getPortugueDate(news.getRegistration()));

        ImageView rating = convertView.findViewById(R.id.rating);

        // Ratings 1 to 5 each pick their own star drawable; any other value sets no image, so a
        // reused row keeps the star image it showed before.
        if (news.getRating() == 1) {
            rating.setImageResource(R.drawable.stars1);
        } else if (news.getRating() == 2) {
            rating.setImageResource(R.drawable.stars2);
        } else if (news.getRating() == 3) {
            rating.setImageResource(R.drawable.stars3);
        } else if (news.getRating() == 4) {
            rating.setImageResource(R.drawable.stars4);
        } else if (news.getRating() == 5) {
            rating.setImageResource(R.drawable.stars5);
        }

        TextView userView = convertView.findViewById(R.id.name);
        userView.setText(news.getAuthor());
        TextView descriptionView = convertView.findViewById(R.id.opinion);
        descriptionView.setText(news.getDescription());

        ImageView imageView = convertView.findViewById(R.id.imageview);
        RoundedBitmapDrawable roundDrawable = null;
        Bitmap bitmap = null;

        // Items without a downloaded picture get the person_gray placeholder, which is decoded
        // again on every call.
        if (news.getBitmap() != null) {
            bitmap = news.getBitmap();
        } else {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.person_gray);
        }

        roundDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
        roundDrawable.setCircular(true);
        // The corner radius is half of the larger side, e.g. an 80×60 bitmap gets 40, which
        // matches the circular shape just requested.
        roundDrawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);
        imageView.setImageDrawable(roundDrawable);

        return convertView;
    }
}
