package com.belravel.common.android.util;

public class NetworkUtilities  {

}
