package eh.entity.dic;

/**
 * Clinic status of an appointment. Callers use both value() and ordinal(), so the order follows the codes.
 */
public enum ClinicStatus {
    //待就诊
    WAITING(0),
    //就诊中
    VISITIN(1),
    //已结束
    END(2);

    private int value;
    private ClinicStatus(int value){
        this.value = value;
    }
    public int value(){
        return this.value;
    }
}
