/*
 * Lists Busca entries and picks a row by service. "q" and "trending" show the search text with a
 * schedule or a trending icon, while "clear" and "title" show fixed layouts. clear and remove
 * change the caller's list in place and notify observers so the list view redraws.
 */
package br.com.teldevio.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.teldevio.R;
import br.com.teldevio.activity.classes.Busca;

import java.util.ArrayList;

public class AdapterSearch extends BaseAdapter {

    LayoutInflater inflater;
    ArrayList<Busca> trendList;
    Activity activity;

    public AdapterSearch(Activity a, ArrayList<Busca> trendList) {
        this.activity = a;
        this.trendList = trendList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return trendList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void clear() {
        trendList.clear();
        notifyDataSetChanged();
    }

    /**
     * Positions outside the list, including negative ones, are ignored, with no change and no
     * notification.
     */
    public void remove(int pos) {
        if ((pos >= 0) && (pos < trendList.size())) {
            // Removes by index, which shifts every later entry down by one position.
            trendList.remove(pos);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // A service that matches no branch returns convertView as it was passed in.
        if (trendList.get(position).getService().equals("q")) {
            // Each branch inflates a new row and ignores convertView, because the rows use
            // different layouts.
            vi = inflater.inflate(R.layout.item_search, null);

            TextView title = vi.findViewById(R.id.search);
            title.setText(trendList.get(position).getSearch());

            ImageView image = vi.findViewById(R.id.imageView);
            image.setImageResource(R.drawable.schedule);

        } else if (trendList.get(position).getService().equals("trending")) {
            vi = inflater.inflate(R.layout.item_search, null);

            TextView title = vi.findViewById(R.id.search);
            title.setText(trendList.get(position).getSearch());

            ImageView image = vi.findViewById(R.id.imageView);
            image.setImageResource(R.drawable.trending);

        } else if (trendList.get(position).getService().equals("clear")) {
            vi = inflater.inflate(R.layout.item_search_clear, null);
        } else if (trendList.get(position).getService().equals("title")) {
            vi = inflater.inflate(R.layout.item_search_trends, null);
        }

        return vi;
    }

}
