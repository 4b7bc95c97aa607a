package eh.entity.mpi;

import java.io.Serializable;
import java.util.Date;

public class PhraseGroupBean implements Serializable {
    /* "groupId": "Long", //分组ID
    "doctorId": "Long", //医生
    "name": "String", //名称
    "createDate": "Timestamp", //创建时间
    "lastModify": "Timestamp", //最后修改时间
    "afterName": "String", //词组分组名称*/
    public int groupId;
    public int doctorId;
    public String name;
    public Date createDate;
    public Date lastModify;
    public String afterName;
    public int status;
}
