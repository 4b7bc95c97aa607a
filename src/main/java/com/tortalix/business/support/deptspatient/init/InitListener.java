/*
 * Callbacks for one run: onStart, then onSuccess or onFailure, then onFinish.
 */
package com.tortalix.business.support.deptspatient.init;

public interface InitListener {

    void onStart();

    void onSuccess();

    void onFailure(String message);

    void onFinish();

}
