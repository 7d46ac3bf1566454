/*
 * Builds one registration form field as a LinearLayout holding a single child view chosen by the
 * numeric type given to the constructor: a single-line text field, a number field or a read-only
 * date field that opens a date picker. A chosen date is written back into the field as dd.MM.yyyy,
 * and the dialog's own Done handler refuses dates after today by resetting the picker. Key, value,
 * mandatory flag, format and validity are held for the caller; value is never read from or written
 * to the child view here.
 */
package com.ibm.de.ish.app.registration;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.annotations.SerializedName;
import com.ibm.de.ish.app.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RegistrationItem extends LinearLayout implements Serializable {

	@SerializedName("id")
	private static final long serialVersionUID = 1L;
	@SerializedName("context")
	private Context context;

	@SerializedName("view")
	private View view;
	@SerializedName("value")
	private String value;
	@SerializedName("key")
	private String key;
	@SerializedName("mandatory")
	private boolean mandatory;
	@SerializedName("format")
	private String format;
	@SerializedName("type")
	private int type;
	@SerializedName("isFieldValid")
	private boolean isFieldValid = false;

	/**
	 * Reads day, month and year from the picker rather than its int parameters, adds 1 to the
	 * zero-based month and pads to two digits, so day 5 with month index 2 gives "05.03." followed
	 * by the year.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			view.clearFocus();
			String day = String.valueOf(view.getDayOfMonth());
			if (day.length() < 2)
				day = "0" + day;
			String month = String.valueOf(view.getMonth() + 1);
			if (month.length() < 2)
				month = "0" + month;
			((EditText) getView()).setText(day + "." + month + "."
					+ view.getYear());

		};
	};

	/**
	 * The int codes are what the constructor compares its type argument against.
	 */
	public enum Type {

		STRING_ET(0), TEXT_FORMAT(1), NUMERIC_FORMAT(2), DATE_FORMAT(3), BOOLEAN_FORMAT(
				4);
		private final int type;

		Type(int type) {
			this.type = type;
		}
	}

	@SuppressLint("NewApi")
	public RegistrationItem(Context context, int type, String key) {
		super(context, null);
		this.context = context;
		this.type = type;

		// key is only dereferenced for TEXT_FORMAT, so a null key throws there but not for other
		// types.
		if (type == Type.TEXT_FORMAT.type && key.equalsIgnoreCase(VSNR)) {
			initializeEditText(true);
		} else if (type == Type.TEXT_FORMAT.type
				&& !key.equalsIgnoreCase(VSNR)) {
			initializeEditText(false);
		}

		if (type == Type.DATE_FORMAT.type) {
			initializeDatePicker();
		}
		if (type == Type.NUMERIC_FORMAT.type) {
			initializeNumericEditText();
		}

	}

	private final static String VSNR = "vsnr";

	private void initializeEditText(boolean isVsnr) {
		view = new EditText(context);
		((EditText) view).setSingleLine();
		// A key equal to vsnr in any case gets the visible-password variation; other text fields
		// get the cap-words flag.
		if (isVsnr)
			((EditText) view).setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		else
			((EditText) view).setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(view, layoutParams);
	}

	private void initializeNumericEditText() {
		view = new EditText(context);
		((EditText) view).setSingleLine();
		((EditText) view).setInputType(InputType.TYPE_CLASS_NUMBER);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(view, layoutParams);
	}

	/**
	 * TYPE_NULL keeps the keyboard from opening; the focus listener opens the picker on the tap
	 * that gives focus, and the click listener on later taps while the field already has focus.
	 */
	private void initializeDatePicker() {
		view = new EditText(context);
		view.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					showDatePicker();

			}
		});

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showDatePicker();
			}
		});

		((EditText) view).setInputType(InputType.TYPE_NULL);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(view, layoutParams);
	}

	/**
	 * Opens a picker starting at today, or at the date already in the field. The overridden
	 * onDateChanged pulls any year beyond the current one back to it.
	 */
	private void showDatePicker() {

		final Calendar c = Calendar.getInstance();
		final int currentYear = c.get(Calendar.YEAR);
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DAY_OF_MONTH);
		final DatePickerDialog datePickerDialog = new DatePickerDialog(context,
				R.style.DatePickerStyle, dateSetListener, currentYear, month,
				day) {
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				if (year > currentYear) {
					view.updateDate(currentYear, monthOfYear, dayOfMonth);
				}

			}
		};

		// The "d.MM.yyyy" pattern accepts the text written by dateSetListener; on a parse error
		// the picker stays at today.
		if (!((EditText) view).getText().toString().isEmpty()) {
			String currentDate = ((EditText) view).getText().toString();
			try {

				SimpleDateFormat parser = new SimpleDateFormat("d.MM.yyyy",
						Locale.GERMANY);
				Calendar date = Calendar.getInstance();
				date.setTime(parser.parse(currentDate));
				datePickerDialog.updateDate(date.get(Calendar.YEAR),
						date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		// The dialog is its own listener here, but both buttons get new click listeners below;
		// that must follow show(), since getButton returns no button before the dialog is created.
		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Fertig",
				datePickerDialog);
		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				"Abbrechen", datePickerDialog);

		datePickerDialog.setCanceledOnTouchOutside(false);
		datePickerDialog.show();

		datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						final DatePicker date = datePickerDialog
								.getDatePicker();
						date.clearFocus();
						// With today at month index 5, day 10: month 6 or month 5 with day 12 in
						// the current year resets the picker to today and keeps the dialog open,
						// while month 4 with day 20 is accepted.
						if (date.getYear() >= currentYear) {
							if (date.getMonth() > month
									&& date.getDayOfMonth() > day) {
								datePickerDialog.updateDate(currentYear, month,
										day);

							} else if (date.getMonth() > month) {
								datePickerDialog.updateDate(currentYear, month,
										day);
							} else if (date.getDayOfMonth() > day
									&& date.getMonth() == month) {
								datePickerDialog.updateDate(currentYear, month,
										day);
							} else {
								// Calls the listener directly to fill the field, then closes the
								// dialog.
								dateSetListener.onDateSet(date, date.getYear(),
										date.getMonth(), date.getDayOfMonth());
								datePickerDialog.dismiss();
							}

						} else {
							dateSetListener.onDateSet(date, date.getYear(),
									date.getMonth(), date.getDayOfMonth());
							datePickerDialog.dismiss();
						}

					}
				});
		datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Closes without touching the field's text.
						datePickerDialog.dismiss();

					}
				});

	}

	/**
	 * 
	 * @return the view
	 */
	public View getView() {
		// Is null for types the constructor creates no view for.
		return view;
	}

	/**
	 * 
	 * @return value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Set Value
	 * 
	 * @param string
	 */
	public void setValue(String string) {
		this.value = string;
	}

	/**
	 * Name of the attribute
	 * 
	 * @param hint
	 */
	public void setDisplayName(String hint) {
		// Sets the hint only on EditText views, so it does nothing when view is null.
		if (view instanceof EditText) {
			((EditText) view).setHint(hint);
		}

	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int getType() {
		return type;
	}

	public boolean isFieldValid() {
		return isFieldValid;
	}

	public void setIsFieldValid(boolean isFieldValid) {
		this.isFieldValid = isFieldValid;
	}

	public String getKey() {
		return key;
	}

}
