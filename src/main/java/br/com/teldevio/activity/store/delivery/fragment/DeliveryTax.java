/*
 * Lets the user choose how an order is received (delivery to an address, pickup at the counter, or
 * at a table) and when, then writes those choices into the order held by the application-wide
 * AppController and moves on to payment or checkout. onCreateView wires the day, time and
 * neighborhood spinners, the mode radio group and the continue button, and restores the mode
 * already stored in the order. onActivityCreated starts the day and time requests, and onResume
 * either refills the address fields from the order or starts an address request. The three nested
 * AsyncTask classes call the session's website, show a progress dialog, parse JSON with Gson and
 * fill views through activity.findViewById, so the layout must be attached first. The static
 * dayList is shared between DayAsyncTask, which fills it, and the day spinner listener, which
 * reads it by position; onStop cancels whichever tasks are still running.
 */
package br.com.teldevio.activity.store.delivery.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.store.DeliveryActivity;
import br.com.privemex.store.delivery.classes.EntregaEnum;
import br.com.privemex.store.delivery.classes.Neighborhood;
import br.com.privemex.store.delivery.classes.OpenTime;
import br.com.privemex.store.loja.classes.Address;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Nothing here is kept only in the fragment: every choice the user confirms goes into
 * controller.getOrder(), which later fragments such as Payment and Checkout read.
 */
public class DeliveryTax extends Fragment {
	
