/*
 * Models the filter options as a tree of Serializable objects, so the whole structure can be put
 * in a Bundle and rebuilt on the other side. Each nested class also implements Serializable,
 * because serialising the outer object serialises every object it reaches and would fail on any
 * member that is not Serializable. Level-1 types hold their own level-2 lists, while score and
 * progress are flat key/name lists.
 */
package cn.dallavo.edu.app.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * The search filters (the config call): types with their level-2 types, score and progress
 * filters, each list led by its "all" entry. Serializable, as it travels in a Bundle.
 */
public class CategoryFilterData implements Serializable {
    /**
     * The result code is kept but has no getter.
     */
    private int code;
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity implements Serializable {
        /**
         * Level-1 types. Each holds its own level-2 list, so the second level is reached through
         * the chosen first-level entry rather than looked up separately.
         */
        private List<TypeEntity> type;
        private List<ScoreEntity> score;
        private List<ProgressEntity> progress;

        public List<TypeEntity> getType() {
            return type;
        }

        public List<ScoreEntity> getScore() {
            return score;
        }

        public List<ProgressEntity> getProgress() {
            return progress;
        }

        public static class TypeEntity implements Serializable {
            private String tid;
            private String typename;
            private List<Typelevel2Entity> typelevel2;

            public String getTid() {
                return tid;
            }

            public String getTypename() {
                return typename;
            }

            public List<Typelevel2Entity> getTypelevel2() {
                return typelevel2;
            }

            /**
             * Same tid/typename pair as its parent type, with no further level below it.
             */
            public static class Typelevel2Entity implements Serializable {
                private String tid;
                private String typename;

                public String getTid() {
                    return tid;
                }

                public String getTypename() {
                    return typename;
                }
            }
        }

        /**
         * A key string and a name string; same shape as ProgressEntity but a separate class, so
         * the two lists cannot be mixed by type.
         */
        public static class ScoreEntity implements Serializable {
            private String key;
            private String name;

            public String getKey() {
                return key;
            }

            public String getName() {
                return name;
            }
        }

        public static class ProgressEntity implements Serializable {
            private String key;
            private String name;

            public String getKey() {
                return key;
            }

            public String getName() {
                return name;
            }
        }
    }
}
