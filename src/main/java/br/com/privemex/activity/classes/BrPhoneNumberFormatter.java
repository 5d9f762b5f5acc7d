/*
 * Formats the phone number in an EditText as the user types, using a two-digit area code in
 * parentheses followed by a prefix and the rest. beforeTextChanged records where the edit started
 * and the old text, and afterTextChanged then strips every non-digit, rebuilds the text and moves
 * the cursor using those recorded values. Rewriting the Editable fires the watcher again, so
 * mFormatting blocks re-entry while a format pass runs.
 */
package br.com.privemex.activity.classes;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public class BrPhoneNumberFormatter implements TextWatcher{

	private boolean mFormatting;
	private boolean clearFlag;
	private int mLastStartLocation;
	private String mLastBeforeText;
	final int MAX_LENGTH = 11;
	/**
	 * Held weakly so the watcher does not keep the EditText alive; get() is called on every format
	 * pass.
	 */
	private WeakReference<EditText> mWeakEditText;

	public BrPhoneNumberFormatter(WeakReference<EditText> weakEditText)
	{
		mWeakEditText = weakEditText;
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
		if (after == 0 && s.toString().equals("("))
		{
			clearFlag = true;
		}
		mLastStartLocation = start;
		mLastBeforeText = s.toString();
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Do nothing
	}

	public void afterTextChanged(Editable s) {
		if (!mFormatting) {
			mFormatting = true;

			int curPos = mLastStartLocation;
			String beforeValue = mLastBeforeText;
			String currentValue = s.toString();
			String formattedValue = formatUsNumber(s);
			// When the text grew, the cursor goes to the formatted length minus the characters
			// that stood after the edit start. Typing 5 after "(11) 9876" (start 9, old length 9)
			// gives "(11) 9876-5", which has length 11, so the cursor lands at 11.
			if (currentValue.length() > beforeValue.length()) {
				int setCusorPos = formattedValue.length()
						- (beforeValue.length() - curPos);
				mWeakEditText.get().setSelection(setCusorPos < 0 ? 0 : setCusorPos);
			} else {
				// When the text shrank, this measures from the current text instead, then steps
				// back over a separator such as '-' or ' ' so the cursor sits right after a digit.
				int setCusorPos = formattedValue.length()
						- (currentValue.length() - curPos);
				if (setCusorPos > 0
						&& !Character.isDigit(formattedValue
								.charAt(setCusorPos - 1))) {
					setCusorPos--;
				}
				mWeakEditText.get().setSelection(setCusorPos < 0 ? 0 : setCusorPos);
			}
			mFormatting = false;
		}
	}

	/**
	 * Changes text in place and returns the same string it leaves there. For example, 11987654321
	 * has 11 digits, so the prefix is 5: "(11) " then "98765-" then "4321" gives "(11)
	 * 98765-4321". The ten digits 1133334444 give "(11) 3333-4444".
	 */
	private String formatUsNumber(Editable text) {
		StringBuilder formattedString = new StringBuilder();

		// Remove everything except digits
		int p = 0;
		// Deleting at p shifts the next character into p, so p only advances past a digit.
		while (p < text.length()) {
			char ch = text.charAt(p);
			if (!Character.isDigit(ch)) {
				text.delete(p, p + 1);
			} else {
				p++;
			}
		}

		// Now only digits are remaining
		String allDigitString = text.toString();

		int totalDigitCount = allDigitString.length();

		// Keeps only the first MAX_LENGTH digits of longer input.
		if (totalDigitCount > MAX_LENGTH) {
			allDigitString = allDigitString.substring(0, MAX_LENGTH);
			totalDigitCount--;
		}

		// an 11-digit number has a five-digit prefix, shorter ones have four
		int prefixLength;
		if (totalDigitCount == MAX_LENGTH) {
			prefixLength = 5;
		} else {
			prefixLength = 4;
		}

		int cursor = 0; // cursor position in input string

		if (totalDigitCount != 0
				&& (totalDigitCount <= MAX_LENGTH || allDigitString.startsWith("("))
				&& totalDigitCount <= MAX_LENGTH + 1) {

			if (allDigitString.equals("(") && clearFlag) {
				text.clear();
				clearFlag = false;
				return "";
			}

			// region code
			if (totalDigitCount > 2) {
				formattedString.append("(" + allDigitString.substring(0, 2) + ") ");
				cursor = 2;
			}

			// prefix
			if (totalDigitCount - cursor > prefixLength) {
				int prefixEnd = prefixLength + cursor;
				formattedString.append(allDigitString.substring(cursor, prefixEnd) + "-");
				cursor = prefixEnd;
			}

			// append the remaining digits
			if (totalDigitCount > cursor) {
				formattedString.append(allDigitString.substring(cursor));
			}

			text.clear();
			text.append(formattedString.toString());
			return formattedString.toString();
		}

		// With no digits left the check above fails, so the empty string is written back as is.
		text.clear();
		text.append(allDigitString);
		return allDigitString;

	}
}
