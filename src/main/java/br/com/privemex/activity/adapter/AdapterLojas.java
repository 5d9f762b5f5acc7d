/*
 * Feeds a list view with two kinds of rows built from Index items: a tag of "title" gives a
 * heading row, and a tag of "company" gives a store row filled from the item's InfoCompany. For
 * those two tags each call inflates a fresh layout rather than reusing convertView; any other tag
 * returns convertView as it was passed in.
 */
package br.com.privemex.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.privemex.R;
import br.com.privemex.activity.classes.Index;
import br.com.privemex.store.loja.classes.InfoCompany;

public class AdapterLojas extends ArrayAdapter<Index> {

	LayoutInflater inflater = null;
	Activity activity;

	/**
	 * The resource id of 0 is never used, because getView inflates its own layouts; the Activity
	 * is kept only to obtain the inflater.
	 */
	public AdapterLojas(Activity activity) {
		super(activity.getApplicationContext(), 0);
		this.activity = activity;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View newView = convertView;

		final Index index = this.getItem(position);

		if (index.tag.equals("title")) {
			newView = inflater.inflate(R.layout.item_title, null);
			TextView txtTitle = (TextView) newView.findViewById(R.id.title);
			txtTitle.setText(index.title);
		} else if (index.tag.equals("company")) {

			final InfoCompany store = index.store;

			newView = inflater.inflate(R.layout.item_lojas, null);

			TextView txtId = (TextView) newView.findViewById(R.id.id);
			txtId.setText(String.valueOf(store.getId()));

			TextView txtTitle = (TextView) newView.findViewById(R.id.title);
			txtTitle.setText(store.getTitle());

			TextView txtAdress = (TextView) newView
					.findViewById(R.id.neighborhood);
			// The location line reads neighborhood, then " - ", then city, "/" and state.
			txtAdress.setText(store.getNeighborhood() + " - "
					+ store.getCity() + "/" + store.getState());

			// Falls back to the map drawable when the store has no bitmap.
			ImageView imgPic = (ImageView) newView.findViewById(R.id.imageview);
			if (store.getBitmap() == null)
				imgPic.setImageResource(R.drawable.map);
			else
				imgPic.setImageBitmap(store.getBitmap());

			TextView txtShortDescription = (TextView) newView
					.findViewById(R.id.shortdescription);
			// The short description is visible only for paid stores with non-empty text; in every
			// other case the view is hidden and its text emptied.
			if (store.getPaid()) {
				if (!store.getShortdescription().isEmpty()) {
					txtShortDescription.setVisibility(View.VISIBLE);
					txtShortDescription.setText(store.getShortdescription());
				} else {
					txtShortDescription.setVisibility(View.GONE);
					txtShortDescription.setText("");
				}
			} else {
				txtShortDescription.setVisibility(View.GONE);
				txtShortDescription.setText("");
			}

		}

		return newView;
	}

}
