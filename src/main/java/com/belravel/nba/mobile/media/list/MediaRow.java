package com.belravel.nba.mobile.media.list;

import com.belravel.common.android.model.MediaItem;
import com.belravel.nba.mobile.media.data.MediaGroup;

/**
 * One row of a media list: a group heading, a media item (small or large thumbnail), or the
 * placeholder shown when a list has no media.
 */
public class MediaRow
{
    public MediaRow.Type type;
    public String header;
    public MediaItem item;
    /**
     * Set from the feed's TopCropImages. It means nothing for HEADER and NO_MEDIA rows.
     */
    public boolean top_crop_image;

    public enum Type
    {
        HEADER,
        NEWS,
        NEWS_LG,
        AUDIO,
        AUDIO_LG,
        PHOTOS,
        PHOTOS_LG,
        VIDEO,
        VIDEO_LG,
        NO_MEDIA
    }

    /**
     * For rows without a heading or item, such as NO_MEDIA; header and item stay null.
     */
    public MediaRow(Type type)
    {
        this.type = type;
    }

    /**
     * A heading row keeps only the group's heading; item stays null.
     */
    public MediaRow(MediaGroup group)
    {
        this.header = group.heading;
        type = Type.HEADER;
    }

    /**
     * BLOG items share the news rows; any other type falls back to the small news row.
     */
    public MediaRow(MediaItem item, boolean large, boolean top_crop_image)
    {
        this.item = item;
        this.top_crop_image = top_crop_image;
        // The item must not be null. A null item type throws from the switch.
        switch (item.type)
        {
            case NEWS:
            case BLOG:
                type = large ? Type.NEWS_LG : Type.NEWS;
                break;
            case VIDEO:
                type = large ? Type.VIDEO_LG : Type.VIDEO;
                break;
            case AUDIO:
                type = large ? Type.AUDIO_LG : Type.AUDIO;
                break;
            case PHOTOS:
                type = large ? Type.PHOTOS_LG : Type.PHOTOS;
                break;
            default:
                // The large flag is ignored for these types.
                type = Type.NEWS;
                break;
        }
    }
}
