/*
 * Response to the login info query. Its Contents holds the user's name, uid and user type,
 * together with a list of CKServiceLoginInfo rows and two counts.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import java.util.List;

public class CKServiceResponseApiGetLoginInfo extends CKServiceResponse {

    public static class Contents {

        /**
         * currentRowsSize and total are ints kept apart from rows. Nothing here checks them
         * against rows.size() or against each other, so a reader should not assume they agree.
         */
        int currentRowsSize;
        String name;
        /**
         * Stored by reference: setRows keeps the caller's list and getRows returns that same list,
         * so a change made through either side shows in the other.
         */
        List<CKServiceLoginInfo> rows;
        int total;
        String uid;
        int userType;

        public int getCurrentRowsSize() {
            return currentRowsSize;
        }

        public String getName() {
            return name;
        }

        public List<CKServiceLoginInfo> getRows() {
            return rows;
        }

        public int getTotal() {
            return total;
        }

        public String getUid() {
            return uid;
        }

        public int getUserType() {
            return userType;
        }

        public void setCurrentRowsSize(int currentRowsSize) {
            this.currentRowsSize = currentRowsSize;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRows(List<CKServiceLoginInfo> rows) {
            this.rows = rows;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }
    }

    Contents contents;

    public Contents getContents() {
        return contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }
}
