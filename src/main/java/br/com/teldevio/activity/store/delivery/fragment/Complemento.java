/*
 * Shows one complement group of the current menu item as a single-choice list and steps through
 * the groups one fragment at a time. The "id" argument gives the group index, which selects both
 * the menu's complement group and the item's matching selection list; AdapterComplemento receives
 * the two together. onResume restores checked rows from that selection list. The button pushes a
 * new Complemento for the next index, or Quantity after the last group, each onto the back stack.
 */
package br.com.teldevio.activity.store.delivery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.store.delivery.adapter.AdapterComplemento;
import br.com.privemex.store.delivery.classes.ComplementoItem;
import br.com.privemex.store.delivery.classes.ComplementoList;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

public class Complemento extends ListFragment {
	
	ListView list;
	View view;
	AppController controller;
	SessionManager session;
	/**
	 * This index points into both the menu's complementolist and the item's complementolistlist in
	 * parallel, and it stays 0 when no arguments are given.
	 */
	int complemento = 0;
 	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.complemento, container, false);
		list = (ListView) view.findViewById(android.R.id.list);
		
		session = new SessionManager(getActivity().getApplicationContext());	
		controller = (AppController) getActivity().getApplicationContext();
		
		Bundle bundle = this.getArguments();
		if (bundle != null) 
			complemento = Integer.valueOf(bundle.getString("id"));
			
		return view;
	}
	    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {    	
		super.onActivityCreated(savedInstanceState);

		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(controller.getMenu().getComplementolist().get(complemento).getName());
		
		if (controller.getOrder() != null) {
			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(controller.getItem().getName());
			
			TextView price = (TextView) view.findViewById(R.id.price);
			price.setText(Utils.doubleToReal(String.valueOf(controller.getItem().getPrice())));
					
			if(controller.getMenu() != null && controller.getMenu().getComplementolist() != null && controller.getMenu().getComplementolist().size() > 0) {
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				list.setItemsCanFocus(false);

				AdapterComplemento cardV = new AdapterComplemento(getActivity(), controller.getMenu().getComplementolist().get(complemento), controller.getItem().getComplementolistlist().get(complemento));
		        list.setAdapter(cardV);
			}
			
			Button btn = (Button) view.findViewById(R.id.button);
	        btn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {

	    			// With three groups, for example, indices 0 and 1 push the next Complemento
	    			// and index 2 goes to Quantity.
	    			if(complemento == controller.getMenu().getComplementolist().size()-1) { 
						Fragment newFragment = new Quantity();
	
						getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment, newFragment).addToBackStack(null).commit();
	    			} else {
		    			Fragment newFragment = new Complemento();
	
		    			Bundle args = new Bundle();
		    			// The next fragment gets the following index as a string, matching how the
		    			// argument is parsed in onCreateView.
		    			args.putString("id", String.valueOf(complemento+1));
		    			newFragment.setArguments(args);
		    			
		    			getActivity().getSupportFragmentManager().beginTransaction()
		    			.replace(R.id.fragment, newFragment).addToBackStack(null).commit();
	    			}
	            }
	        });
		}
	}
	
    @Override
    public void onResume() {
        super.onResume();

		// Checked state is reapplied from each entry's getChecked value, so a fragment shown again
		// through the back stack shows the earlier choices.
		for(int i=0;i<controller.getItem().getComplementolistlist().get(complemento).getList().size();i++) {
			list.setItemChecked(i, controller.getItem().getComplementolistlist().get(complemento).getList().get(i).getChecked());
		}
    }

}
