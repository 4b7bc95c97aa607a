/*
 * Like AllSelectBean, but it carries the selected entries as Strings instead of Patient objects
 * and has no count or unselected list; selectedList starts null.
 */
package eh.entity.mpi;

import java.io.Serializable;
import java.util.ArrayList;

public class AllSelectNeedUpBean implements Serializable {
    /**
     * 是否此标签全选了
     */
    public boolean allFlag = false;

    /**
     * 选中的人范围值是tag的时候，此表为标签名称
     */
    public String labelName;

    /**
     * 已选中的列表
     */
    public ArrayList<String> selectedList;

    /**
     * 选中人范围值是tag的时候，此表为标签的key
     */
    public int type = 0;
}
