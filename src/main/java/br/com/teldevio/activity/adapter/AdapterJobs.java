/*
 * Renders job entries held as string maps. A "service" value of "title" gives a heading row, and
 * any other value gives a job row filled from the keys publicated, registration, position,
 * neighborhood, hiring and model. Each call inflates a new row. clear empties the caller's list in
 * place and notifies observers so the list redraws. The two static helpers read colorAccent and
 * colorPrimary from the activity's theme to tint the hiring and model labels.
 */
package br.com.teldevio.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.teldevio.R;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.SessionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AdapterJobs extends BaseAdapter {
    Activity activity;
    private static LayoutInflater inflater = null;
    SessionManager session;
    private List<HashMap<String, String>> list;

    public AdapterJobs(SessionManager session, Activity a, List<HashMap<String, String>> list) {
        this.activity = a;
        this.session = session;
        this.list = list;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;
        // A map with no "service" key returns null here and throws NullPointerException. The job
        // branch likewise needs every key it reads to be present.
        if (list.get(position).get("service").equals("title")) {
            vi = inflater.inflate(R.layout.item_title, null);
            TextView title = vi.findViewById(R.id.title);
            title.setText(list.get(position).get("title"));
        } else {


            vi = inflater.inflate(R.layout.item_emprego, null);

            TextView publicated = vi.findViewById(R.id.publicated);

            // Only the exact string "false" shows the publicated marker; any other value hides it.
            if (list.get(position).get("publicated").equals("false")) {
                publicated.setVisibility(View.VISIBLE);
            } else {
                publicated.setVisibility(View.GONE);
            }

            TextView registration = vi.findViewById(R.id.registration);
            registration.setText(Utils.getPortugueDate(list.get(position).get("registration")));

            TextView position1 = vi.findViewById(R.id.position);
            // Locale.ROOT keeps the upper-casing the same whatever the device language is.
            position1.setText(list.get(position).get("position").toUpperCase(Locale.ROOT));

            TextView neighborhood = vi.findViewById(R.id.neighborhood);
            // An empty neighborhood hides the view instead of showing blank text.
            if (list.get(position).get("neighborhood").isEmpty()) {
                neighborhood.setVisibility(View.GONE);
            } else {
                neighborhood.setText(list.get(position).get("neighborhood"));
            }

            TextView hiring = vi.findViewById(R.id.hiring);
            hiring.setText(list.get(position).get("hiring"));

            // Any hiring value other than "CLT" gets a rounded rectangle filled with the theme
            // accent color. With "CLT", the label keeps the background from the layout.
            if (!hiring.getText().equals("CLT")) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                // setCornerRadius takes pixels, so 7 is not scaled for screen density.
                drawable.setCornerRadius(7); // set corner radius here
                drawable.setColor(getThemeAccentColor(activity));
                hiring.setBackground(drawable);
            }

            TextView model = vi.findViewById(R.id.model);
            model.setText(list.get(position).get("model"));

            // In the same way, any model other than "Presencial" gets a rounded background in the
            // primary color.
            if (!model.getText().equals("Presencial")) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setCornerRadius(7); // set corner radius here
                drawable.setColor(getThemePrimaryColor(activity));
                model.setBackground(drawable);
            }

        }

        return vi;
    }

    /**
     * Resolves the attribute through the theme with resolveRefs set to true and returns
     * value.data, which holds the color int when the attribute resolves to a color value.
     */
    public static int getThemeAccentColor(Context context) {
        final TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        return value.data;
    }

    public static int getThemePrimaryColor(Context context) {
        final TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }
}
