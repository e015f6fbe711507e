package com.belravel.nba.mobile.media.data;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.xml.Node;

/**
 * A media item handed to a player screen in an intent.
 */
public class SerializableMediaItem extends MediaItem
{
    private static final long serialVersionUID = 1L;

    /**
     * Parses exactly as MediaItem does; only the serialVersionUID is its own.
     */
    public SerializableMediaItem(Node node)
    {
        super(node);
    }
}
