/*
 * Shows Discount items in item_store rows and reuses convertView. Each row shows the id, title, a
 * company line, the announce value, an image, and a pricing block chosen from three cases. A
 * promotion shows the discount as the price with the regular price struck through beneath it. A
 * positive price alone shows that price, with an optional "A partir de" note. In every other case
 * both price views are hidden. Any non-empty period is appended after a slash.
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

public class AdapterPromocoes extends ArrayAdapter<Discount> {
    Activity activity;
    LayoutInflater inflater = null;

    public AdapterPromocoes(Activity activity, ArrayList<Discount> list) {
        super(activity.getApplicationContext(), 0, list);
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Discount discount = getItem(position);
        View vi = convertView;
        if (vi == null)
            vi = inflater.inflate(R.layout.item_store, null);

        TextView id = vi.findViewById(R.id.id);
        id.setText(String.valueOf(discount.getId()));

        TextView title = vi.findViewById(R.id.title);
        title.setText(discount.getTitle());

        TextView price = vi.findViewById(R.id.price);
        TextView company = vi.findViewById(R.id.company);

        // An announce of 0 always labels the row "PRODUTO USADO". Otherwise the company name shows
        // only when it is non-null and non-empty.
        if (discount.getAnnounce() != 0) {
            if (discount.getCompany() == null) {
                company.setVisibility(View.GONE);
            } else if (discount.getCompany().isEmpty()) {
                company.setVisibility(View.GONE);
            } else {
                company.setVisibility(View.VISIBLE);
                company.setText(discount.getCompany());
            }
        } else {
            company.setVisibility(View.VISIBLE);
            company.setText("PRODUTO USADO");
        }

        TextView obs = vi.findViewById(R.id.obs);
        // obs is placed below the company view on every bind. addRule on the existing params
        // replaces any earlier BELOW rule instead of adding a second one.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) obs.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.company);
        obs.setLayoutParams(params);

        if (discount.getPromocao()) {
            price.setVisibility(View.VISIBLE);
            if (discount.getPeriod().isEmpty()) {
                price.setText(Utils.doubleToReal(String.valueOf(discount.getDiscount())));
            } else {
                // For example, a period "mes" turns the formatted discount into that text followed
                // by "/mes".
                price.setText(Utils.doubleToReal(String.valueOf(discount.getDiscount())) + "/" + discount.getPeriod());
            }


            obs.setVisibility(View.VISIBLE);
            if (discount.getPeriod().isEmpty()) {
                obs.setText(Utils.doubleToReal(String.valueOf(discount.getPrice())));
            } else {
                obs.setText(Utils.doubleToReal(String.valueOf(discount.getPrice())) + "/" + discount.getPeriod());
            }

            // The strike-through flag is ORed onto price's paint flags and applied to obs. A
            // recycled obs keeps the flag until the "A partir de" case resets it to 0; in the
            // hidden case it keeps the flag but is not shown.
            obs.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else if (discount.getPrice() > 0) {
            price.setVisibility(View.VISIBLE);
            if (discount.getPeriod().isEmpty()) {
                price.setText(Utils.doubleToReal(String.valueOf(discount.getPrice())));
            } else {
                price.setText(Utils.doubleToReal(String.valueOf(discount.getPrice())) + "/" + discount.getPeriod());
            }

            // getMinprice adds the "A partir de" note above the price. Without it, obs is hidden.
            if (discount.getMinprice()) {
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

        TextView announce = vi.findViewById(R.id.announce);
        announce.setText(String.valueOf(discount.getAnnounce()));

        ImageView imageview = vi.findViewById(R.id.imageview);
        if (discount.getBitmap() == null) {
            imageview.setImageResource(R.drawable.map);
        } else {
            imageview.setImageBitmap(discount.getBitmap());
        }

        return vi;
    }

}
