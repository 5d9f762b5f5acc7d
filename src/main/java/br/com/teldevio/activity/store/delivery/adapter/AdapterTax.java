/*
 * Lists neighborhoods as radio-button rows showing each one's name and formatted price, with the
 * same single-choice rules as the size list. A tap unchecks the old button, passes the position to
 * DeliveryActivity.setOption and records the new selection. While nothing is selected, getView
 * preselects the neighborhood whose name equals the order's address held by AppController.
 */
package br.com.teldevio.activity.store.delivery.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import br.com.teldevio.R;
import br.com.teldevio.activity.store.DeliveryActivity;
import br.com.privemex.store.delivery.classes.Neighborhood;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;

import java.util.List;

public class AdapterTax extends BaseAdapter {

    private Activity activity;
    private List<Neighborhood> list;
    private LayoutInflater inflater = null;
    AppController controller;

    private RadioButton mSelectedRB;
    /**
     * -1 marks no selection, and once a row is tapped or preselected, the address match stops
     * being tried.
     */
    private int mSelectedPosition = -1;

    public AdapterTax(Activity activity, List<Neighborhood> list) {
        this.activity = activity;
        this.list = list;

        // The application context is cast to AppController to reach the current order's address.
        controller = (AppController) activity.getApplicationContext();

        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Each neighborhood supplies both name and price, so there is no second list to keep
        // aligned.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * Only the position changes, and the checked marks update on the next redraw.
     */
    public void setSelectedIndex(int ind) {
        mSelectedPosition = ind;
    }

    public int getSelectedIndex() {
        return mSelectedPosition;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view gets its text, listener and checked state reset below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_subcategory, null);
        RadioButton chk = (RadioButton) convertView.findViewById(R.id.item);

        chk.setText(list.get(position).getName() +
                ": " + Utils.doubleToReal(String.valueOf(list.get(position).getPrice())));

        chk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The old button is cleared only when a different neighborhood is tapped.
                if (position != mSelectedPosition && mSelectedRB != null) {
                    mSelectedRB.setChecked(false);
                }
                ((DeliveryActivity) activity).setOption(position);
                mSelectedPosition = position;
                mSelectedRB = (RadioButton) v;
            }
        });

        // Preselects the neighborhood whose name equals the order's address while none is
        // selected, so redrawing that row keeps the user's later choice.
        if (mSelectedPosition == -1 && controller.getOrder().getAddress().equals(list.get(position).getName())){
            ((DeliveryActivity) activity).setOption(position);
            mSelectedPosition = position;
            mSelectedRB = chk;
        }

        // A recycled view that showed the selected row is unchecked here when it now shows another
        // row, for example row 7 after row 3 was chosen.
        if (mSelectedPosition != position) {
            chk.setChecked(false);
        } else {
            chk.setChecked(true);
            if (mSelectedRB != null && chk != mSelectedRB) {
                mSelectedRB = chk;
            }
        }

        return convertView;
    }
}
