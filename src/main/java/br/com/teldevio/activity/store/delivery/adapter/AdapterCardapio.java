/*
 * Builds the menu as an expandable list. Groups are the store's delivery categories and children
 * are the menus within each category. Both are read live from the AppController's current store
 * rather than held by the adapter. Tapping a child copies that menu into a new MenuItem and a
 * MenuMobile, adding whichever subcategory, option, additional and complement lists the menu
 * flags. Both objects are stored on the controller, and then DeliveryActivity starts with a
 * "service" extra naming the first step. setInflater must be called before any row is drawn, since
 * both row builders inflate through it.
 */
package br.com.teldevio.activity.store.delivery.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.teldevio.R;
import br.com.teldevio.activity.store.DeliveryActivity;
import br.com.privemex.store.delivery.classes.AdicionalDeliveryList;
import br.com.privemex.store.delivery.classes.ComplementoListList;
import br.com.privemex.store.delivery.classes.Menu;
import br.com.privemex.store.delivery.classes.MenuItem;
import br.com.privemex.store.delivery.classes.MenuMobile;
import br.com.privemex.store.delivery.classes.OpcaoDeliveryList;
import br.com.privemex.store.delivery.classes.SubCategoryDeliveryItemList;
import br.com.privemex.store.delivery.classes.SubCategoryDeliveryList;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;

