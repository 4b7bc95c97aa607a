/*
 * Serializable holder for two lists. GroupBean entries carry a group id, a name and a check flag.
 * ListBean entries carry a groupId plus doctor, text, sort and timestamp fields.
 */
package com.hyphenate.easeui.model;

import java.io.Serializable;
import java.util.List;

public class GroupByDoctorId implements Serializable {


    public List<GroupBean> group;
    public List<ListBean> list;

    public static class GroupBean implements Serializable {

        public int groupId;
        public String name;

        /**
         * Starts false for every new GroupBean.
         */
        public boolean isCheck = false;
    }

    public static class ListBean implements Serializable {

        public String createTime;
        public int bussType;
        public int commonId;
        public int doctorId;
        public int groupId;
        public int sort;
        public boolean isDel;
        public String lastModifyTime;
        public String words;
        public int tempId;



    }
}
