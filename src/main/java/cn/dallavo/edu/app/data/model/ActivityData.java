/*
 * Models one page of activities as the server's JSON gives it: an outer result code, then a
 * DataEntity with the total number of matches and this page's entries. Every field is private and
 * read through getters only, and nothing in these classes sets them, so values come only from
 * deserialising the response.
 */
package cn.dallavo.edu.app.data.model;

import java.util.List;

/**
 * A page of activities: {"code":0,"data":{"count":"25","data":[Entity]}}; count is every match.
 */
public class ActivityData {
    /**
     * No getter reads the result code, so callers see only data.
     */
    private int code;
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String count;
        private List<Entity> data;

        /**
         * Kept as a string, as in the JSON ("25"), so paging code must parse it; it counts all
         * matches, not only this page's entries.
         */
        public String getCount() {
            return count;
        }

        public List<Entity> getData() {
            return data;
        }

        public static class Entity {
            private String aid;
            private String aname;
            private String poster;
            private String begintime;
            private String endtime;
            private String typelevel1name;
            private String progress;
            private String progressname;
            private String verifystatus;
            /**
             * The only numeric field of an entry; every other value stays a string as the server
             * sends it.
             */
            private int userscore;

            public String getAid() {
                return aid;
            }

            public String getAname() {
                return aname;
            }

            public String getPoster() {
                return poster;
            }

            public String getBegintime() {
                return begintime;
            }

            public String getEndtime() {
                return endtime;
            }

            public String getTypelevel1name() {
                return typelevel1name;
            }

            public String getProgress() {
                return progress;
            }

            public String getProgressname() {
                return progressname;
            }

            public String getVerifystatus() {
                return verifystatus;
            }

            public int getUserscore() {
                return userscore;
            }
        }
    }
}
