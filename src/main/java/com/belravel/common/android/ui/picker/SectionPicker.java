package com.belravel.common.android.ui.picker;

import android.content.Context;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

/**
 * Asks for a seat location: its type ("Section" or "Suite") and its number or name.
 */
public class SectionPicker extends LinearLayout {

	private final Spinner type;
	private final EditText section;

	public SectionPicker(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		type = new Spinner(context);
		type.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, new String[]{"Section", "Suite"}));
		addView(type, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		section = new EditText(context);
		section.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		section.setHint("Number");
		addView(section, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public String getType() {
		return (String) type.getSelectedItem();
	}

	public String getSection() {
		return section.getText().toString().trim();
	}
}
