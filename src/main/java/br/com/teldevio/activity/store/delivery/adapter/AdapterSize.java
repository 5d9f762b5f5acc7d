/*
 * Shows one radio-button row per subcategory, labelled with the subcategory name and the price at
 * the same index of the item list, formatted by Utils.doubleToReal. Selection is kept as a
 * position (mSelectedPosition) plus the RadioButton last checked, so a tap unchecks the old button
 * and passes the position to DeliveryActivity.setOption. While nothing is selected, getView
 * preselects the row whose name matches the current item's subcategory in AppController. Both
 * lists are read with the same position, so the item list must be at least as long as the
 * subcategory list.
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
import br.com.privemex.store.delivery.classes.SubCategoryDelivery;
import br.com.privemex.store.delivery.classes.SubCategoryDeliveryItem;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;

import java.util.List;

public class AdapterSize extends BaseAdapter {

    private Activity activity;
    private List<SubCategoryDelivery> subcategorydeliveryList;
    private List<SubCategoryDeliveryItem> subcategorydeliveryitemList;
    private LayoutInflater inflater = null;
    AppController controller;

    private RadioButton mSelectedRB;
    /**
     * -1 means no row is chosen, and the preselection in getView runs only while it stays -1.
     */
    private int mSelectedPosition = -1;

    public AdapterSize(Activity activity,
                       List<SubCategoryDelivery> subcategorydeliveryList,
                       List<SubCategoryDeliveryItem> subcategorydeliveryitemList) {

        this.activity = activity;
        this.subcategorydeliveryList = subcategorydeliveryList;
        this.subcategorydeliveryitemList = subcategorydeliveryitemList;

        // The application context is cast to AppController, whose current item is read in getView
        // for the preselection.
        controller = (AppController) activity.getApplicationContext();

        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count comes only from the subcategory list, and the price list is indexed with the
        // same positions.
        return subcategorydeliveryList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * This changes only the position and not mSelectedRB, so the checked marks change at the next
     * getView redraw.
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
        // Rows are recycled, so a reused view gets new text, a new listener and an explicit
        // checked state below, and keeps nothing from the row it showed before.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_subcategory, null);
        RadioButton chk = (RadioButton) convertView.findViewById(R.id.item);

        chk.setText(subcategorydeliveryList.get(position).getName() +
                ": " + Utils.doubleToReal(String.valueOf(subcategorydeliveryitemList.get(position).getPrice())));

        chk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only a different row unchecks the old button, so tapping the selected row again
                // leaves it checked.
                if (position != mSelectedPosition && mSelectedRB != null) {
                    mSelectedRB.setChecked(false);
                }
                ((DeliveryActivity) activity).setOption(position);
                mSelectedPosition = position;
                mSelectedRB = (RadioButton) v;
            }
        });

        // Preselects the row whose name equals the current item's subcategory while no row is
        // selected, so redrawing that row keeps the user's later choice.
        if (mSelectedPosition == -1 && controller.getItem().getSubcategory().equals(subcategorydeliveryList.get(position).getName())){
            ((DeliveryActivity) activity).setOption(position);
            mSelectedPosition = position;
            mSelectedRB = chk;
        }

        // The checked state is set on every draw. For example, with row 2 selected, a recycled
        // view now showing row 0 is unchecked and row 2 is checked.
        if (mSelectedPosition != position) {
            chk.setChecked(false);
        } else {
            chk.setChecked(true);
            // mSelectedRB follows the view that now shows the selected row, so the next tap
            // unchecks the visible button.
            if (mSelectedRB != null && chk != mSelectedRB) {
                mSelectedRB = chk;
            }
        }

        return convertView;
    }
}
