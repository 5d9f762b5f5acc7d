package br.com.privemex.store.loja.classes;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class Mask {

	/**
	 * Formats the digits typed into editText with mask: each '#' takes the next digit, any other
	 * character is inserted as is when more digits follow (e.g. "##/##/####" gives 12/03/1990).
	 */
	public static TextWatcher insert(final String mask, final EditText editText) {
		return new TextWatcher() {

			private boolean updating;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (updating) {
					return;
				}
				String digits = s.toString().replaceAll("[^0-9]", "");
				StringBuilder masked = new StringBuilder();
				int d = 0;
				for (int i = 0; i < mask.length() && d < digits.length(); i++) {
					char m = mask.charAt(i);
					if (m == '#') {
						masked.append(digits.charAt(d++));
					} else {
						masked.append(m);
					}
				}
				if (!masked.toString().equals(s.toString())) {
					updating = true;
					editText.setText(masked);
					editText.setSelection(masked.length());
					updating = false;
				}
			}
		};
	}

}
