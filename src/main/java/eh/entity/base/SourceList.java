/*
 * Serializable schedule-slot row of public fields; the int counts start at 0 and the strings at
 * null.
 */
package eh.entity.base;

import java.io.Serializable;

public class SourceList implements Serializable{
    public String date;

    public int dayOfWeek;

    public int workType;

    public int restNum;

    public int totalNum;

    public int usedNum;

    public String workDate;

    public String scheduleAddress;

    public SourceList() {
    }

}
