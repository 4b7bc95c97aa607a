/*
 * Wraps a list of FeedBackHistory items together with three int counters, limit, start and total;
 * it has no logic.
 */
package eh.entity.mpi;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedBackHistoryResponse implements Serializable {

    public int limit;
    public int start;
    public int total;
    public ArrayList<FeedBackHistory> items;
}
