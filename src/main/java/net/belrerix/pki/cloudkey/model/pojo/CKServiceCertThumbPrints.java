/*
 * Pairs an integer algorithm code with a hash string, the same shape as
 * CKServiceCert.CertThumbPrint but as a separate top-level bean.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceCertThumbPrints {

    private Integer    algorithm;   //HASH算法
    private String     hash;

    public Integer getAlgorithm() {
        return algorithm;
    }

    public String getHash() {
        return hash;
    }

    public void setAlgorithm(Integer algorithm) {
        this.algorithm = algorithm;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
