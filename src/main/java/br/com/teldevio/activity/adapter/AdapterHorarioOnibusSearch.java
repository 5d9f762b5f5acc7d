/*
 * Feeds a list view with bus lines from the list it was given, inflating item_onibus for each
 * position and showing the line's name without its fixed prefix. The adapter keeps the caller's
 * list rather than a copy, so changes to it appear after the adapter is notified.
 */
package br.com.teldevio.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.teldevio.R;
import br.com.privemex.informative.HorarioOnibusClass;

import java.util.List;

/**
 * Bus search results, one item_onibus row per bus line, as in AdapterHorarioOnibus.
 */
public class AdapterHorarioOnibusSearch extends BaseAdapter {

    private LayoutInflater inflater;
    private List<HorarioOnibusClass> list;

    public AdapterHorarioOnibusSearch(Activity a, List<HorarioOnibusClass> list) {
        this.list = list;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = inflater.inflate(R.layout.item_onibus, null);
        TextView textTitle = vi.findViewById(R.id.name);
        // replace removes every occurrence of the prefix, trailing space included, not only a
        // leading one.
        textTitle.setText(list.get(position).getName().replace("Ceturb ", ""));
        return vi;
    }

}
