/*
 * Wraps a list of lists of TittleBean entries, storing the passed list reference as given without
 * copying it.
 */
package eh.entity.mpi;

import java.io.Serializable;
import java.util.List;

public class HistoryFormList implements Serializable {
    public List<List<HistoryFormResponse.TittleBean>> assessTypelist;

    public HistoryFormList(List<List<HistoryFormResponse.TittleBean>> assessTypelist) {
        this.assessTypelist = assessTypelist;
    }
}
