/*
 * Builds list rows from IndexHome entries and picks a layout from each entry's tag string:
 * "banner", "company", "favorite" or "category". getView reads the entry at the given position,
 * inflates a fresh row for the matching tag, and fills or hides that row's parts depending on
 * which fields are null or empty. getCount follows the size of the backing list. getItem and
 * getItemId return the position itself, so callers map positions back to the list on their own.
 */
package br.com.teldevio.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.teldevio.R;
import br.com.privemex.activity.classes.IndexHome;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import java.util.List;

public class AdapterGuia extends BaseAdapter {

    private Activity activity;
    /**
     * Static, so every instance shares one inflater, and each constructor call replaces it with
     * one taken from the newest activity.
     */
    private static LayoutInflater inflater = null;
    private List<IndexHome> list;
    private AppController controller;
    private SessionManager session;

    public AdapterGuia(Activity a, AppController controller, SessionManager session, List<IndexHome> list) {
        activity = a;
        this.controller = controller;
        this.session = session;
        this.list = list;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the IndexHome stored at that position.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // The tag is compared with equals, so a null tag throws NullPointerException. A tag that
        // matches no branch returns convertView exactly as it was passed in.
        if (list.get(position).tag.equals("banner")) {
            // Each branch inflates a new row and ignores convertView, so a row never keeps state
            // left by a previously shown entry.
            vi = inflater.inflate(R.layout.item_banner, null);
            LinearLayout layout = vi.findViewById(R.id.banner);

            // With no banner object, the whole banner layout is hidden and the row is left empty.
            if (list.get(position).banner != null) {
                layout.setVisibility(View.VISIBLE);

                // An empty color keeps the layout's and the logo's own background. Any other value
                // must be a color string Color.parseColor accepts, or it throws
                // IllegalArgumentException.
                if (!list.get(position).banner.getColor().isEmpty()) {
                    layout.setBackgroundColor(Color.parseColor(list.get(position).banner.getColor()));
                }

                TextView text = vi.findViewById(R.id.bannerText);

                // An empty text or button label sets that view to GONE, so it takes no space in
                // the banner.
                if (!list.get(position).banner.getText().isEmpty()) {
                    text.setVisibility(View.VISIBLE);
                    text.setText(list.get(position).banner.getText());
                } else {
                    text.setVisibility(View.GONE);
                }

                Button button = vi.findViewById(R.id.bannerButton);

                if (!list.get(position).banner.getButton().isEmpty()) {
                    button.setVisibility(View.VISIBLE);
                    button.setText(list.get(position).banner.getButton());
                } else {
                    button.setVisibility(View.GONE);
                }

                ImageView logo = vi.findViewById(R.id.bannerImage);

                // When a logo bitmap exists, padding is cleared so the image fills the layout. The
                // logo also gets the same parsed background color as the layout whenever a color
                // is set.
                if (list.get(position).banner.getLogobitmap() != null) {
                    layout.setPadding(0, 0, 0, 0);
                    logo.setVisibility(View.VISIBLE);
                    logo.setImageBitmap(list.get(position).banner.getLogobitmap());
                    if (!list.get(position).banner.getColor().isEmpty()) {
                        logo.setBackgroundColor(Color.parseColor(list.get(position).banner.getColor()));
                    }
                } else {
                    logo.setVisibility(View.GONE);
                }
            } else {
                layout.setVisibility(View.GONE);
            }
        } else if (list.get(position).tag.equals("company")) {
            vi = inflater.inflate(R.layout.item_featured, null);
            ImageView imageview = vi.findViewById(R.id.imageview);
            // The image is shown only when both the entry's anuncio and its bitmap are present. In
            // every other case the image is GONE.
            if (list.get(position).anuncio != null) {
                if (list.get(position).anuncio.getBitmap() != null) {
                    imageview.setVisibility(View.VISIBLE);
                    imageview.setImageBitmap(list.get(position).anuncio.getBitmap());
                } else {
                    imageview.setVisibility(View.GONE);
                }
            } else {
                imageview.setVisibility(View.GONE);
            }

        } else if (list.get(position).tag.equals("favorite")) {
            vi = inflater.inflate(R.layout.item_store, null);
            ImageView imageview = vi.findViewById(R.id.imageview);
            TextView title = vi.findViewById(R.id.title);
            // The title is set only when anuncio exists. Otherwise the text from the inflated
            // layout stays as it is.
            if (list.get(position).anuncio != null) {
                title.setText(list.get(position).anuncio.getTitle());
            }

            if (list.get(position).anuncio != null) {
                if (list.get(position).anuncio.getBitmap() != null) {
                    imageview.setVisibility(View.VISIBLE);
                    imageview.setImageBitmap(list.get(position).anuncio.getBitmap());
                } else {
                    imageview.setVisibility(View.GONE);
                }
            } else {
                imageview.setVisibility(View.GONE);
            }

        } else if (list.get(position).tag.equals("category")) {

            // An empty pagename selects the plain title layout, and any other value selects
            // item_guiacomercial. Both layouts show the category name. A null category or null
            // pagename throws NullPointerException.
            if (list.get(position).category.getPagename().isEmpty()) {
                vi = inflater.inflate(R.layout.item_title, null);
                TextView title = vi.findViewById(R.id.title);
                title.setText(list.get(position).category.getName());
            } else {
                vi = inflater.inflate(R.layout.item_guiacomercial, null);
                TextView title = vi.findViewById(R.id.title);
                title.setText(list.get(position).category.getName());
            }

        }
        return vi;
    }
}
