package eh.entity.dic;

/**
 * Kind of appointment: a plain one, a remote clinic booked in advance, or an online cloud clinic.
 */
public enum TelClinicFlag {
    //普通预约
    Offline(0),
    //远程门诊预约
    Appoint(1),
    //在线云门诊
    Online(2);

    private int value;
    private TelClinicFlag(int value){
        this.value = value;
    }
    public int value(){
        return this.value;
    }
}
