/*
 * Shows reviews as list rows, one per NoticiaClass item. Each row holds the id, the date from
 * Utils.getPortugueDate, the item's title in the name field and, when present, in the company and
 * offer fields, a star image for the rating, the description and a circular image. Rows are
 * recycled, so every field whose visibility or image depends on the item is set in both branches.
 * This keeps an earlier item's state from showing.
 */
package br.com.teldevio.panel.adapter;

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

public class AdapterReview extends ArrayAdapter<NoticiaClass> {

    Activity activity;
    LayoutInflater inflater = null;

    public AdapterReview(Activity activity, List<NoticiaClass> list) {
        // Resource id 0 is passed because getView inflates item_review itself.
        super(activity.getApplicationContext(), 0, list);

        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        NoticiaClass v = getItem(position);

        // A recycled row keeps its views; the id and date texts below are overwritten for each
        // item.
        if (view == null)
            view = inflater.inflate(R.layout.item_review, null);

        ((TextView) view.findViewById(R.id.id)).setText(String.valueOf(v.getId()));
        ((TextView) view.findViewById(R.id.data)).setText(Utils.getPortugueDate(v.getRegistration()));

        TextView company = (TextView) view.findViewById(R.id.company);
        // A company id of 0 means there is no company, so the field is hidden instead of filled;
        // a reused row shows it again for a review that has one.
        if(v.getCompanyid() != 0) { company.setText(v.getTitle()); company.setVisibility(View.VISIBLE); }
        else                      company.setVisibility(View.GONE);

        TextView offer = (TextView) view.findViewById(R.id.offer);
        // The offer field follows the same rule using the product id; for example, companyid 0
        // with productid 12 hides company and shows the title as the offer.
        if(v.getProductid() != 0) { offer.setText(v.getTitle()); offer.setVisibility(View.VISIBLE); }
        else                      offer.setVisibility(View.GONE);

        ImageView rating = (ImageView) view.findViewById(R.id.rating);

        // Only ratings 1 through 5 select a star image. Any other value clears the image, so a
        // reused row shows no stars from an earlier review.
        if(v.getRating() == 1)      rating.setImageResource(R.drawable.stars1);
        else if(v.getRating() == 2) rating.setImageResource(R.drawable.stars2);
        else if(v.getRating() == 3) rating.setImageResource(R.drawable.stars3);
        else if(v.getRating() == 4) rating.setImageResource(R.drawable.stars4);
        else if(v.getRating() == 5) rating.setImageResource(R.drawable.stars5);
        else                        rating.setImageDrawable(null);

        ((TextView) view.findViewById(R.id.name)).setText(v.getTitle());
        ((TextView) view.findViewById(R.id.opinion)).setText(v.getDescription());

        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);

        Bitmap bitmap;

        if(v.getBitmap() != null){
            bitmap = v.getBitmap();
        }else{
            // A review without a bitmap shows the map drawable, which is decoded again on every
            // call.
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.map);
        }

        RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
        dr.setCircular(true);
        // The radius is half of the larger bitmap side, e.g. 60 for a 120 by 90 image.
        dr.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);

        imageView.setImageDrawable(dr);

        return view;
    }
}
