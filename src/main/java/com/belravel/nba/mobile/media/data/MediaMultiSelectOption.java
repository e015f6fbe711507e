package com.belravel.nba.mobile.media.data;

import java.io.Serializable;

/**
 * One choice of a media item offered in several forms (watch, listen, read...): its label and
 * the link that opens it. Read from the "options" JSON of an OPTION link.
 */
public class MediaMultiSelectOption implements Serializable {

    /**
     * The row label in the selection lists. Both fields are serialized with the option lists in
     * fragment arguments.
     */
    public String title;
    public String url;
}
