/*
 * Screen where a user types a loyalty code and submits it for validation. The code is forced to
 * upper case as it is typed. A spinner shows while LoyaltyManager validates, and its success or
 * failure callback is posted to the UI thread with runOnUiThread. On success the returned UUID,
 * Campaign and Group values go to LoyaltyManager.submitLoyaltyCodeAction and the screen finishes
 * with RESULT_OK. On failure the reply's UserMessage title and content appear in a popup whose OK
 * button finishes with RESULT_CANCELED.
 */
package com.belravel.nba.mobile.rewards;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobileapp.R;

public class LoyaltyCodeEntryActivity extends YinzMenuActivity implements LoyaltyManager.ValidateLoyaltyCodeListener {

    @BindView(R.id.loyalty_code_entry_value) EditText value;
    @BindView(R.id.loyalty_code_entry_bg) ImageView background;

    String code;

    @Override
    protected void onCreate(Bundle savedInstanceStace) {

        // The extra is put on the launching intent before super.onCreate, so the flag is already
        // present while the base class's creation runs.
        getIntent().putExtra("Yinz Menu Activity is low level feature", true);
        super.onCreate(savedInstanceStace);
    }

    @Override
    protected void populateViews()
    {
        setContentView(R.layout.loyalty_code_entry);
        // Binding has to follow setContentView, because the binder looks each required view up in
        // the inflated layout and throws when one is missing.
        ButterKnife.bind(this);
        Picasso.with(this).load(getString(R.string.loyalty_code_entry_bg_img_url)).into(background);
    }

    @Override
    protected void populateTitlebar() {
        super.populateTitlebar();
        setTitle(R.string.barcode_scanner_title);
    }

    @OnTextChanged(value = R.id.loyalty_code_entry_value, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void onTextChanged(CharSequence text)
    {
        String stringValue = text.toString();
        // setText fires this after-text-changed callback again. The second pass sees a string that
        // is already upper case and skips setText, so the loop ends there. Example: typing "ab"
        // sets "AB", and the next call finds "AB" equal to its upper case.
        if(!stringValue.equals(stringValue.toUpperCase())) {
            stringValue = stringValue.toUpperCase();
            value.setText(stringValue);
        }
        // Runs on every pass so the cursor stays at the end after the text is rewritten.
        value.setSelection(value.getText().length());
    }

    @OnClick(R.id.loyalty_code_entry_submit_btn)
    public void submit()
    {
        // The trimmed code is stored in the field as well as sent.
        code = value.getText().toString().trim();
        sendToServer(code);
    }

    private void sendToServer(String code) {
        showSpinner();
        LoyaltyManager.validateLoyaltyCode(this, code, this);
    }

    @Override
    public void success(final Node entry) {
       runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideSpinner();
                LoyaltyManager.submitLoyaltyCodeAction(LoyaltyCodeEntryActivity.this, entry.getTextForChild("UUID"), entry.getTextForChild("Campaign"), entry.getTextForChild("Group"));
                DLog.v("code success response: " + entry.toNetworkString());
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void failure(final Node entry) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DLog.v("code failue response: " + entry.toNetworkString());
                hideSpinner();
                // Expects the failure node to have a UserMessage child with Title and Content
                // children.
                Node userMessage = entry.getChildWithName("UserMessage");
                Popup.actionPopup(LoyaltyCodeEntryActivity.this, userMessage.getTextForChild("Title"), userMessage.getTextForChild("Content"), new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }, "OK");
            }
        });

    }

}
