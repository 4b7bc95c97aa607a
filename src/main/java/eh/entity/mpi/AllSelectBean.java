/*
 * Serializable state of a select-all choice for one label: a flag, the label's name and key, a
 * count, and lists of selected and unselected Patient objects. Both lists start null and type
 * starts at 0.
 */
package eh.entity.mpi;

import java.io.Serializable;
import java.util.ArrayList;

public class AllSelectBean implements Serializable {

    private static final long serialVersionUID = -2341288744562334179L;

    /**
     * 是否此标签全选了
     */
    public boolean isAll = false;

    /**
     * 选中的人范围值是tag的时候，此表为标签名称
     */
    public String labelName;

    /**
     * 此标签下的人数
     */
    public int num;

    /**
     * 已选中的列表
     */
    public ArrayList<Patient> selectedList;

    /**
     * 未选中的列表
     */
    public ArrayList<Patient> unselectedList;

    /**
     * 选中人范围值是tag的时候，此表为标签的key
     */
    public int type = 0;

}
