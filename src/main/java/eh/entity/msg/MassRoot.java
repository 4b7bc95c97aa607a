package eh.entity.msg;

import com.syteza.ngaridoctor.http.model.OtherInfoMap;
import java.io.Serializable;

/**
 * 群发消息记录
 */
public class MassRoot implements Serializable {
    /**
     * The only massType constant declared here, with value 2; other massType values have no named
     * constant in this class.
     */
    public static final int TYPE_ARTICL = 2;
    public String rootId;
    public int massType;
    public String content;
    public String createTimeFormat;
    public int sendNumber;
    public String tips;
    public OtherInfoMap otherInfoMap;
}
