/*
 * Parses a node's Update children into a list and tallies summary values in the same pass. The
 * tallies are the highest sequence number, the achievement and notification counts, the position
 * of the last achievement, and the sum of achievement points. Each Update reads its sequence
 * number, type and timestamp, and builds an Achievement or Notification only when its type
 * matches. The accessors return these tallies without rescanning, so they describe the list as the
 * constructor built it.
 */
package com.belravel.nba.mobile.rewards;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

public class Updates extends ArrayList<Updates.Update>{

    /**
     * Stays -1 when the node has no Update children.
     */
    private int latest_seq_num = -1;
    private int total_points_awarded = 0;
    private int achievement_count = 0;
    /**
     * Index into this list of the last achievement read, or -1 if none.
     */
    private int achievement_index = -1;
    private int notificationCount = 0;

    public static class Update
    {
        public enum UpdateType
        {
            ACHIEVEMENT,
            NOTIFICATION,
            OTHER;

            /**
             * Matching ignores case. Any other text, such as "Reward", maps to OTHER.
             */
            public static UpdateType fromString(String s)
            {
                if (s.toLowerCase().equals("achievement")) {
                    return ACHIEVEMENT;
                } else if (s.toLowerCase().equals("notification")) {
                    return NOTIFICATION;
                } else {
                    return OTHER;
                }
            }
        }

        public int server_id;
        public UpdateType type;
        public long timestamp;
        public Achievement achievement;
        public Notification notification;

        public Update(Node n)
        {
            // A missing sequence number or timestamp defaults to 0.
            server_id = n.getIntChildWithName("ServerSequenceNumber", 0);
            type = UpdateType.fromString(n.getTextForChild("Type"));
            timestamp = n.getLongChildWithName("Timestamp", 0L);

            if(type == UpdateType.ACHIEVEMENT) {
                Node aNode = n.getChildWithName("Achievement");
                achievement = new Achievement(aNode);
            }
            else if(type == UpdateType.NOTIFICATION) {
                Node nNode = n.getChildWithName("Notification");
                notification = new Notification(nNode);
            }
        }
    }

    private static final long serialVersionUID = -3022676177053811174L;

    public Updates(Node node)
    {
        // Presizes the list to the number of Update children.
        super(node.countChildrenWithName("Update"));

        ArrayList<Node> updates = node.getChildrenWithName("Update");
        for(int i = 0; i < updates.size(); i++)
        {
            Update update = new Update(updates.get(i));
            if(update.server_id > latest_seq_num)
            {
                latest_seq_num = update.server_id;
            }
            if(update.type == Update.UpdateType.ACHIEVEMENT)
            {
                achievement_count++;
                // Overwritten on every achievement, so it ends at the last one in document order.
                achievement_index = i;
                // pointValue has to parse as an int. Example: achievements worth "10" and "25"
                // total 35.
                total_points_awarded += Integer.parseInt(update.achievement.pointValue);
            }
            else if(update.type == Update.UpdateType.NOTIFICATION)
            {
                notificationCount++;
            }
            super.add(update);
        }
    }

    public String getLatestAchievementName() {

        // Returns an empty string when no achievement was parsed.
        if(achievement_count == 0 || achievement_index == -1)
        {
            return "";
        }

        return get(achievement_index).achievement.title;

    }

    public boolean hasMultipleAchievements()
    {
        return achievement_count > 1;
    }

    public int totalPointsAwarded() { return total_points_awarded; }

    public int latestUpdateSequenceNumber() { return latest_seq_num; }

    public boolean hasNotifications() { return notificationCount > 0;}
}