public class AdapterCardapio extends BaseExpandableListAdapter implements
		ExpandableListView.OnChildClickListener {

	/**
	 * Null until setInflater is called.
	 */
	LayoutInflater minflater;
	Activity activity;

	AppController controller;
	/**
	 * Holds the menu of the child bound most recently; the click handler looks its own menu up
	 * again instead of using this.
	 */
	Menu menu = null;

	public AdapterCardapio(Activity activity) {
		this.activity = activity;
		// The application object is cast to AppController, which holds the loaded store and the
		// item being assembled.
		controller = (AppController) activity.getApplicationContext();
	}

	public void setInflater(LayoutInflater inflater, Activity act) {
		this.minflater = inflater;
		// Replaces the activity given to the constructor; click handlers use whichever activity is
		// set when they run.
		activity = act;
	}

	@Override
	public boolean hasStableIds() {
		// False since getGroupId and getChildId return 0 for every row.
		return false;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// Assumes the store's menulist lines up with getCategorydeliverylist, one entry per group
		// position, because the group count comes from the latter.
		menu = controller.getStore().getMenulist().get(groupPosition).getMenulist().get(childPosition);
		
		// Only a new view is inflated; recycled rows are fully rewritten below, including
		// visibility and layout rules.
		if (convertView == null) {
			convertView = minflater.inflate(R.layout.cardapio_childrow, null);
		}
		
		TextView id = (TextView) convertView.findViewById(R.id.id);
		id.setText(String.valueOf(menu.getId()));
		
		TextView titulo = (TextView) convertView.findViewById(R.id.name);
		titulo.setText(menu.getName());
		
		TextView descricao = (TextView) convertView.findViewById(R.id.description);
		descricao.setText(menu.getDescription());
		
		TextView preco = (TextView) convertView.findViewById(R.id.price);
		preco.setText(Utils.doubleToReal(String.valueOf(menu.getPrice())));
		
		ImageView imagem = (ImageView) convertView.findViewById(R.id.photo);	
		RelativeLayout.LayoutParams tituloParams = (RelativeLayout.LayoutParams)titulo.getLayoutParams();			
		RelativeLayout.LayoutParams descricaoParams = (RelativeLayout.LayoutParams)descricao.getLayoutParams();
		
		// With a photo, the title sits to its right and the description below it; without one, the
		// title returns to the left edge and the description goes under the title. Each branch
		// clears the other branch's rule with 0, since a recycled row keeps the rules it was given
		// before.
		if (menu.getFile() != null) {
			imagem.setVisibility(View.VISIBLE);
			imagem.setImageBitmap(menu.getFile());
			tituloParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			tituloParams.addRule(RelativeLayout.RIGHT_OF, R.id.photo);
			descricaoParams.addRule(RelativeLayout.BELOW, R.id.photo);
		} else {
			imagem.setVisibility(View.GONE);
			tituloParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tituloParams.addRule(RelativeLayout.RIGHT_OF, 0);
			descricaoParams.addRule(RelativeLayout.BELOW, R.id.name);
		}	
		
		// Reapplying the params makes the views lay out again with the changed rules.
		titulo.setLayoutParams(tituloParams);
		descricao.setLayoutParams(descricaoParams);
		
		TextView a_partir = (TextView) convertView.findViewById(R.id.from);
		// Shown only for menus that have subcategories, and hidden otherwise so recycled rows do
		// not keep it.
		if (menu.getSubcategory()) {
			a_partir.setVisibility(View.VISIBLE);
		} else {
			a_partir.setVisibility(View.GONE);
		}

		// adiciona eventos
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Looked up again from the captured positions because the field menu holds
				// whichever row was bound last.
				Menu menu = controller.getStore().getMenulist().get(groupPosition).getMenulist().get(childPosition);
				
				MenuItem item = new MenuItem();
				item.setId(menu.getId());
				item.setName(menu.getName());
				item.setPrice(menu.getPrice());
				// The subtotal starts equal to the base price.
				item.setSubtotal(menu.getPrice());
				item.setDescription(menu.getDescription());
				controller.setItem(item);
				
				// atualiza o menu mobile
				MenuMobile menumobile = new MenuMobile();
				menumobile.setMenu(controller.getStore().getMenulist().get(groupPosition).getMenulist().get(childPosition));

				// The subcategory items are indexed per child, but the subcategory list itself is
				// taken per group from the store.
				if (menu.getSubcategory()) {
					SubCategoryDeliveryItemList item_list = controller.getStore().getMenulist().get(groupPosition).getSubcategorylist().get(childPosition);
					menumobile.setSubcategoryitemlist(item_list.getlist());
					
					SubCategoryDeliveryList cat_list = controller.getStore().getSubcategorylist().get(groupPosition);
					menumobile.setSubcategorylist(cat_list.getlist());
				}
				
				if (menu.getOpcao()) {
					OpcaoDeliveryList item_list = controller.getStore().getMenulist().get(groupPosition).getOpcaolist().get(childPosition);
					menumobile.setOpcaolist(item_list.getOpcaolist());
				}
				
				if (menu.getAdicional()) {
					// The additional list is read per group from the store, not per child.
					AdicionalDeliveryList item_list = controller.getStore().getAdicionallist().get(groupPosition);
					menumobile.setAdicionallist(item_list.getAdicionallist());
				}
				
				if (menu.getComplemento()) {
					ComplementoListList item_list = controller.getStore().getMenulist().get(groupPosition).getComplementolistlist().get(childPosition);
					menumobile.setComplementolist(item_list.getComplementolist());
					menumobile.setComplementolistlist(item_list.getComplementolistlist());
					// Must run after controller.setItem above, since it acts on the item returned
					// by controller.getItem().
					controller.getItem().cloneComplementolistlist(item_list.getComplementolistlist());
				}

				// Stored before the activity starts so DeliveryActivity can find the prepared menu
				// on the controller.
				controller.setMenu(menumobile);
				
			    Intent i = new Intent(activity.getApplicationContext(), DeliveryActivity.class);
			    // Picks a single first step by priority: subcategory, then opcoes, then aditional,
			    // then complemento (with id "0"), and otherwise quantity. For example, a menu
			    // flagged for both options and additionals starts at "opcoes".
			    if(menu.getSubcategory()) {
				    i.putExtra("service", "subcategory");
			    } else if (menu.getOpcao()) {
				    i.putExtra("service", "opcoes");
			    } else if (menu.getAdicional()) {
				    i.putExtra("service", "aditional");
			    } else if (menu.getComplemento()) {
				    i.putExtra("service", "complemento");
				    i.putExtra("id", "0");
			    } else {
				    i.putExtra("service", "quantity");
			    }
			    // NEW_TASK is required because the start goes through the application context
			    // instead of an activity.
			    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    activity.getApplicationContext().startActivity(i);
			}
			
		});
		
		return convertView;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Marks the click as handled; the child rows act through the listener set on each view in
		// getChildView.
		return true;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return controller.getStore().getMenulist().get(groupPosition).menulist.size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null; no code in this adapter calls it, since rows read the store directly.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = minflater.inflate(R.layout.cardapio_grouprow, null);
		}

		// The group row layout's root must be a CheckedTextView, or this cast fails.
		CheckedTextView tv = (CheckedTextView) convertView;
		tv.setText(controller.getStore().getCategorydeliverylist().get(groupPosition) .getName());
		// The checked state mirrors expansion, so the row's indicator shows which groups are open.
		tv.setChecked(isExpanded);
		return convertView;

		
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return controller.getStore().getCategorydeliverylist().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// With children not selectable, taps on a child are handled by the click listener on its
		// own view.
		return false;
	}


}
