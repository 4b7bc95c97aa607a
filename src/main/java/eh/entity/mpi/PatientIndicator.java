package eh.entity.mpi;

import java.io.Serializable;

/**
 * Record for one indicator reading. isRead is a String holding "1" or "0", not a boolean.
 * crisisFlag and type start at 0 unless the sender sets them.
 */
public class PatientIndicator implements Serializable {

    // id
    public Integer id;

    //mpiid
    public String mpiId;

    //indicatorType
    public int indicatorType;

    //indicatorType
    public String indicatorTypeText;

    //name
    public String name;

    //indicatorValue
    public String indicatorValue;

    //unit
    public String unit;

    //timeType
    public int timeType;

    //timeType
    public String timeTypeText;

    //takeTime
    public String takeTime;

    public String doctorId;

    public int organId;

    public String createDate;

    public String lastModify;

    //权限 1-该条记录该医生可见  0-该条记录该医生不可见
    public String isRead;

    //crisisFlag
    public int crisisFlag = 0;

    //数据来源类型 1：手动录入 2：手机APP 3：手机微信 4：人群会来的指标
    public String dataSourceType;

    //valueType
    public String valueType;

    //type 1:手机APP 0:医生手动录入
    public int type=0;
}
