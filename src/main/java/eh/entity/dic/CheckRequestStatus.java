/*
 * Status constants, each with an int code returned by value(); the codes do not follow declaration
 * order (YIFABU is declared sixth but has code 0), so ordinal() cannot replace value().
 */
package eh.entity.dic;

public enum CheckRequestStatus {

    // 订单创建
     YIYUANQUERENZHONG(1),
    //订单待支付
    DAIZHIFU(2),

    ZHIFUDAIJIANCHA(3),

    DAICHUBAOGAO(4),

    DAIFABU(5),

    YIFABU(0),

    TUIKUANQUXIAO(6),

    ZIDONGQUXIAO(7),

    SHUANGYUE(8),

    YIQUXIAO(9),

    YIWANCHENG(10),
    /**申请单起状态*/
    WEIFENPEI(11),
    DAIJIANCHA(12),
    ;

    private int value;

    private CheckRequestStatus(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }
}
