/*
 * Renders one mixed list for the commercial guide, where each Index item's tag picks the row
 * layout: a section title, a store, an offer or used-item ad, or a subcategory. getView inflates a
 * fresh row on every call. It fills that row from whichever Index field matches the tag: store,
 * discount or subcategory. Offer rows derive their price lines from the promotion flag, the price,
 * the discount and an optional period suffix. Items with an unknown tag get back the recycled
 * convertView untouched.
 */
package br.com.teldevio.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.teldevio.R;
import br.com.privemex.activity.classes.Index;
import br.com.privemex.util.Utils;

//Carrega titulos, empresas, ofertas/usados e categorias do guia comercial
public class AdapterCategoria extends ArrayAdapter<Index> {

    Activity activity;
    LayoutInflater inflater = null;

    public AdapterCategoria(Activity activity) {
        // Resource id 0 is passed because getView builds every row itself, so the ArrayAdapter
        // default view is never used.
        super(activity.getApplicationContext(), 0);
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        Index selectedItem = getItem(position);

        // Each branch inflates a new view and ignores convertView, so rows are never recycled; tag
        // must not be null or equals throws.
        if (selectedItem.tag.equals("title")) {

            rowView = inflater.inflate(R.layout.item_title, null);

            TextView title = rowView.findViewById(R.id.title);
            title.setText(selectedItem.title);

            return rowView;
        }

        if (selectedItem.tag.equals("company")) {

            rowView = inflater.inflate(R.layout.item_lojas, null);

            TextView id = rowView.findViewById(R.id.id);
            id.setText(String.valueOf(selectedItem.store.getId()));

            TextView title = rowView.findViewById(R.id.title);
            title.setText(selectedItem.store.getTitle());

            TextView neighborhood = rowView.findViewById(R.id.neighborhood);
            // With showaddress true the line reads e.g. "Centro - Campinas/SP"; otherwise only
            // "Campinas/SP", hiding the neighborhood.
            if (selectedItem.store.getShowaddress()) {
                neighborhood.setText(selectedItem.store.getNeighborhood() + " - " + selectedItem.store.getCity() + "/" + selectedItem.store.getState());
            } else {
                neighborhood.setText(selectedItem.store.getCity() + "/" + selectedItem.store.getState());
            }

            ImageView imageview = rowView.findViewById(R.id.imageview);

            // Stores without a loaded bitmap show the map drawable as a placeholder.
            if (selectedItem.store.getBitmap() == null) {
                imageview.setImageResource(R.drawable.map);
            } else {
                imageview.setImageBitmap(selectedItem.store.getBitmap());
            }

            TextView shortdescription = rowView.findViewById(R.id.shortdescription);

            // The short description is shown only for paid stores and only when the text is
            // non-empty; getShortdescription must not return null here.
            if (selectedItem.store.getPaid() == true) {

                if (!selectedItem.store.getShortdescription().isEmpty()) {
                    shortdescription.setVisibility(View.VISIBLE);
                    shortdescription.setText(selectedItem.store.getShortdescription());
                } else {
                    shortdescription.setVisibility(View.GONE);
                }

            } else {
                shortdescription.setVisibility(View.GONE);
            }

            return rowView;
        }

        if (selectedItem.tag.equals("oferta") || selectedItem.tag.equals("usados")) {

            rowView = inflater.inflate(R.layout.item_store, null);

            TextView id = rowView.findViewById(R.id.id);
            id.setText(String.valueOf(selectedItem.discount.getId()));

            TextView title = rowView.findViewById(R.id.title);
            title.setText(selectedItem.discount.getTitle());

            TextView price = rowView.findViewById(R.id.price);
            TextView company = rowView.findViewById(R.id.company);

            // The company label requires a non-zero announce value and a non-null, non-empty
            // company name; every other combination hides it.
            if (selectedItem.discount.getAnnounce() != 0) {
                if (selectedItem.discount.getCompany() == null) {
                    company.setVisibility(View.GONE);
                } else {
                    if (selectedItem.discount.getCompany().isEmpty()) {
                        company.setVisibility(View.GONE);
                    } else {
                        company.setVisibility(View.VISIBLE);
                        company.setText(selectedItem.discount.getCompany());
                    }
                }
            } else {
                company.setVisibility(View.GONE);
            }

            TextView obs = rowView.findViewById(R.id.obs);
            // obs is anchored to the right of the image at runtime by adding a RIGHT_OF rule to
            // its existing RelativeLayout params.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) obs.getLayoutParams();
            params.addRule(RelativeLayout.RIGHT_OF, R.id.imageview);
            obs.setLayoutParams(params);

            // On promotion, price holds the discounted value and obs holds the original price
            // struck through. With discount 80, price 100 and period "mês", price shows the
            // formatted 80 followed by "/mês". obs shows the formatted 100 followed by "/mês",
            // with a line through it.
            if (selectedItem.discount.getPromocao()) {

                price.setVisibility(View.VISIBLE);

                if (selectedItem.discount.getPeriod().isEmpty()) {
                    price.setText(Utils.doubleToReal(String.valueOf(selectedItem.discount.getDiscount())));
                } else {
                    price.setText(Utils.doubleToReal(String.valueOf(selectedItem.discount.getDiscount())) + "/" + selectedItem.discount.getPeriod());
                }

                obs.setVisibility(View.VISIBLE);

                if (selectedItem.discount.getPeriod().isEmpty()) {
                    obs.setText(Utils.doubleToReal(String.valueOf(selectedItem.discount.getPrice())));
                } else {
                    obs.setText(Utils.doubleToReal(String.valueOf(selectedItem.discount.getPrice())) + "/" + selectedItem.discount.getPeriod());
                }
                // The strike flag is combined with price's current paint flags, so obs keeps the
                // same base flags as the price text.
                obs.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            } else {

                // Without promotion, a positive price is shown alone. Minprice turns obs into the
                // "A partir de" label, with paint flags reset to 0 so no strike-through appears. A
                // price of 0 or below hides both lines.
                if (selectedItem.discount.getPrice() > 0) {

                    price.setVisibility(View.VISIBLE);

                    if (selectedItem.discount.getPeriod().isEmpty()) {
                        price.setText(Utils.doubleToReal(String.valueOf(selectedItem.discount.getPrice())));
                    } else {
                        price.setText(Utils.doubleToReal(String.valueOf(selectedItem.discount.getPrice())) + "/" + selectedItem.discount.getPeriod());
                    }

                    if (selectedItem.discount.getMinprice()) {
                        obs.setVisibility(View.VISIBLE);
                        obs.setText("A partir de");
                        obs.setPaintFlags(0);
                    } else {
                        obs.setVisibility(View.GONE);
                    }

                } else {
                    price.setVisibility(View.GONE);
                    obs.setVisibility(View.GONE);
                }
            }

            TextView announce = rowView.findViewById(R.id.announce);
            // The announce value is written into its own view, so the row carries it alongside the
            // id.
            announce.setText(String.valueOf(selectedItem.discount.getAnnounce()));

            ImageView imageview = rowView.findViewById(R.id.imageview);

            if (selectedItem.discount.getBitmap() == null) {
                imageview.setImageResource(R.drawable.map);
            } else {
                imageview.setImageBitmap(selectedItem.discount.getBitmap());
            }

            return rowView;
        }

        // Category rows show only the subcategory name.
        if (selectedItem.tag.equals("category")) {

            rowView = inflater.inflate(R.layout.item_guiacomercial, null);

            TextView title = rowView.findViewById(R.id.title);
            title.setText(selectedItem.subcategory.getName());

            return rowView;
        }

        // Reached only for tags that none of the branches match; convertView may be null when the
        // list has no view to recycle.
        return convertView;
    }
}
