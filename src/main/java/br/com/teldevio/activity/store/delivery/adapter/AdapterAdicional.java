/*
 * Shows each additional item of a delivery order as a checkable row labelled with its name and
 * formatted price, backed by the list given at construction. The check state is not kept here. On
 * every bind a row asks DeliveryActivity.getCheckboxState for its position, and a tap toggles the
 * row and passes the view to DeliveryActivity.onCheckboxClicked. The activity must therefore track
 * states by the same positions this list uses.
 */
package br.com.teldevio.activity.store.delivery.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import br.com.teldevio.R;
import br.com.teldevio.activity.store.DeliveryActivity;
import br.com.privemex.store.delivery.classes.AdicionalDelivery;
import br.com.privemex.util.Utils;

import java.util.List;

public class AdapterAdicional extends BaseAdapter {
     
    private Activity activity;
	private List<AdicionalDelivery> adicionalList;
    /**
     * Static, so each constructor call replaces it with an inflater from the newest activity.
     */
    private static LayoutInflater inflater = null;
     
    public AdapterAdicional(Activity a, List<AdicionalDelivery> adicionalList) {
    	activity = a;
    	this.adicionalList = adicionalList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
     
    @Override
    public int getCount() {
        return adicionalList.size();
    }
     
    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the element, so callers wanting the item must
        // index the list.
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
            vi = inflater.inflate(R.layout.item_adicional, null);
         
        // Set on every bind because a recycled view would otherwise still carry the index of the
        // row it showed before.
        vi.setTag(position);
         
        CheckedTextView item = (CheckedTextView) vi.findViewById(R.id.item);
        item.setText(adicionalList.get(position).getName()+ ": " + Utils.doubleToReal(String.valueOf(adicionalList.get(position).getPrice()))); 
        item.setOnClickListener(new View.OnClickListener() {
		   public void onClick(View v) {
			  ((CheckedTextView) v).toggle();
			  // Runs after the toggle, so the activity is notified with the row already showing
			  // its new check state.
			  DeliveryActivity.onCheckboxClicked(v);
		   }
		});
        // Restored on every bind so a recycled row does not keep the previous item's check mark.
        item.setChecked(DeliveryActivity.getCheckboxState(position));
        
        return vi;
    }
}
