/*
 * Status constants with int codes from value(); the codes skip 6, 11 and 12, so ordinal() differs
 * from value() from HospitalTreatmentFailure on (ordinal 6, code 7), and AdmittedToHospital has
 * ordinal 10 but code 13.
 */
package eh.entity.dic;

public enum TransferStatus {
    //待审核
    Pending(0),
    //审核中
    Processing(1),
    //审核完成
    AuditCompleted(2),
    //通知入院
    AdmittedHospital(3),
    //院内预约
    AppointmentInHospital(4),
    //入院登记
    AdmissionRegistration(5),
    // 诊疗失败
    HospitalTreatmentFailure(7),
    HospitalConfirmation(8),
    // （取消）撤销申请
    Canceled(9),
    // 转诊完成
    TransferCompleted(10),
    //已入院
    AdmittedToHospital(13);

    private int value;
    private TransferStatus(int value){
        this.value = value;
    }
    public int value(){
        return this.value;
    }
}
