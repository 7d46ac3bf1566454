/*
 * Shows the registration password step: it inflates register_fragment_password, turns two info
 * texts into hyperlinks through Utils, and forwards the button click to the hosting activity. The
 * host activity must implement InteractionCallback.
 */
package com.ibm.de.ish.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.utils.Utils;

public class RegistrationFragmentPassword extends Fragment {

	Button button;
	TextView veryImportantText,informationText;
	InteractionCallback interactionCallback;
	Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.register_fragment_password,
				container, false);
		button = (Button) view.findViewById(R.id.buttonReg);
		veryImportantText = (TextView) view.findViewById(R.id.important_info_reg_step2);
		informationText = (TextView) view.findViewById(R.id.important_reg_step2);
		// Must run after the findViewById calls, since setAction uses button and both text views.
		setAction();

		return view;
	}
	
	public interface InteractionCallback {
		void onButtonClick(View view);
	}

	public void setAction() {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// interactionCallback is assigned in onAttach, which the framework calls before
				// onCreateView, so it is set by the time a click can arrive.
				interactionCallback.onButtonClick(v);
			}
		});

		Utils.makeTextViewHyperlink(veryImportantText);
		Utils.makeTextViewHyperlink(informationText);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		// Throws ClassCastException at attach time if the host activity does not implement
		// InteractionCallback.
		interactionCallback = (InteractionCallback) activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
