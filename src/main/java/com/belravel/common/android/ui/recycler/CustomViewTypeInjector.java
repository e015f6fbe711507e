package com.belravel.common.android.ui.recycler;

public interface CustomViewTypeInjector<T>  {

}
