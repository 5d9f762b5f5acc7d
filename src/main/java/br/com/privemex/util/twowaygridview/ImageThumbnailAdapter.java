/*
 * Adapts a list of ImageGallery entries to grid cells, one ImageView per entry, building a view
 * only when no recycled one is offered. The list is held by reference, so changes to it show after
 * notifyDataSetChanged.
 */
package br.com.privemex.util.twowaygridview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import br.com.privemex.store.loja.classes.ImageGallery;

import java.util.List;

/**
 * GridView cells showing each gallery image's downloaded bitmap.
 */
public class ImageThumbnailAdapter extends BaseAdapter {

    private Activity activity;
    private List<ImageGallery> list;

    public ImageThumbnailAdapter(Activity activity, List<ImageGallery> list) {
        this.activity = activity;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The position doubles as id, so an id follows the slot, not the image.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            // 100 dp in pixels: a density of 2.0 gives 200 px.
            int size = (int) (100 * activity.getResources().getDisplayMetrics().density);
            imageView = new ImageView(activity);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // A recycled cell keeps its size and scale type; only the bitmap is replaced below.
            imageView = (ImageView) convertView;
        }
        // A null bitmap clears the cell, so a recycled view never keeps the previous image.
        imageView.setImageBitmap(list.get(position).getFile());
        return imageView;
    }

}
