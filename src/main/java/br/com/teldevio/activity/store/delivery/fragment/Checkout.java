/*
 * Shows the current order from the shared AppController as a checkout summary and posts it to the
 * server when the checkout button is pressed. If an order exists, onCreateView wires the button to
 * build a flat string map from the order, the store listing, the session and the observation
 * field, and hands that map to CheckoutAsyncTask. onActivityCreated then fills the summary table
 * and labels from the same order. The task posts the map to the session website's checkout path
 * off the main thread. When an order id comes back, it opens PanelActivity, finishes the host
 * activity and puts a new Order in the controller, and onStop cancels a task that is still
 * running.
 */
package br.com.teldevio.activity.store.delivery.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.store.DeliveryActivity;
import br.com.teldevio.panel.PanelActivity;
import br.com.privemex.store.delivery.classes.EntregaEnum;
import br.com.privemex.store.delivery.classes.MenuItem;
import br.com.privemex.store.delivery.classes.Order;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Checkout extends Fragment {

	/**
	 * The inflated layout is kept so onActivityCreated can look up the summary views after
	 * onCreateView returns.
	 */
	View view;
	/**
	 * The host activity is captured in onAttach and serves as the Context for the table rows built
	 * in onActivityCreated and for resource strings.
	 */
	Activity activity;
	SessionManager session;
	AppController controller;
	EditText obsEditText;
	Button btnCheckout;
	/**
	 * Holds the latest submission only so onStop can cancel it; each click creates a new task and
	 * replaces this reference.
	 */
	CheckoutAsyncTask checkoutTask;
	
	@Override
    public void onAttach(Context context) {
		super.onAttach(context);
		activity = getActivity();
    }
 	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.checkout, container, false);

		session = new SessionManager(getActivity().getApplicationContext());	
		// The application object is cast to AppController, which supplies the store, the order and
		// the item data read throughout this fragment.
		controller = (AppController) getActivity().getApplicationContext();
		
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Finalizar Pedido");
		 
		obsEditText = (EditText) view.findViewById(R.id.obs);
		btnCheckout = (Button) view.findViewById(R.id.btnCheckout);

		// Without an order at view creation the button gets no listener, so pressing it does
		// nothing.
		if (controller.getOrder() != null) {
	        btnCheckout.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// The map is rebuilt on every press, so the current text of the observation
	            	// field is the one sent; every value is a string.
	            	HashMap<String, String> params = new HashMap<String, String>();
	            	
	            	params.put("login",String.valueOf(session.getLogin()));
	            	params.put("announce",String.valueOf(controller.getStore().getAnuncio().getId()));
	            	// size tells the receiver how many indexed item groups follow in the same map.
	            	params.put("size",String.valueOf(controller.getOrder().getItemlist().size()));
	            	
	        		// Each item's fields carry the item index as a key suffix; for two items that
	        		// gives quantity0, id0, name0 and so on, then quantity1, id1, name1. The name
	        		// comes from Cart.getDescription for the same index, as in the summary table.
	        		for(int i=0;i<controller.getOrder().getItemlist().size();i++) {
		            	params.put("quantity"+i,String.valueOf(controller.getOrder().getItemlist().get(i).getQuantity()));
		            	params.put("id"+i,String.valueOf(controller.getOrder().getItemlist().get(i).getId()));
		            	params.put("name"+i,Cart.getDescription(i, controller));
		               	params.put("price"+i,String.valueOf(controller.getOrder().getItemlist().get(i).getPrice()));
		               	params.put("minprice"+i,String.valueOf(controller.getOrder().getItemlist().get(i).getMinprice()));
		               	params.put("total"+i,String.valueOf(controller.getOrder().getItemlist().get(i).getTotal()));
	        		}
	        		
	            	params.put("subtotal",String.valueOf(controller.getOrder().getSubtotal()));
	            	params.put("tax",String.valueOf(controller.getOrder().getTax()));
	            	params.put("total",String.valueOf(controller.getOrder().getTotal()));
	            	params.put("minprice",String.valueOf(controller.getOrder().getMinprice()));
	            	
	            	// The entrega enum's toString value is sent, and the same value decides below
	            	// whether the address fields are filled.
	            	params.put("entrega",controller.getOrder().getEntrega().toString());
	            	
	            	// Non-delivery orders still send every address key, with empty values, so the
	            	// key set is the same whatever the entrega type; cep is empty in both
	            	// branches.
	            	if(controller.getOrder().getEntrega().equals(EntregaEnum.DELIVERY)) { 
	    				params.put("addressid", String.valueOf(controller.getOrder().getEndereco().getId()));
	    				params.put("cep", "");
	    				params.put("address", controller.getOrder().getEndereco().getAddress());
	    				params.put("numbering", controller.getOrder().getEndereco().getNumbering());
	    				params.put("neighborhood", controller.getOrder().getEndereco().getNeighborhood());
	    				params.put("reference", controller.getOrder().getEndereco().getReference());
	    				params.put("city", controller.getOrder().getEndereco().getCity());
	    				params.put("state", controller.getOrder().getEndereco().getState());
	            	} else {
	    				params.put("addressid", "");
	    				params.put("cep", "");
	    				params.put("address", "");
	    				params.put("numbering", "");
	    				params.put("neighborhood", "");
	    				params.put("reference", "");
	    				params.put("city", "");
	    				params.put("state", "");
	            	}

	            	params.put("mesa", controller.getOrder().getMesa());
	            	params.put("change", controller.getOrder().getChange());
	            	params.put("schedule", controller.getOrder().getWhendelivery());
	            	params.put("payment", controller.getOrder().getPayment());
	            	
	            	// The text is trimmed, so surrounding whitespace is not sent; an empty field
	            	// sends an empty string.
	            	params.put("observation",obsEditText.getText().toString().trim());

	            	// getActivity() is cast to DeliveryActivity, so this fragment must be hosted
	            	// by that activity.
	            	checkoutTask = new CheckoutAsyncTask((DeliveryActivity) getActivity(), session, controller,params);
	    	    	checkoutTask.execute();
	            }
	        });
		}
		
		return view;
	}
    
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {    	
		super.onActivityCreated(savedInstanceState);

		TableRow tr;

		// This is the same guard as the click listener: with no order, the summary keeps the
		// layout's own content.
		if (controller.getOrder() != null) {
			TextView id = (TextView) view.findViewById(R.id.id);
			id.setText(String.valueOf(controller.getOrder().getId()));

			TableLayout table = (TableLayout) view.findViewById(R.id.order);
			
			// One row is built per item: the quantity sits inside a horizontal LinearLayout, then
			// the description, then the right-aligned total.
			for (int i = 0; i < controller.getOrder().getItemlist().size(); i++) {
				tr = new TableRow(activity);
		
				TableRow.LayoutParams trlp = new TableRow.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
				tr.setLayoutParams(trlp);
		
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(40, 40);
				llp.gravity = Gravity.CENTER;
				llp.weight = 1f;
				
				LinearLayout ll = new LinearLayout(activity);
				ll.setOrientation(LinearLayout.HORIZONTAL);
		
				TextView cell = new TextView(activity);		
				cell.setText(controller.getOrder().getItemlist().get(i).getQuantity() + "");	
				cell.setTextColor(Color.BLACK);	
				cell.setPadding(0,5,0,0);	
				ll.addView(cell);
		
				tr.addView(ll);
		
				TextView cell1 = new TextView(activity);
				cell1.setText(Cart.getDescription(i,controller));
				cell1.setPadding(3, 3, 3, 3);
				// A width of 0 with weight 0.6 makes the description take its share of the row's
				// spare width by weight rather than by text length.
				tr.addView(cell1, new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.6f));
		
				TextView cell2 = new TextView(activity);
				cell2.setGravity(Gravity.RIGHT);
				// An item flagged minprice shows its total prefixed by "A partir de ", while other
				// items show the formatted total alone; both convert the double to a string for
				// Utils.doubleToReal.
				if(controller.getOrder().getItemlist().get(i).getMinprice())
					cell2.setText("A partir de " + Utils.doubleToReal(String.valueOf(controller.getOrder().getItemlist().get(i).getTotal())));
				else
					cell2.setText("" + Utils.doubleToReal(String.valueOf(controller.getOrder().getItemlist().get(i).getTotal())));
		
				cell2.setPadding(3, 3, 3, 3);
				tr.addView(cell2);
		
				// Index i + 1 inserts each item after the table's existing child at index 0, so
				// the items appear below it in list order.
				table.addView(tr, i + 1);
			}
						
			// A tax of zero or less hides both the subtotal and tax rows, leaving only the total.
			if(controller.getOrder().getTax() > 0) {
				TextView subtotal = (TextView) view.findViewById(R.id.subtotal);
				subtotal.setGravity(Gravity.RIGHT);
				if(controller.getOrder().getMinprice())
					subtotal.setText("A partir de " + Utils.doubleToReal(String.valueOf(controller.getOrder().getSubtotal())));
				else
					subtotal.setText(Utils.doubleToReal(String.valueOf(controller.getOrder().getSubtotal())));
				
				TextView tax = (TextView) view.findViewById(R.id.tax);
				tax.setGravity(Gravity.RIGHT);
				tax.setText(Utils.doubleToReal(String.valueOf(controller.getOrder().getTax())));
			} else {
				TableRow trsubtotal = (TableRow) view.findViewById(R.id.subtotalRow);
		        trsubtotal.setVisibility(View.GONE);
		        
				TableRow trtax = (TableRow) view.findViewById(R.id.taxRow);
		        trtax.setVisibility(View.GONE);
			}
			
			TextView total = (TextView) view.findViewById(R.id.total);
			total.setGravity(Gravity.RIGHT);
			// The order-level minprice flag prefixes the total, in the same way as the per-item
			// rows.
			if(controller.getOrder().getMinprice())
				total.setText("A partir de " + Utils.doubleToReal(String.valueOf(controller.getOrder().getTotal())));
			else	
				total.setText(Utils.doubleToReal(String.valueOf(controller.getOrder().getTotal())));
							
			TextView store = (TextView) view.findViewById(R.id.store);
			store.setText(controller.getStore().getAnuncio().getTitle());
			
			TextView customer = (TextView) view.findViewById(R.id.customer);
			customer.setText(session.getLoginname());
			
			TextView phone = (TextView) view.findViewById(R.id.phone);
			phone.setText(session.getLoginphone());

			// The delivery-time row depends on whether the store listing offers delivery, not on
			// this order's entrega type.
			if(controller.getStore().getAnuncio().getDelivery()) {
				TextView whendelivery = (TextView) view.findViewById(R.id.whendelivery);
				whendelivery.setText(String.valueOf(controller.getOrder().getWhendelivery()));
			} else {
				TableRow trwhendelivery = (TableRow) view.findViewById(R.id.deliveryRow);
		        trwhendelivery.setVisibility(View.GONE);
			}
			
			TextView delivery1 = (TextView) view.findViewById(R.id.delivery1);
			TextView delivery2 = (TextView) view.findViewById(R.id.delivery2);

			// DELIVERY shows address, number, neighborhood and reference joined by " " and ". ".
			// MESA shows the table value and BALCAO shows a string resource. Any other entrega
			// value leaves both labels as the layout set them.
			if(controller.getOrder().getEntrega().equals(EntregaEnum.DELIVERY)) { 
				delivery1.setText(activity.getResources().getString(R.string.action_address) + " : ");
				delivery2.setText(controller.getOrder().getEndereco().getAddress() + " " + controller.getOrder().getEndereco().getNumbering() + ". " + controller.getOrder().getEndereco().getNeighborhood() + ". " + controller.getOrder().getEndereco().getReference());
			} else {
				if(controller.getOrder().getEntrega().equals(EntregaEnum.MESA)) {
					delivery1.setText("Mesa: ");
					delivery2.setText(String.valueOf(controller.getOrder().getMesa()));
				} else if (controller.getOrder().getEntrega().equals(EntregaEnum.BALCAO)) {
					delivery1.setText("Retirada: ");
					delivery2.setText(activity.getResources().getString(R.string.text_checkout_balcao));
				}
			}
			
			TextView payment = (TextView) view.findViewById(R.id.payment);
			// For "Dinheiro", the change text is appended after ". Troco: " only when it is
			// non-empty. Any other non-empty payment is shown as is, and an empty payment hides
			// the row.
			if(controller.getOrder().getPayment().equals("Dinheiro")) {
				if(controller.getOrder().getChange().isEmpty())
					payment.setText(controller.getOrder().getPayment());
				else
					payment.setText(controller.getOrder().getPayment() + ". Troco: " + controller.getOrder().getChange());
			} else {
					if(!controller.getOrder().getPayment().isEmpty()) {
						payment.setText(controller.getOrder().getPayment());
					} else {
						TableRow trPayment = (TableRow) view.findViewById(R.id.paymentRow);
				        trPayment.setVisibility(View.GONE);
					}
			}
		}
	}
	
	/**
	 * The class is static, so it keeps no implicit reference to the fragment; everything it uses
	 * is passed into the constructor.
	 */
	private static class CheckoutAsyncTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog pDialog;
		DeliveryActivity activity;
		AppController controller;
		WeakReference<DeliveryActivity> weakReference;
		HashMap<String, String> params;
		SessionManager session;
		/**
		 * pedido ends up as the returned id or "0". response stays "" unless the request returns
		 * text, which lets onPostExecute tell no reply from an unusable one.
		 */
		String pedido = "", response = "";

		public CheckoutAsyncTask(DeliveryActivity contextI, SessionManager sessionI, AppController controllerI, HashMap<String, String> paramsI) {
			weakReference = new WeakReference<DeliveryActivity>(contextI);
			// The activity is read from the weak reference once here, and this strong field is
			// what the dialog, the request and the navigation use afterwards.
			activity = weakReference.get();

			params = paramsI;
			controller = controllerI;
			session = sessionI;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(activity);
	        pDialog.setMessage("Por favor, espere...");
	        // The user can dismiss the dialog, but no cancel listener is set, so dismissing it
	        // does not stop the request.
	        pDialog.setCancelable(true);
	        pDialog.show();
		}

		protected Void doInBackground(Void... urls) {

			try {
				// The request goes to the session's website plus the fixed checkout path and
				// carries the session's authentication token.
				String url = session.getWebsite() + "/mobile/delivery/checkout";
				
				response = ConnectHttpURL.postRequest(activity, url, params, session.getAuthenticationtoken());
				// An empty response sets pedido to "0". A non-empty one must be a JSON object with
				// an "id" field; otherwise the JSONException branch also yields "0". Only
				// JSONException and OutOfMemoryError are caught here.
				if(!"".equals(response)){
					JSONObject jObj = new JSONObject(response);
					pedido = jObj.getString("id");
				} else {
					pedido = "0";
				}
			} catch (JSONException e) {
				pedido = "0";
			} catch (OutOfMemoryError e) {
				pedido = "0";
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			
			// The dialog is dismissed only if it is still showing, since the user may already have
			// dismissed it.
			if(pDialog.isShowing())
				pDialog.dismiss();

			// An empty response means no order was confirmed. A toast appears only when
			// Utils.isNetworkAvailable reports no network; otherwise nothing is shown.
			if(!"".equals(response)){
				
				// Any id other than "0" counts as success; PanelActivity receives service "pedido"
				// and that id as extras.
				if(!"0".equals(pedido)){
					Intent i = new Intent(activity, PanelActivity.class);
					i.putExtra("service", "pedido");
					i.putExtra("id", pedido);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(i);
					activity.finish();
					
					// The shared order is replaced with a new Order after navigation, so the
					// submitted order is no longer held by the controller.
					controller.setOrder(new Order());
				} else {
					Toast.makeText(activity, R.string.text_checkout_error, Toast.LENGTH_LONG).show();
				}
				
			} else {
				if(!Utils.isNetworkAvailable(activity))
					Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
			}

		}
	}
		
	@Override
    public void onStop() {
        super.onStop();
        
        // Only a task still in RUNNING is cancelled. A cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so no navigation or toast follows.
        if(checkoutTask != null && checkoutTask.getStatus() == AsyncTask.Status.RUNNING)
        	checkoutTask.cancel(true);
	}
}
