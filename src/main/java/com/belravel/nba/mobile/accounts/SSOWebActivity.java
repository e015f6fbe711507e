package com.belravel.nba.mobile.accounts;

import android.os.Bundle;

import com.belravel.nba.mobile.web.WebActivity;

/**
 * A web page of a feature behind a sign-in: loaded with the signed-in user's access ticket.
 */
public class SSOWebActivity extends WebActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        getIntent().putExtra(EXTRA_IS_SSO, true);
        super.onCreate(savedInstanceState);
    }
}
