/*
 * Renders discounts as an expandable list. Group rows are named from categoryList, and child rows
 * show a discount's id, title, description, price and optional picture using the same child layout
 * as the menu list. Groups and children are paired by index, so list needs an entry for every
 * position in categoryList. setInflater must be called before any row is drawn, since both row
 * builders inflate through minflater.
 */
package br.com.teldevio.activity.store.delivery.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.teldevio.R;
import br.com.privemex.store.loja.classes.Discount;
import br.com.privemex.store.loja.classes.DiscountList;
import br.com.privemex.store.loja.classes.Subcategory;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import java.util.HashMap;
import java.util.List;

public class AdapterSchedule extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {

	List<Subcategory> categoryList;
	List<DiscountList> list;

	LayoutInflater minflater;
	Activity activity;

	/**
	 * Overwritten with the discount being bound on each getChildView call.
	 */
	Discount tempChild;

	SessionManager session;
	/**
	 * The application object is cast to AppController, so the application class must be one.
	 */
	AppController controller;

	public AdapterSchedule(Activity act, List<DiscountList> list, List<Subcategory> categoryList) {
		this.list = list;		
		this.categoryList = categoryList;
		activity = act;
		
		//Inicia a classe de preferencias
		session = new SessionManager(activity.getApplicationContext());
		
		//Inicia a classe de controle de dados
		controller = (AppController)activity.getApplicationContext();
	}

	/**
	 * Replaces the activity given to the constructor.
	 */
	public void setInflater(LayoutInflater inflater,Activity act) {
		this.minflater = inflater;
		activity = act;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Shows a fixed short message and reports the click as handled.
		Toast.makeText(activity, "Clicked On Child", Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// The group index selects the DiscountList, and the child index selects the Discount
		// within it.
		tempChild = list.get(groupPosition).discountlist.get(childPosition);

		// Only a new view is inflated; recycled rows are fully rewritten below.
		if (convertView == null) {
			convertView = minflater.inflate(R.layout.cardapio_childrow, null);
		}
		
		TextView id = (TextView) convertView.findViewById(R.id.id);
		id.setText(String.valueOf(tempChild.getId()));
		
		TextView titulo = (TextView) convertView.findViewById(R.id.name);
		titulo.setText(tempChild.getTitle());
		
		TextView descricao = (TextView) convertView.findViewById(R.id.description);
		descricao.setText(tempChild.getDescription());
		
		TextView preco = (TextView) convertView.findViewById(R.id.price);
		preco.setText(Utils.doubleToReal(String.valueOf(tempChild.getPrice())));
		
		ImageView imagem = (ImageView) convertView.findViewById(R.id.photo);	
		RelativeLayout.LayoutParams tituloParams = (RelativeLayout.LayoutParams)titulo.getLayoutParams();			
		RelativeLayout.LayoutParams descricaoParams = (RelativeLayout.LayoutParams)descricao.getLayoutParams();
		
		// With a picture, the title goes to its right and the description below it; without one,
		// the title returns to the left edge and the description goes under the title. Each branch
		// clears the other's rule with 0, since a recycled row keeps the rules it was given
		// before.
		if (tempChild.getBitmap() != null) {
			imagem.setVisibility(View.VISIBLE);
			imagem.setImageBitmap(tempChild.getBitmap());
			tituloParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			tituloParams.addRule(RelativeLayout.RIGHT_OF, R.id.photo);
			descricaoParams.addRule(RelativeLayout.BELOW, R.id.photo);
		} else {
			imagem.setVisibility(View.GONE);
			tituloParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tituloParams.addRule(RelativeLayout.RIGHT_OF, 0);
			descricaoParams.addRule(RelativeLayout.BELOW, R.id.name);
		}		
		
		titulo.setLayoutParams(tituloParams);
		descricao.setLayoutParams(descricaoParams);

		//adiciona eventos
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//captura o id do item
				HashMap<String, String> map = new HashMap<String, String>();
				// Reads the id back from the row's id text, which getChildView set from the bound
				// discount.
				map.put("id", ((TextView) v.findViewById(R.id.id)).getText().toString());

			}
			
		});
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Must agree with the DiscountList that getChildView indexes for the same group.
		return list.get(groupPosition).discountlist.size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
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
		tv.setText(categoryList.get(groupPosition).getName());
		// The checked state mirrors expansion, so the indicator shows which groups are open.
		tv.setChecked(isExpanded);
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// The group count follows categoryList, while child lookups index list with the same
		// position.
		return categoryList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		// False since getGroupId and getChildId return 0 for every row.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// With children not selectable, taps on a child go to the click listener on its own view.
		return false;
	}

}
