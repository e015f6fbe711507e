/*
 * Holds the HTTP status code and the optional parsed XML node of an account-service reply; both
 * are fixed by the constructor and only read afterwards.
 */
package com.belravel.nba.mobile.accounts.api.base;

import android.support.annotation.Nullable;

import com.belravel.common.android.xml.Node;

    public class SSOResponse
    {
        /**
         * The -1 initializer is always overwritten, since the only constructor assigns this field.
         */
        private int responseCode = -1;
        @Nullable
        private Node responseNode;

        public SSOResponse(@Nullable Node _responseNode, int _responseCode)
        {
            responseCode = _responseCode;
            responseNode = _responseNode;
        }

        public int getHttpResponseCode()
        {
            return responseCode;
        }

        @Nullable
        public Node getResponseNode() {
            return responseNode;
        }

    }
