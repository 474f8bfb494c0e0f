/*
 * Shows a two-entry picker dialog for choosing between the left and right patterns, saving the
 * chosen index (0 or 1) as the preference value. When the dialog view is bound, the picker is set
 * up from the base class's range and current value and shows the two pattern labels in place of
 * numbers. When the dialog closes, the value is read back from that same picker, so binding must
 * come before closing.
 */
package com.zalberel.spotassist.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zalberel.spotassist.R;
import com.zalberel.spotassist.library.json.Pattern;
import com.zalberel.weather.android.AbstractNumberPickerDialogPreference;

public class PatternPickerDialogPreference extends AbstractNumberPickerDialogPreference
{
	private static final int DEFAULT_VALUE = 0;
	private static final int DEFAULT_MIN_VALUE = 0;
	private static final int DEFAULT_MAX_VALUE = 1;
	private static final int DEFAULT_STEP_VALUE = 1;

	private NumberPicker mNumberPicker;
	
	public PatternPickerDialogPreference(Context context) {
		this(context, null);
	}

	public PatternPickerDialogPreference(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected void setLayout()
	{
		setDialogLayoutResource(R.layout.number_preference);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
		setDialogIcon(null);
	}

	@Override
	protected void onBindDialogView(View v)	{
		super.onBindDialogView(v);

		TextView dialogMessage = (TextView)v.findViewById(R.id.text_dialog_message);
		dialogMessage.setText(getDialogMessage());

		mNumberPicker = (NumberPicker)v.findViewById(R.id.number_picker);
		mNumberPicker.setMinValue( getMinValue() );
		mNumberPicker.setMaxValue( getMaxValue() );
		// Index 0 shows Pattern.LEFT and index 1 shows Pattern.RIGHT. The labels array must have
		// at least max − min + 1 entries, which is two for the default range of 0 to 1.
		mNumberPicker.setValue( getValue() );
		mNumberPicker.setWrapSelectorWheel(false);
		String[] patternStrings = { Pattern.LEFT.getLabel(), Pattern.RIGHT.getLabel() };
		mNumberPicker.setDisplayedValues(patternStrings);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);

		if(positiveResult)
		{
			// The picker field is only set in onBindDialogView. The value is stored only if the OK
			// button was pressed and the change listener accepts it.
			int value = mNumberPicker.getValue();
			if(callChangeListener(value))
			{
				setValue(value);
			}
		}
	}

	@Override
	protected int getDefaultValue()
	{
		return DEFAULT_VALUE;
	}

	@Override
	protected int getDefaultMinValue() 
	{
		return DEFAULT_MIN_VALUE;
	}

	@Override
	protected int getDefaultMaxValue() 
	{
		return DEFAULT_MAX_VALUE;
	}

	protected int getDefaultStepValue() 
	{
		return DEFAULT_STEP_VALUE;
	}
	
}
