package eh.entity.dic;

/**
 * Pay channel code sent with a QR code payment.
 */
public enum PayWay {
    //支付宝扫码
    ALIPAY_SCAN("alipay_scan"),
    //微信扫码
    WECHAT_SCAN("wechat_scan");

    private String value;
    private PayWay(String value){
        this.value = value;
    }
    public String value(){
        return this.value;
    }
}
