/*
 * Lists the transfer kinds with codes starting at 1, so value() equals ordinal() + 1; for example,
 * HospitalAppoint has ordinal 3 and value 4.
 */
package eh.entity.dic;

/**
 * Kind of transfer.
 */
public enum TransferType {
    //门诊转诊
    OutpatientTransfer(1),
    //住院转诊
    InpatientReferral(2),
    //远程门诊转诊
    RemoteOutpatientTransfer(3),
    //住院预约
    HospitalAppoint(4);

    private int value;
    private TransferType(int value){
        this.value = value;
    }
    public int value(){
        return this.value;
    }
}
