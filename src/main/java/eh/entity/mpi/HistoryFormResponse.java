/*
 * Pairs grouped title/type entries, held as a list of lists, with a flat list of GetHistoryList
 * records; each TittleBean carries a title and a numeric type code.
 */
package eh.entity.mpi;

import com.syteza.ngaridoctor.http.response.GetHistoryList;

import java.io.Serializable;
import java.util.List;

public class HistoryFormResponse implements Serializable {
    public List<List<TittleBean>> assessType;
    public List<GetHistoryList> assessList;

    public static class TittleBean implements Serializable {
        public String title;
        //1 焦虑筛查、 2抑郁筛查 3健康自评 4危险生活方式评测
        public int type;
    }
}
