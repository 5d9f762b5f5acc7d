/*
 * Shows the current item's name, price and description with the menu's options as a single-choice
 * list, and requires a choice before moving on. The choice is held by DeliveryActivity:
 * onCreateView calls resetOption and the button reads the value back through getOption, where an
 * index below zero means nothing is chosen. A valid index copies that option's name onto the item
 * and pushes the next step onto the back stack. onResume re-checks the row whose name matches the
 * item's stored option.
 */
package br.com.teldevio.activity.store.delivery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.store.DeliveryActivity;
import br.com.teldevio.activity.store.delivery.adapter.AdapterOption;
import br.com.privemex.store.delivery.classes.OpcaoDelivery;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

public class Options extends Fragment {
	
	ListView list;
	View view;
	AppController controller;
	SessionManager session;
 	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.opcoes, container, false);
		
		session = new SessionManager(getActivity().getApplicationContext());	
		controller = (AppController) getActivity().getApplicationContext();
		
		DeliveryActivity activity = (DeliveryActivity) getActivity();
		// resetOption runs on every view creation, including a return through the back stack,
		// before the list and button are set up.
		activity.resetOption();
		
		return view;
	}
	    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {    	
		super.onActivityCreated(savedInstanceState);

		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.text_options);
		
		if (controller.getItem() != null) {
			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(controller.getItem().getName());
			
			TextView price = (TextView) view.findViewById(R.id.price);
			price.setText(Utils.doubleToReal(String.valueOf(controller.getItem().getPrice())));
			
			TextView description = (TextView) view.findViewById(R.id.description);
			description.setText(controller.getItem().getDescription());
					
			// The list view is looked up and given an adapter only when the menu has at least one
			// option.
			if(controller.getMenu() != null && controller.getMenu().getOpcaolist() != null && controller.getMenu().getOpcaolist().size() > 0) {
				list = (ListView) view.findViewById(R.id.list);
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

				AdapterOption cardV = new AdapterOption(getActivity(), controller.getMenu().getOpcaolist());
		        list.setAdapter(cardV);
			}
			
			Button btn = (Button) view.findViewById(R.id.button);
	        btn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {

	    	    	DeliveryActivity activity = (DeliveryActivity) getActivity();			
	    	    	int option = activity.getOption();
	    	    	
	    	    	// For example, getOption() returning 2 names the third entry of the menu's
	    	    	// option list, while -1 shows the toast and stays on this screen.
	    	    	if(option > -1) {
	    	    		// Only the option's name is stored on the item, and onResume matches on
	    	    		// that name to restore the check.
	    	    		controller.getItem().setOpcao(controller.getMenu().getOpcaolist().get(option).getName());
			
	    	    		Fragment newFragment;
	    	    		// The menu's adicional and complemento flags decide what comes before
	    	    		// Quantity.
	    	    		if(controller.getMenu().getMenu().getAdicional())
	    					newFragment = new Adicional();
	    				else if(controller.getMenu().getMenu().getComplemento())
	    					newFragment = new Complemento();
	    				else
	    					newFragment = new Quantity();
	
	    	    		getActivity().getSupportFragmentManager().beginTransaction()
	    	    		.replace(R.id.fragment, newFragment).addToBackStack(null).commit();
	    	    	} else {
	    				// The toast text is a fixed prefix followed by the text_option string
	    				// resource.
	    				Toast.makeText(getActivity(), "Favor escolher uma " + getResources().getString(R.string.text_option), Toast.LENGTH_SHORT).show();
	    	    	}
	            }
	        });
		}
	}
	
    @Override
    public void onResume() {
        super.onResume();

        if(controller.getMenu() != null && controller.getMenu().getOpcaolist() != null) {
			// Only the first option whose name equals the item's opcao is checked, because the
			// loop stops there. A non-empty option list has set up the list view.
			for(int i=0;i<controller.getMenu().getOpcaolist().size();i++) {
				if(controller.getItem().getOpcao().equals(controller.getMenu().getOpcaolist().get(i).getName())) {
					list.setItemChecked(i, true);
					break;
				}
			}
        }
    }

}
