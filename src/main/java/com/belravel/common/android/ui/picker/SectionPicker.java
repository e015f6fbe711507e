/*
 * Stacks a horizontal two-button radio group above a one-line text field, with Section checked at
 * the start. getType reads the checked button and getSection reads the typed text trimmed, which
 * is empty when nothing was typed.
 */
package com.belravel.common.android.ui.picker;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Asks where the fan sits: a section or a suite, and its name or number. getType() answers
 * "Section" or "Suite".
 */
public class SectionPicker extends LinearLayout {
	private final RadioGroup type;
	private final RadioButton section;
	private final EditText name;

	public SectionPicker(Context context) {
		super(context);
		setOrientation(VERTICAL);
		type = new RadioGroup(context);
		type.setOrientation(HORIZONTAL);
		section = new RadioButton(context);
		section.setText("Section");
		// RadioGroup checks and reports its buttons by id, so each button gets an id that is
		// unique at runtime.
		section.setId(generateViewId());
		RadioButton suite = new RadioButton(context);
		suite.setText("Suite");
		suite.setId(generateViewId());
		type.addView(section);
		type.addView(suite);
		type.check(section.getId());
		name = new EditText(context);
		name.setHint("Section or suite");
		name.setInputType(InputType.TYPE_CLASS_TEXT);
		addView(type);
		addView(name);
	}

	public String getType() {
		// Any checked id other than the section button's, including -1 if the check were cleared,
		// gives "Suite".
		return type.getCheckedRadioButtonId() == section.getId() ? "Section" : "Suite";
	}

	public String getSection() {
		return name.getText().toString().trim();
	}

}
