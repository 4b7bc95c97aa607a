/*
 * Pairs a display date string with a color string, both supplied by the only constructor.
 */
package eh.entity.mpi;

import java.io.Serializable;

public class PlantreatmentViewData implements Serializable {
    public PlantreatmentViewData(String date, String color) {
        this.date = date;
        this.color = color;
    }

    //显示日期
    public String date;
    //显示颜色
    public String color;
}
