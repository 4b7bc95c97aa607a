/*
 * Response listing authorized users. Its Contents holds CKServiceAuthUserStatus rows with a
 * current row count and a total, each kept exactly as the setters receive it.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import java.util.List;

public class CKServiceResponseAuthorizedUserList extends CKServiceResponse {

    public static class Contents {

        /**
         * Boxed, so either count may be null; neither is checked against rows.size().
         */
        private Integer currentRowsSize;
        /**
         * setRows keeps the caller's list itself, not a copy.
         */
        private List<CKServiceAuthUserStatus> rows;
        private Integer total;

        public Integer getCurrentRowsSize() {
            return currentRowsSize;
        }

        public List<CKServiceAuthUserStatus> getRows() {
            return rows;
        }

        public Integer getTotal() {
            return total;
        }

        public void setCurrentRowsSize(Integer currentRowsSize) {
            this.currentRowsSize = currentRowsSize;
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
