package eh.entity.dic;

/**
 * Appointment order status. Callers compare the server code with ordinal(), so the declaration order must follow the codes.
 */
public enum AppointStatus {
    APPOINT_SUCCESS(0),
    PAYED(1),
    CANCELED(2),
    REFUND(3),
    WAITING_PAY(4);

    private int value;
    private AppointStatus(int value){
        this.value = value;
    }
    public int value(){
        return this.value;
    }
}
