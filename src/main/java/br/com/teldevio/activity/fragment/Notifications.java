/*
 * Shows two switches for general and job push notifications, filled from preferences kept in
 * `SessionManager`, and keeps Firebase topic subscriptions in step when the user flips them. The
 * context captured in `onAttach` is used by `onCreateView` to build the session, fetch the
 * application controller and set the action bar title. Each switch stores "yes" or "no" in the
 * session, then subscribes to or unsubscribes from a topic named after the session database.
 */
package br.com.teldevio.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.privemex.util.session.AppController;
import br.com.privemex.util.session.SessionManager;

import com.google.firebase.messaging.FirebaseMessaging;

public class Notifications extends Fragment {

	Context context;
	View view;
	SessionManager session;
	AppController controller;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity is stored rather than the parameter, because `onCreateView` casts this
		// context to `AppCompatActivity`.
		this.context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.notifications, container, false);
		// Session Manager
		session = new SessionManager(context.getApplicationContext());
		// Application Controller
		controller = (AppController) context.getApplicationContext();
		// Set ActionBar title
		((AppCompatActivity) context).getSupportActionBar()
				.setTitle(getActivity().getString(R.string.action_notifications));
		// EVENT
		Switch event = (Switch) view.findViewById(R.id.event);
		// An empty preference counts as a first visit: "yes" is stored and the switch shown on,
		// but no topic call is made here.
		if (session.getNotification().isEmpty()) {
			session.setNotification("yes");
			event.setChecked(true);
		} else if(session.getNotification().equals("yes")){
			event.setChecked(true);
		} else {
			event.setChecked(false);
		}
		// The listener is attached only after the initial `setChecked`, so restoring the saved
		// state sends no subscribe call and shows no toast.
		event.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					session.setNotification("yes");
					// The general topic is the database name itself, e.g. database "abc" gives
					// topic "abc".
					FirebaseMessaging.getInstance().subscribeToTopic(session.getDatabase());
					showToast("Notificações ativadas");
				} else {
					session.setNotification("no");
					FirebaseMessaging.getInstance().unsubscribeFromTopic(session.getDatabase());
					showToast("Notificações desativadas");
				}
			}
		});
		// JOB
		Switch job = (Switch) view.findViewById(R.id.job);
		// Unlike the general switch, an empty job preference means off and nothing is written; any
		// value other than "yes" is also off.
		if (session.getJobnotification().isEmpty()) {
			job.setChecked(false);
		} else if(session.getJobnotification().equals("yes")){
			job.setChecked(true);
		} else {
			job.setChecked(false);
		}
		job.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					session.setJobnotification("yes");
					// The job topic adds a "job" prefix, so database "abc" gives topic "jobabc",
					// separate from the general one.
					FirebaseMessaging.getInstance().subscribeToTopic("job" + session.getDatabase());
					showToast("Notificações de emprego ativadas");
				} else {
					session.setJobnotification("no");
					FirebaseMessaging.getInstance().unsubscribeFromTopic("job" + session.getDatabase());
					showToast("Notificações de emprego desativadas");
				}
			}
		});
		// Return the view
		return view;
	}

	/**
	 * Show a toast with a default duration of LENGTH_LONG
	 */
	private void showToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}
}
