/*
 * Shows delivery options as radio buttons with at most one checked, tracking the choice itself.
 * mSelectedPosition holds the chosen index, and mSelectedRB holds the button last known to display
 * it. A tap on a new position unchecks that button, records the new position and button, and
 * reports the position to the activity. The activity passed in must be a DeliveryActivity, or the
 * cast in the click handler fails.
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
import br.com.privemex.store.delivery.classes.OpcaoDelivery;

import java.util.List;

public class AdapterOption extends BaseAdapter {
     
    private Activity activity;
	private List<OpcaoDelivery> opcaoList;
    private static LayoutInflater inflater = null;
    private RadioButton mSelectedRB;
    /**
     * -1 means nothing has been chosen yet, so no row binds as checked.
     */
    private int mSelectedPosition = -1;
     
    public AdapterOption(Activity a, List<OpcaoDelivery> opcaoList) {
    	activity = a;
    	this.opcaoList = opcaoList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
     
    @Override
    public int getCount() {
        return opcaoList.size();
    }
     
    @Override
    public Object getItem(int position) {
        return position;
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
     
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
         
        View vi = convertView;
         
        if (convertView == null)
            vi = inflater.inflate(R.layout.item_option, null);
         
        RadioButton rb = (RadioButton) vi.findViewById(R.id.item);
        rb.setText(opcaoList.get(position).getName());
        
        // Listener fire when a RadioButton is tapped, not when the selection
        // changes
        rb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Update selection
                if (position != mSelectedPosition && mSelectedRB != null) {
                    // The tapped RadioButton checks itself, so only the previous one needs
                    // clearing here, directly, because a tap does not redraw the list.
                    mSelectedRB.setChecked(false);
                }
                ((DeliveryActivity) activity).setOption(position);
                mSelectedPosition = position;
                mSelectedRB = (RadioButton) v;
            }
        });

        // Set on every bind, since a recycled button may still be checked from the row it showed
        // before.
        if (mSelectedPosition != position) {
            rb.setChecked(false);
        } else {
            rb.setChecked(true);
            // When the chosen row is rebound into a different view, mSelectedRB follows it so the
            // next tap unchecks the button actually on screen.
            if (mSelectedRB != null && rb != mSelectedRB) {
                mSelectedRB = rb;
            }
        }
        
        return vi;
    }
}
