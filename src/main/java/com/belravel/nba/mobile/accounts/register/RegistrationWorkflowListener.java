package com.belravel.nba.mobile.accounts.register;

import com.belravel.nba.mobile.accounts.data.RegistrationData;

/**
 * Implemented by the activity that hosts the registration steps; each step reports its data here.
 */
public interface RegistrationWorkflowListener
{
    /**
     * state names the finished step; data carries what that step collected.
     */
    void onStepCompleted(YCRegisterAccountActivity.RegistrationState state, RegistrationData data);
}
