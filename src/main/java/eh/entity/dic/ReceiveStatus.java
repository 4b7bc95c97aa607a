package eh.entity.dic;

/**
 * Receive state of a virtual doctor's cloud clinic request.
 */
public enum ReceiveStatus {
    //待接收
    WATING_RECEIVE(0),
    //已接收
    RECEIVED(1),
    //已过期
    EXPIRED(2);

    private int value;
    private ReceiveStatus(int value){
        this.value = value;
    }
    public int value(){
        return this.value;
    }
}
