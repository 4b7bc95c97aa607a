/*
 * Response for the authorized list query. Its Contents holds CKServiceAuthUserStatus rows and a
 * boxed total, but no current row count, unlike CKServiceResponseAuthorizedUserList.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import java.util.List;

public class CKServiceResponseAuthorizedUserListAuthorized extends CKServiceResponse {

    public static class Contents {

        private List<CKServiceAuthUserStatus> rows;
        /**
         * Null when unset, and never checked against rows.size().
         */
        private Integer total;

        public List<CKServiceAuthUserStatus> getRows() {
            return rows;
        }

        public Integer getTotal() {
            return total;
        }

        public void setRows(List<CKServiceAuthUserStatus> rows) {
            this.rows = rows;
        }

        public void setTotal(Integer total) {
            this.total = total;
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
