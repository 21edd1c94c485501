/*
 * Plain public fields filled from a notification response: the count string and one Item per
 * notification, whose meta refers to a related activity by aid and aname, plus cid.
 */
package cn.dallavo.edu.app.data.model;

import java.util.List;

/**
 * The data of a notification response: a count and the notifications.
 */
public class NotificationList {
    public String count;
    public List<Item> list;

    public static class Item {
        public String id;
        public String image;
        public String title;
        public String text;
        public String time;
        public String timestamp;
        public boolean read;
        public String type;
        public Meta meta;
    }

    public static class Meta {
        public String aid;
        public String aname;
        public String cid;
    }
}
