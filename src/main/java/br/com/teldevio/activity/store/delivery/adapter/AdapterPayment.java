/*
 * Shows payment types as radio buttons whose checked state comes only from selectedIndex; this
 * adapter does not handle taps. Callers change the choice with setSelectedIndex and must then make
 * the list redraw, for example through notifyDataSetChanged, before the new state appears. An
 * index of -1 leaves every row unchecked.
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
import br.com.privemex.store.loja.classes.PaymentType;

import java.util.List;

public class AdapterPayment extends BaseAdapter {
     
    private Activity activity;
	private List<PaymentType> paymentList;
    /**
     * -1 means no payment type is chosen.
     */
    private int selectedIndex = -1;
    private LayoutInflater inflater = null;
     
    public AdapterPayment(Activity a, List<PaymentType> list) {
    	activity = a;
    	paymentList = list;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
     
    @Override
    public int getCount() {
        return paymentList.size();
    }
     
    @Override
    public Object getItem(int position) {
        return position;
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public void setSelectedIndex(int ind)
    {
        selectedIndex = ind;
    }
    
    public int getSelectedIndex() {
    	return selectedIndex;
    }
     
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
         
        View vi = convertView;
         
        if (convertView == null)
            vi = inflater.inflate(R.layout.item_payment, null);
         
        RadioButton item = (RadioButton) vi.findViewById(R.id.item);
        item.setText(paymentList.get(position).getName());
        
        // Set in both branches so a recycled row never keeps another row's check.
        if (selectedIndex == position) {
        	item.setChecked(true);
        } else {
        	item.setChecked(false);
        }
        
        return vi;
    }
}
