package eh.entity.bus;

import java.io.Serializable;

/**
 * 医生排班
 */
public class AppointSchedule implements Serializable {
}
