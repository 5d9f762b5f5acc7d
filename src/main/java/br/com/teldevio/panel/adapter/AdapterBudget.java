/*
 * Fills one list row per Budget item. Each row shows the budget's id, its registration date
 * formatted by Utils.getPortugueDate, and its announcement, name, email, phone and message fields.
 */
package br.com.teldevio.panel.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.teldevio.R;
import br.com.privemex.store.loja.classes.Budget;
import br.com.privemex.util.Utils;

import java.util.List;

public class AdapterBudget extends ArrayAdapter<Budget> {

    Activity activity;
    LayoutInflater inflater = null;

    public AdapterBudget(Activity activity, List<Budget> list) {
        // Resource id 0 is passed because getView inflates item_budget itself and does not use the
        // adapter's own layout resource.
        super(activity.getApplicationContext(), 0, list);

        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Budget v = getItem(position);

        // A recycled row is reused as it is; each text field is set again below, so no value from
        // the earlier item stays on screen.
        if (view == null)
            view = inflater.inflate(R.layout.item_budget, null);

        ((TextView) view.findViewById(R.id.id)).setText(String.valueOf(v.getId()));
        ((TextView) view.findViewById(R.id.data)).setText(Utils.getPortugueDate(v.getRegistration()));
        ((TextView) view.findViewById(R.id.company)).setText(v.getAnnounce());
        ((TextView) view.findViewById(R.id.name)).setText(v.getName());
        ((TextView) view.findViewById(R.id.email)).setText(v.getEmail());
        ((TextView) view.findViewById(R.id.phone)).setText(v.getPhone());
        ((TextView) view.findViewById(R.id.message)).setText(v.getMessage());

        return view;
    }
}
