/*
 * Plain holder for a JSON reply mapped by Jackson: a success flag, a client token and an error
 * string, the last having no getter here.
 */
package com.valtetro.android.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PaymentToken {
    @JsonProperty("success")
    private boolean success;

    @JsonProperty("client_token")
    private String client_token;
    
    @JsonProperty("error")
    private String error;

    public PaymentToken() {}
    
    public PaymentToken(boolean success, String client_token) {
    	this.success = success;
    	this.client_token = client_token;
    }
    
    public boolean getSuccess() {
    	return success;
    }
    
    public String getClientToken() {
    	return client_token;
    }
}
