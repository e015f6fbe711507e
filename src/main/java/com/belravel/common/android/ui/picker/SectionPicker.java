package com.belravel.common.android.ui.picker;

public class SectionPicker extends android.app.Dialog {
	public SectionPicker(android.content.Context context) {
		super(context);
	}


}
