package cn.dallavo.edu.app.data.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The data of a detail answer: the activity, the user's sign-up state and the extra rows.
 */
public class DetailIndex {
    public Event event;
    public Join join;
    public List<Item> detail;

    public static class Event {
        public String id;
        public String ownerUid;
        public String name;
        public String image;
        public String begintime;
        public String endtime;
        public String typelevel1name;
        public String location;
        public String ascore;
        public String progressname;
        @SerializedName("abstract")
        public String abstractStr;
        /** organizescore, partakescore, prizescore[{name, score, number}]; absent when none. */
        public JsonObject score;
        public int isfocus;
        public int focusnum;
        public int commentnum;
        public int isadmin;
        public int scoreActivity;
        public String shareurl;
        public String partakemode;
    }

    /** code 1: sign-up closed, 2: not signed up, 3: signed up; data: the button's text. */
    public static class Join {
        public int code;
        public String data;
    }

    public static class Item {
        public String title;
        public String content;
        public String url;
    }
}
