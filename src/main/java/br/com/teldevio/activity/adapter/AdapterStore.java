/*
 * Binds each Discount in the list to a recycled item_store row, filling id, title, a company line,
 * one or two price texts, the announce number and an image. The company line and the price texts
 * depend on two things: whether the item has an announce number (0 means a used product), and
 * whether it is on promotion. The recycled row keeps whatever the previous item set, so every
 * branch sets visibility explicitly.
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
import br.com.privemex.store.loja.classes.Discount;
import br.com.privemex.util.Utils;

import java.util.ArrayList;

public class AdapterStore extends ArrayAdapter<Discount> {

    Activity activity;
    LayoutInflater inflater = null;

    /**
     * The resource id 0 passed to super is never used for rows, because getView inflates
     * item_store itself. The inflater comes from the activity's context.
     */
    public AdapterStore(Activity activity, ArrayList<Discount> list) {
        super(activity.getApplicationContext(), 0, list);
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Discount item = getItem(position);

        // A recycled row arrives with the previous item's texts, visibility and paint flags still
        // applied. Each field below is therefore reset in every branch.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_store, null);
        }

        ((TextView) convertView.findViewById(R.id.id)).setText(String.valueOf(item.getId()));

        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());

        // Ofertas em destaques e produtos em oferta
        final TextView price = ((TextView) convertView.findViewById(R.id.price));
        // A non-zero announce means a company product, which shows the company name. A zero
        // announce shows the fixed used-product label instead.
        final TextView company = ((TextView) convertView.findViewById(R.id.company));

        // Se tem empresa ou e produto usado  ************

        // produto de empresa
        if(item.getAnnounce() != 0){

            // Nome da empresa
            if(item.getCompany() == null){
                // A null company and an empty company both hide the line.
                company.setVisibility(View.GONE);
            }else{
                if(item.getCompany().isEmpty()){
                    company.setVisibility(View.GONE);
                }else{
                    company.setVisibility(View.VISIBLE);
                    company.setText(item.getCompany());
                }
            }

        // produto usado
        }else{

            company.setVisibility(View.VISIBLE);
            company.setText("PRODUTO USADO");

        }

        final TextView obs = ((TextView) convertView.findViewById(R.id.obs));
        // The cast assumes the obs view sits in a RelativeLayout. Adding the same RIGHT_OF rule on
        // every bind just overwrites it.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)obs.getLayoutParams();
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.imageview);
        obs.setLayoutParams(lp);

        // Se tem oferta     ################################################

        if (item.getPromocao()) {

            // On promotion, price shows the discounted value and obs shows the original price
            // struck through. Example: discount 80, price 100, period "mes" gives the formatted 80
            // followed by "/mes" in price, and the formatted 100 followed by "/mes" in obs.
            // getPeriod must not be null, because isEmpty is called on it.
            price.setVisibility(View.VISIBLE);

            if(item.getPeriod().isEmpty()){
                price.setText(Utils.doubleToReal(String.valueOf(item.getDiscount())));
            }else{
                price.setText(Utils.doubleToReal(String.valueOf(item.getDiscount())) + "/" + item.getPeriod());
            }

            // The strike-through is built from price's paint flags OR-ed with
            // STRIKE_THRU_TEXT_FLAG.
            obs.setVisibility(View.VISIBLE);

            if(item.getPeriod().isEmpty()){
                obs.setText(Utils.doubleToReal(String.valueOf(item.getPrice())));
            }else{
                obs.setText(Utils.doubleToReal(String.valueOf(item.getPrice())) + "/" + item.getPeriod());
            }

            // risca o preco antigo
            obs.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // Nao tem oferta

        } else {

            // Without a promotion, a price of zero or less hides both price and obs.
            if (item.getPrice() > 0.00) {

                price.setVisibility(View.VISIBLE);

                if(item.getPeriod().isEmpty()){
                    price.setText(Utils.doubleToReal(String.valueOf(item.getPrice())));
                }else{
                    price.setText(Utils.doubleToReal(String.valueOf(item.getPrice())) + "/" + item.getPeriod());
                }

                // Tem menor preco

                if (item.getMinprice()) {
                    obs.setVisibility(View.VISIBLE);
                    obs.setText("A partir de");
                    // Clearing the flags removes a strike-through left by a promotion item that
                    // used this recycled row earlier.
                    obs.setPaintFlags(0);
                } else {
                    obs.setVisibility(View.GONE);
                }

            }else{
                price.setVisibility(View.GONE);
                obs.setVisibility(View.GONE);
            }
        }

        // Se for produto estara o numero do anuncio

        ((TextView) convertView.findViewById(R.id.announce)).setText(String.valueOf(item.getAnnounce()));

        //   Custom the photo  #####################################

        ImageView imageview = (ImageView) convertView.findViewById(R.id.imageview);

        // A null bitmap (no thumbnail, offline, or a failed download) falls back to the map
        // drawable.
        if (item.getBitmap() == null) {
            imageview.setImageResource(R.drawable.map);
        } else {
            imageview.setImageBitmap(item.getBitmap());
        }

        return convertView;
    }
}
