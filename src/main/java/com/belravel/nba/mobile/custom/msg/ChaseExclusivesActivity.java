/*
 * Shows a static info screen with a centred title, whose three text views get their final sentence
 * underlined once the layout is set.
 */
package com.belravel.nba.mobile.custom.msg;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobileapp.R;

/**
 * Chase Exclusives activity
 */
public class ChaseExclusivesActivity extends YinzMenuActivity 
{
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    }
	
    
    @Override
    protected void populateViews()
    {
    	super.populateViews();
    	
		// The layout has to be set first, since underlineLastSentence looks up its views by id in
		// it.
		setContentView(R.layout.chase_exclusives_activity);
		
		underlineLastSentence(R.id.chase_exclusives_first_text);
		underlineLastSentence(R.id.chase_exclusives_second_text);
		underlineLastSentence(R.id.chase_exclusives_fourth_text);
    }

    
    @Override
	protected void populateTitlebar()
    {
    	super.populateTitlebar();
    	titlebar.setCenterTitle("CHASE EXCLUSIVES");
    }
    
    
    private void underlineLastSentence(int resId)
    {
    	TextView tv = (TextView)findViewById(resId);
    	String spanText = tv.getText().toString();
    	SpannableString ss = new SpannableString(spanText);
    	
    	// Sentences are split on ". "; without one the text is set back unstyled.
    	if(spanText.contains(". ")) //Underline all of that last sentence.
    	{
    		// Example: in "Visit us. Tap here" the last ". " is at 8, so start is 10 and end 18,
    		// underlining "Tap here".
    		int start = spanText.lastIndexOf(". ")+2;
	    	int end = spanText.length();
	    	ss.setSpan(new UnderlineSpan(), start, end, 0);
    	}
    	
    	tv.setText(ss);
    }
    
    
	@Override
	protected int getAnalyticsMajorResource() { return R.string.analytics_res_major_chase_exclusives; } 

}
