/*
 * Renders IndexBus entries either as section headings (tag "title") or as bus rows (tag
 * "horarioonibus"), inflating a new row on each call. getItem and getItemId return the position,
 * not the entry.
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
import br.com.privemex.activity.classes.IndexBus;

import java.util.List;

public class AdapterHorarioOnibus extends BaseAdapter {

    private static LayoutInflater inflater = null;
    private List<IndexBus> list;

    public AdapterHorarioOnibus(Activity a, List<IndexBus> list) {
        this.list = list;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Any other tag falls through, and the method returns convertView as it was passed in.
        if (list.get(position).tag.equals("title")) {
            vi = inflater.inflate(R.layout.item_title, null);
            TextView textTitle = vi.findViewById(R.id.title);
            textTitle.setText(list.get(position).title);
        } else if (list.get(position).tag.equals("horarioonibus")) {
            vi = inflater.inflate(R.layout.item_onibus, null);
            TextView textTitle = vi.findViewById(R.id.name);

            // Without a bus object, the entry's title is shown instead. With a bus object, the bus
            // name is shown after replace deletes every occurrence of the fixed prefix and its
            // trailing space, not only a leading one.
            if (list.get(position).bus == null) {
                textTitle.setText(list.get(position).title);
            } else {
                textTitle.setText(list.get(position).bus.getName().replace("Ceturb ", ""));
            }
        }

        return vi;
    }

}
