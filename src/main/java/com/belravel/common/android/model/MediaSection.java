package com.belravel.common.android.model;

public class MediaSection  {

}
