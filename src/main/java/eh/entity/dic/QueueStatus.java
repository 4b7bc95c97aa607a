package eh.entity.dic;

/**
 * Queue state of a cloud clinic patient.
 */
public enum QueueStatus {
    //排队中
    UnderQueue(0);

    private int value;
    private QueueStatus(int value){
        this.value = value;
    }
    public int value(){
        return this.value;
    }
}
