package com.belravel.nba.mobile.media.filter.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * A named media search: for each filter name, the values to search for.
 */
public class Preset implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String name;
    public HashMap<String, LinkedList<String>> data;

    public Preset(String name, HashMap<String, LinkedList<String>> data)
    {
        this.name = name;
        // A null map becomes an empty one, so a new preset always has data to read without a null
        // check.
        this.data = data == null ? new HashMap<String, LinkedList<String>>() : data;
    }
}