	/**
	 * Captured in onAttach so onCreateView can reach the application context, resources and toasts
	 * through it; a few callbacks use getActivity() instead to detect a detached fragment.
	 */
	Activity activity;
	View view;
	ScrollView scroll;
	RadioGroup radioGroup;
	/**
	 * Static, so it is shared by every instance of this fragment; DayAsyncTask replaces it from a
	 * background thread and the day spinner's listener indexes it with the selected position.
	 */
	static List<OpenTime> dayList = new ArrayList<OpenTime>();
	Spinner daySpinner, timeSpinner, neighborhoodSpinner;
	EditText idEditText, addressEditText, numberEditText, referenceEditText, cityEditText, stateEditText, tableEditText;
	CardView addresscard, tablecard;
	/**
	 * Both tasks are static so onStop can cancel the most recent ones; each day selection
	 * overwrites timeTask with a new task.
	 */
	static DayAsyncTask dayTask;
	static TimeAsyncTask timeTask;
	AddressAsyncTask addressTask;
	AppController controller;
	SessionManager session;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// getActivity() already returns the host here, so activity is set before onCreateView
		// runs.
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.deliverytax, container, false);
		
		session = new SessionManager(activity.getApplicationContext());
		// The application object is cast to AppController, which carries the current store and
		// order across the checkout fragments.
		controller = (AppController)activity.getApplicationContext();

		((AppCompatActivity)activity).getSupportActionBar().setTitle("Entrega");

		scroll = (ScrollView)view.findViewById(R.id.scroll);
		scroll.setEnabled(false);
		scroll.setFocusableInTouchMode(true);
		// With FOCUS_BEFORE_DESCENDANTS and focusable in touch mode, the scroll view takes focus
		// ahead of its children, so no EditText grabs focus when the screen opens.
		scroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

		daySpinner = (Spinner)view.findViewById(R.id.day);
		// When DayAsyncTask sets the adapter, the spinner selects its first item and this listener
		// fires, so a time request for the first listed day starts without any user action.
		daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("id", String.valueOf(controller.getStore().getAnuncio().getId()));
				// The position maps straight into dayList because DayAsyncTask built the adapter
				// from dayList in the same order; the request sends the entry's opentime value
				// while the spinner shows its message.
				parameters.put("day", dayList.get(position).getOpentime());

				// Reload the available times for the chosen day
				timeTask = new TimeAsyncTask((DeliveryActivity)getActivity(), session, controller, parameters);
				timeTask.execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});

		timeSpinner = (Spinner)view.findViewById(R.id.time);
		radioGroup = (RadioGroup)view.findViewById(R.id.radio);
		
		addresscard = (CardView)view.findViewById(R.id.addresscard);
		tablecard = (CardView)view.findViewById(R.id.tablecard);
		tableEditText = (EditText)view.findViewById(R.id.tablenumber);
		tableEditText.setText(controller.getOrder().getMesa());
		
		idEditText = (EditText)view.findViewById(R.id.id);
		addressEditText = (EditText)view.findViewById(R.id.address);
		numberEditText = (EditText)view.findViewById(R.id.number);
		neighborhoodSpinner = (Spinner)view.findViewById(R.id.neighborhood);
		referenceEditText = (EditText)view.findViewById(R.id.reference);
		cityEditText = (EditText)view.findViewById(R.id.city);
		stateEditText = (EditText)view.findViewById(R.id.state);

		if (controller.getStore() != null) {
		    if (controller.getStore().getNeighborhoodlist() != null) {
				List<String> list1 = new ArrayList<String>();
				for (int i = 0; i < controller.getStore().getNeighborhoodlist().size(); i++) {

					// Each label is the neighborhood name plus its fee formatted by
					// Utils.doubleToReal, e.g. name "Centro" with price 5.0 gives "Centro (Taxa: "
					// followed by the formatted 5.0 and ")".
					String bairro = controller.getStore().getNeighborhoodlist().get(i).getName() + " (Taxa: " + Utils.doubleToReal(String.valueOf(controller.getStore().getNeighborhoodlist().get(i).getPrice())) + ")";
					list1.add(bairro);

				}

				ArrayAdapter adapter1 = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, list1);
				adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				neighborhoodSpinner.setAdapter(adapter1);
				// Passing false selects the first neighborhood without animation, and this happens
				// before the listener below is attached.
				neighborhoodSpinner.setSelection(0, false);
				neighborhoodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
						// The order's address field holds the neighborhood name, not a street;
						// setNull and AddressAsyncTask later match this name against the list to
						// restore the selection, and the tax follows the chosen neighborhood's
						// price.
						controller.getOrder().setAddress(controller.getStore().getNeighborhoodlist().get(position).getName());
						controller.getOrder().setTax(controller.getStore().getNeighborhoodlist().get(position).getPrice());
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {}
				});

			}
		}
		
		// Only card visibility changes here; the order is not touched until the button is pressed.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
		    @Override
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
		    	RadioButton delivery = (RadioButton)view.findViewById(R.id.delivery);
		    	RadioButton store = (RadioButton)view.findViewById(R.id.store);
		    	RadioButton table = (RadioButton)view.findViewById(R.id.table);

		    	if (delivery.isChecked()) {
					addresscard.setVisibility(View.VISIBLE);
		    		tablecard.setVisibility(View.GONE);
				}
		    	else {
		    		if (store.isChecked()) {
						addresscard.setVisibility(View.GONE);
						tablecard.setVisibility(View.GONE);
					}
		    		else {
						if (table.isChecked()) {
							addresscard.setVisibility(View.GONE);
							tablecard.setVisibility(View.VISIBLE);
						}
					}
				}
		    }
			
		});

		// Delivery fees come only from the neighborhood list. With no neighborhoods, or no list,
		// delivery cannot be offered, so its option is hidden.
		if (controller.getStore().getNeighborhoodlist() == null || controller.getStore().getNeighborhoodlist().size() == 0) {
			RadioButton delivery = (RadioButton)view.findViewById(R.id.delivery);
			delivery.setVisibility(View.GONE);
		}
	    
		// The stored mode decides which radio is checked. A DELIVERY order whose store has no
		// neighborhoods falls through every branch to the final else and is shown as counter
		// pickup with a zero fee.
		if (controller.getOrder() != null) {
		    if (controller.getOrder().getEntrega().equals(EntregaEnum.DELIVERY) && controller.getStore().getNeighborhoodlist() != null && controller.getStore().getNeighborhoodlist().size() > 0) {
		    	((RadioButton)view.findViewById(R.id.delivery)).setChecked(true);
				addresscard.setVisibility(View.VISIBLE);
				tablecard.setVisibility(View.GONE);
		    }
		    else {
		    	if (controller.getOrder().getEntrega().equals(EntregaEnum.BALCAO)) {
			    	((RadioButton)view.findViewById(R.id.store)).setChecked(true);
					// Non-delivery modes clear the tax so a fee left from an earlier delivery
					// choice does not stay in the order.
					controller.getOrder().setTax(0.0);
					addresscard.setVisibility(View.GONE);
					tablecard.setVisibility(View.GONE);
				}
				else {
					if (controller.getOrder().getEntrega().equals(EntregaEnum.MESA)) {
						((RadioButton)view.findViewById(R.id.table)).setChecked(true);
						controller.getOrder().setTax(0.0);
						addresscard.setVisibility(View.GONE);
						tablecard.setVisibility(View.VISIBLE);
					}
					else {
						((RadioButton)view.findViewById(R.id.store)).setChecked(true);
						controller.getOrder().setTax(0.0);
						addresscard.setVisibility(View.GONE);
						tablecard.setVisibility(View.GONE);
					}
				}
			}
		}

		if (controller.getStore() != null) {
			((Button)view.findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// A null getActivity() means the fragment is no longer attached, so the stored
					// activity is sent back instead of continuing.
					if (getActivity() != null) {

						RadioButton delivery = (RadioButton) DeliveryTax.this.view.findViewById(R.id.delivery);
						RadioButton store = (RadioButton) DeliveryTax.this.view.findViewById(R.id.store);
						RadioButton table = (RadioButton) DeliveryTax.this.view.findViewById(R.id.table);

						// Every mode stores the chosen day and time, so both spinners need one; they
						// stay empty while the requests fail or bring nothing.
						if (daySpinner.getSelectedItem() == null || timeSpinner.getSelectedItem() == null) {

							Toast.makeText(activity, "Favor escolher o dia e o horário", Toast.LENGTH_SHORT).show();
							return;
						}

						// Fields are validated in screen order; the first empty one shows its
						// message and returns before anything in the order is changed.
						if (delivery.isChecked()) {

							boolean isDeliveryType = delivery.isChecked();

							// The id text is whatever setAddress or setNull put there; setNull
							// writes "0" when there is no saved address.
							long id = Long.valueOf(idEditText.getText().toString().trim());

							String address = addressEditText.getText().toString().trim();
							if (isDeliveryType && address.isEmpty()) {

								Toast.makeText(getActivity(), R.string.text_checkout_address, Toast.LENGTH_LONG).show();
								return;
							}

							String number = numberEditText.getText().toString().trim();
							if (isDeliveryType && number.isEmpty()) {

								Toast.makeText(getActivity(), R.string.text_checkout_number, Toast.LENGTH_LONG).show();
								return;
							}

							// The neighborhood comes from the store list at the spinner position,
							// not from typed text, so it matches the fee used below.
							String neighborhood = controller.getStore().getNeighborhoodlist().get(neighborhoodSpinner.getSelectedItemPosition()).getName();
							if (isDeliveryType && neighborhood.isEmpty()) {

								Toast.makeText(getActivity(), R.string.text_checkout_neighborhood, Toast.LENGTH_LONG).show();
								return;
							}

							String reference = referenceEditText.getText().toString().trim();
							if (isDeliveryType && reference.isEmpty()) {

								Toast.makeText(getActivity(), R.string.text_checkout_reference, Toast.LENGTH_LONG).show();
								return;
							}

							String city = cityEditText.getText().toString().trim();
							// State is read but not checked for emptiness, unlike city.
							String state = stateEditText.getText().toString().trim();
							if (isDeliveryType && city.isEmpty()) {

								Toast.makeText(getActivity(), R.string.text_checkout_city, Toast.LENGTH_LONG).show();
								return;
							}

							Address endereco = new Address();
							endereco.setId(id);
							endereco.setAddress(address);
							endereco.setNumbering(number);
							endereco.setNeighborhood(neighborhood);
							endereco.setReference(reference);
							endereco.setCity(city);
							endereco.setState(state);

							// The address object, mode, time, fee and total are all written before
							// navigation, so Payment and Checkout see a complete order.
							controller.getOrder().setEndereco(endereco);
							controller.getOrder().setEntrega(EntregaEnum.DELIVERY);
							// Stored as "<day label>. <time>", for example "Hoje" and "19:30" give
							// "Hoje. 19:30". Both spinners hold a selection, as checked above.
							controller.getOrder().setWhendelivery(daySpinner.getSelectedItem().toString() + ". " + timeSpinner.getSelectedItem().toString());
							// Total is subtotal plus the neighborhood fee, e.g. a subtotal of 40.0
							// with a fee of 5.0 gives 45.0.
							controller.getOrder().setTax(controller.getStore().getNeighborhoodlist().get(neighborhoodSpinner.getSelectedItemPosition()).getPrice());
							controller.getOrder().setTotal(controller.getOrder().getSubtotal() + controller.getOrder().getTax());

							// Called after setTotal so Quantity.setTotal receives the updated
							// total.
							Quantity.setTotal(activity, controller);

							// Stores with a non-empty payment list go to the Payment screen. A
							// null or empty list records the in-cash payment text and skips
							// straight to Checkout. Either way the replacement is added to the
							// back stack, so Back returns here.
							if (controller.getStore().getPaymentlist() != null) {

								if (controller.getStore().getPaymentlist().size() > 0) {

									Payment fragment = new Payment();
									getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).addToBackStack(null).commit();
								}
								else {

									controller.getOrder().setPayment(activity.getResources().getString(R.string.text_incash));

									getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new Checkout()).addToBackStack(null).commit();
								}
							}
							else {

								controller.getOrder().setPayment(activity.getResources().getString(R.string.text_incash));

								getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new Checkout()).addToBackStack(null).commit();
							}
						}
						else {

							// Counter pickup uses the enum's label as the address and a zero fee,
							// so the total equals the subtotal.
							if (store.isChecked()) {

								controller.getOrder().setEntrega(EntregaEnum.BALCAO);
								controller.getOrder().setAddress(EntregaEnum.BALCAO.getLabel());
								controller.getOrder().setWhendelivery(daySpinner.getSelectedItem().toString() + ". " + timeSpinner.getSelectedItem().toString());
								controller.getOrder().setTax(0.0);
								controller.getOrder().setTotal(controller.getOrder().getSubtotal() + controller.getOrder().getTax());

								Quantity.setTotal(activity, controller);

								if (controller.getStore().getPaymentlist() != null) {

									if (controller.getStore().getPaymentlist().size() > 0) {

										Payment fragment = new Payment();
										getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).addToBackStack(null).commit();
									}
									else {

										controller.getOrder().setPayment(activity.getResources().getString(R.string.text_incash));

										getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new Checkout()).addToBackStack(null).commit();
									}
								}
								else {

									controller.getOrder().setPayment(activity.getResources().getString(R.string.text_incash));

									getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new Checkout()).addToBackStack(null).commit();
								}
							}
							else {

								// Table orders need a table number; with an empty field only a
								// toast is shown and the order keeps its previous values. If no
								// radio is checked, the click does nothing.
								if (table.isChecked()) {

									String mesa = tableEditText.getText().toString().trim();
									
									if (!mesa.isEmpty()) {
										controller.getOrder().setEntrega(EntregaEnum.MESA);
										controller.getOrder().setAddress(EntregaEnum.MESA.getLabel());
										controller.getOrder().setWhendelivery(daySpinner.getSelectedItem().toString() + ". " + timeSpinner.getSelectedItem().toString());
										controller.getOrder().setTax(0.0);
										// The table number is saved so onCreateView can refill the
										// table field when the user comes back.
										controller.getOrder().setMesa(mesa);
										controller.getOrder().setTotal(controller.getOrder().getSubtotal() + controller.getOrder().getTax());

										Quantity.setTotal(activity, controller);

										if (controller.getStore().getPaymentlist() != null) {

											if (controller.getStore().getPaymentlist().size() > 0) {

												Payment fragment = new Payment();
												getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).addToBackStack(null).commit();
											}
											else {

												controller.getOrder().setPayment(activity.getResources().getString(R.string.text_incash));

												getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new Checkout()).addToBackStack(null).commit();
											}
										}
										else {

											controller.getOrder().setPayment(activity.getResources().getString(R.string.text_incash));

											getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new Checkout()).addToBackStack(null).commit();
										}
									}
									else {

										Toast.makeText(activity, "Favor informar a mesa", Toast.LENGTH_SHORT).show();
									}
								}

							}
						}
					}
					else {

						activity.onBackPressed();
					}
				}

			});
		}
		
		return view;
	}
	
	/**
	 * Requests start here rather than in onCreateView's listeners, because their onPostExecute
	 * finds the spinners through activity.findViewById, which needs the inflated layout attached.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (controller.getStore() != null) {
			if (controller.getStore().getAnuncio() != null) {

				HashMap<String, String> dayParameters = new HashMap<String, String>();
				dayParameters.put("id", String.valueOf(controller.getStore().getAnuncio().getId()));

				dayTask = new DayAsyncTask((DeliveryActivity) getActivity(), session, controller, dayParameters);
				dayTask.execute();

				// Formats the device's current date as zero-padded day/month/year with the default
				// locale and time zone. This request and the one started by the day spinner's
				// first selection may both run, and whichever finishes last fills the time
				// spinner.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
				String todayDate = dateFormat.format(new Date());
				HashMap<String, String> timeParameters = new HashMap<String, String>();
				timeParameters.put("day", todayDate);
				timeParameters.put("id", String.valueOf(controller.getStore().getAnuncio().getId()));

				timeTask = new TimeAsyncTask((DeliveryActivity) getActivity(), session, controller, timeParameters);
				timeTask.execute();
			}
		}
	}
	
	/**
	 * Only tasks in RUNNING state are cancelled; cancel(true) interrupts the background thread,
	 * and AsyncTask then calls onCancelled instead of onPostExecute.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (addressTask != null && addressTask.getStatus() == AsyncTask.Status.RUNNING) {
			addressTask.cancel(true);
		}

		if (timeTask != null && timeTask.getStatus() == AsyncTask.Status.RUNNING) {
			timeTask.cancel(true);
		}
		
		if (dayTask != null && dayTask.getStatus() == AsyncTask.Status.RUNNING) {
			dayTask.cancel(true);
		}
	}

	/**
	 * Runs on every resume, so after coming back from Payment the address the user confirmed is
	 * shown again instead of being fetched.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (controller.getStore() != null) {
			if (controller.getStore().getAnuncio() != null) {

				// An address already saved in the order wins over the server copy; otherwise the
				// address request is keyed by the session's login value.
				if (controller.getOrder().getEndereco() != null) {
					setAddress(getActivity(), controller.getOrder().getEndereco());
				}
				else {

					HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put("id", String.valueOf(session.getLogin()));

					addressTask = new AddressAsyncTask((DeliveryActivity) getActivity(), session, controller, parameters);
					addressTask.execute();
				}
			}
		}
	}

	/**
	 * Static and based on activity.findViewById so the tasks can fill the form without a fragment
	 * reference; the neighborhood spinner is not changed here.
	 */
	public static void setAddress(Activity activity, Address endereco) {

		EditText idEditText = (EditText)activity.findViewById(R.id.id);
		EditText addressEditText = (EditText)activity.findViewById(R.id.address);
		EditText numberEditText = (EditText)activity.findViewById(R.id.number);
		EditText referenceEditText = (EditText)activity.findViewById(R.id.reference);
		EditText cityEditText = (EditText)activity.findViewById(R.id.city);
		EditText stateEditText = (EditText)activity.findViewById(R.id.state);

		idEditText.setText(String.valueOf(endereco.getId()));
		addressEditText.setText(endereco.getAddress());
		numberEditText.setText(endereco.getNumbering());
		referenceEditText.setText(endereco.getReference());
		cityEditText.setText(endereco.getCity());
		stateEditText.setText(endereco.getState());
	}
	
	/**
	 * Clears the address form for a new address: id "0", blank street, number and reference, and
	 * the store's own city and state from its anuncio.
	 */
	public static void setNull(Activity activity, AppController controller) {

		EditText idEditText = (EditText)activity.findViewById(R.id.id);
		EditText addressEditText = (EditText)activity.findViewById(R.id.address);
		EditText numberEditText = (EditText)activity.findViewById(R.id.number);
		Spinner neighborhoodSpinner = (Spinner)activity.findViewById(R.id.neighborhood);
		EditText referenceEditText = (EditText)activity.findViewById(R.id.reference);
		EditText cityEditText = (EditText)activity.findViewById(R.id.city);
		EditText stateEditText = (EditText)activity.findViewById(R.id.state);

		idEditText.setText("0");
		addressEditText.setText("");
		numberEditText.setText("");
		referenceEditText.setText("");
		// The null check is part of the loop condition, so a missing list skips the loop; the
		// first neighborhood whose name equals the order's address is selected without animation.
		for (int i = 0; controller.getStore().getNeighborhoodlist() != null && i < controller.getStore().getNeighborhoodlist().size(); i++) {
			if (controller.getStore().getNeighborhoodlist().get(i).getName().equals(controller.getOrder().getAddress())) {
				neighborhoodSpinner.setSelection(i, false);
				break;
			}
		}

		cityEditText.setText(controller.getStore().getAnuncio().getCity());
		stateEditText.setText(controller.getStore().getAnuncio().getState());
	}

	/**
	 * Fetches the logged-in user's saved address and fills the form, falling back to setNull when
	 * nothing usable comes back. The activity is read from the weak reference once, at
	 * construction.
	 */
	private static class AddressAsyncTask extends AsyncTask<Void, Void, Void> {

		private WeakReference<DeliveryActivity> weakReference;
		private HashMap<String, String> parameters;
		private ProgressDialog pDialog;
		DeliveryActivity activity;
		String response = "";
		Address address = null;
		AppController controller;
		SessionManager session;

		public AddressAsyncTask(DeliveryActivity activity, SessionManager session, AppController controller, HashMap<String, String> parameters) {

			this.weakReference = new WeakReference<DeliveryActivity>(activity);
			this.activity = weakReference.get();
			this.parameters = parameters;
			this.controller = controller;
			this.session = session;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(activity);
			pDialog.setMessage("Por favor, espere...");
			// The dialog can be dismissed by the user, while the request keeps running.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// The endpoint is built from the session's website base, so the same code serves
				// whichever site the session holds.
				String address = session.getWebsite() + "/mobile/address";

				this.response = ConnectHttpURL.getRequest(activity, address, parameters, "YOUR_API_KEY");

				if (this.response != "") {

					Gson gson = new Gson();
					Type type = new TypeToken<Address>() {}.getType();

					// Gson maps the JSON object onto Address; a parse error is caught below and
					// leaves address null.
					this.address = gson.fromJson(this.response, type);
				}
			}
			catch (OutOfMemoryError | JsonParseException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			if (response != "") {
				// A non-empty response that did not yield an Address still clears the form through
				// setNull.
				if (address != null) {

					setAddress(activity, address);
				}
				else {

					setNull(activity, controller);
				}

				Spinner neighborhoodSpinner = (Spinner)activity.findViewById(R.id.neighborhood);

				// After the form is filled, the neighborhood matching the order's address is
				// reselected and its price restored as the tax. With duplicate names the first
				// match wins, and with no match the tax is left as it was.
				for (int i = 0; controller.getStore().getNeighborhoodlist() != null && i < controller.getStore().getNeighborhoodlist().size(); i++) {
					if (controller.getOrder().getAddress().equals(controller.getStore().getNeighborhoodlist().get(i).getName())) {
						neighborhoodSpinner.setSelection(i);

						controller.getOrder().setTax(controller.getStore().getNeighborhoodlist().get(i).getPrice());

						break;
					}
				}
			}
			else {

				// An empty response gets the same treatment as an unusable one: a cleared form and
				// then the neighborhood restore below.
				setNull(activity, controller);

				Spinner neighborhoodSpinner = (Spinner)activity.findViewById(R.id.neighborhood);

				for (int i = 0; controller.getStore().getNeighborhoodlist() != null && i < controller.getStore().getNeighborhoodlist().size(); i++) {
					if (controller.getOrder().getAddress().equals(controller.getStore().getNeighborhoodlist().get(i).getName())) {
						neighborhoodSpinner.setSelection(i);

						controller.getOrder().setTax(controller.getStore().getNeighborhoodlist().get(i).getPrice());

						break;
					}
				}
			}
		}
	}

	/**
	 * Loads the store's open days into the static dayList and shows each entry's message in the
	 * day spinner. Setting the adapter fires the day listener, which chains a TimeAsyncTask.
	 */
	private static class DayAsyncTask extends AsyncTask<Void, Void, Void> {

		private WeakReference<DeliveryActivity> weakReference;
		private HashMap<String, String> parameters;
		private ProgressDialog pDialog;
		DeliveryActivity activity;
		String response = "";
		AppController controller;
		SessionManager session;

		public DayAsyncTask(DeliveryActivity activity, SessionManager session, AppController controller, HashMap<String, String> parameters) {

			this.weakReference = new WeakReference<DeliveryActivity>(activity);
			this.activity = weakReference.get();
			this.parameters = parameters;
			this.controller = controller;
			this.session = session;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(activity);
			pDialog.setMessage("Por favor, espere...");
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				String address = session.getWebsite() + "/painel/delivery/schedule/day";

				this.response = ConnectHttpURL.getRequest(activity, address, parameters, "YOUR_API_KEY");

				if (this.response != "") {

					Gson gson = new Gson();
					Type listType = new TypeToken<List<OpenTime>>() {}.getType();

					// Replaces the shared list as a whole, from the background thread; if parsing
					// throws, the previous list stays in place.
					dayList = gson.fromJson(this.response, listType);
				}
			}
			catch (OutOfMemoryError | JsonParseException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			if (response != "") {
				// An empty list leaves the day spinner as it was, so with no days it has no
				// selection and the button asks the user to choose one.
				if (dayList.size() > 0) {

					List<String> list = new ArrayList<String>();
					for (int i = 0; i < dayList.size(); i++) {
						list.add(dayList.get(i).getMessage());
					}

					ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, list);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					Spinner daySpinner = (Spinner)activity.findViewById(R.id.day);
					daySpinner.setAdapter(adapter);
				}
			}
			else {

				// An empty response shows the connection message only when the device reports no
				// network; otherwise it passes silently.
				if (!Utils.isNetworkAvailable(activity)) {
					Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Loads the available times for one day, sent as the day parameter, and shows the returned
	 * strings unchanged in the time spinner.
	 */
	private static class TimeAsyncTask extends AsyncTask<Void, Void, Void> {

		private WeakReference<DeliveryActivity> weakReference;
		private HashMap<String, String> parameters;
		private ProgressDialog pDialog;
		DeliveryActivity activity;
		List<String> timeList = new ArrayList<String>();
		String response = "";
		AppController controller;
		SessionManager session;

		public TimeAsyncTask(DeliveryActivity activity, SessionManager session, AppController controller, HashMap<String, String> parameters) {

			this.weakReference = new WeakReference<DeliveryActivity>(activity);
			this.activity = weakReference.get();
			this.parameters = parameters;
			this.controller = controller;
			this.session = session;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(activity);
			pDialog.setMessage("Por favor, espere...");
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				String address = session.getWebsite() + "/painel/delivery/schedule/time";

				this.response = ConnectHttpURL.getRequest(activity, address, parameters, "YOUR_API_KEY");

				if (this.response != "") {

					Gson gson = new Gson();
					Type listType = new TypeToken<List<String>>() {}.getType();

					// On a parse error timeList keeps its previous value, at first an empty list,
					// so the spinner is not replaced.
					timeList = gson.fromJson(this.response, listType);
				}
			}
			catch (OutOfMemoryError | JsonParseException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			if (response != "") {
				// An empty list keeps the previous adapter, so the times of an earlier day can
				// remain visible.
				if (timeList.size() > 0) {

					ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, timeList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					Spinner timeSpinner = (Spinner)activity.findViewById(R.id.time);
					timeSpinner.setAdapter(adapter);
				}
			}
			else {

				// As with the day request, the connection message appears only when the network
				// check fails.
				if (!Utils.isNetworkAvailable(activity)) {
					Toast.makeText(activity, R.string.connection, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
