/*
 * Lists the choices of one complement group as checkable rows and enforces the group's maximum
 * number of selections. The check state lives on each ComplementoList entry rather than in the
 * views. A tap on a checked entry always unchecks it. A tap on an unchecked entry checks it only
 * while fewer than complemento.getMax() entries are checked; otherwise it shows a dialog stating
 * the limit.
 */
package br.com.teldevio.activity.store.delivery.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AlertDialog;

import br.com.teldevio.R;
import br.com.privemex.store.delivery.classes.Complemento;
import br.com.privemex.store.delivery.classes.ComplementoList;

public class AdapterComplemento extends BaseAdapter {
     
    private Activity activity;
    private Complemento complemento;
    private ComplementoList complementolist;
    private static LayoutInflater inflater = null;
     
    public AdapterComplemento(Activity a, Complemento complemento, ComplementoList complementolist) {
    	activity = a;
    	this.complemento = complemento;
    	this.complementolist = complementolist;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
     
    @Override
    public int getCount() {
        return complementolist.getList().size();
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
            vi = inflater.inflate(R.layout.item_adicional, null);
         
        // Refreshed on every bind so a recycled view carries its current row index.
        vi.setTag(position);
         
        CheckedTextView item = (CheckedTextView) vi.findViewById(R.id.item);
        item.setText(complementolist.getList().get(position).getName());
        item.setOnClickListener(new View.OnClickListener() {
		   public void onClick(View v) {
			   // Unchecking is never limited.
			   if(complementolist.getList().get(position).getChecked()){
			   	   ((CheckedTextView) v).toggle();
			   	   complementolist.getList().get(position).setChecked(false);
			   }else{
			       // The count is recomputed from the data on each tap, so it also covers rows
			       // that are off screen or recycled. For example, with max 2 and two entries
			       // checked, count is 2 and 2 < 2 fails, so the dialog appears. With max 0, no
			       // entry can ever be checked.
			       int count = 0;
			       for(int i =0; i < complementolist.getList().size(); i++){
			    	   if(complementolist.getList().get(i).getChecked())
			    		   count++;
			       }
				   if(count < complemento.getMax()){
				   	  ((CheckedTextView) v).toggle();
				   	  complementolist.getList().get(position).setChecked(true);
				   }else{
				   	  String message = activity.getResources().getString(R.string.max_complement)+ ": "+complemento.getMax();
				   	 
				   	  AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				   	  builder.setTitle("Complementos").setMessage(message);	    
					  // The OK button only dismisses the dialog.
					  builder.setPositiveButton(R.string.dialog_ok,new DialogInterface.OnClickListener() {
						  @Override
						  public void onClick(DialogInterface dialog, int which) { }
					  });
				            
				      AlertDialog alert = builder.create();
				      alert.show();
				   }
			   }
		   }
		});
        // Bound from the entry's stored flag so a recycled row shows that entry's state.
        item.setChecked(complementolist.getList().get(position).getChecked());
        
        return vi;
    }
}
