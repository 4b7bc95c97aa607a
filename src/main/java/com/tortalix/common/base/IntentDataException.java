/*
 * Checked exception that initData throws for bad Intent data; BaseActivity shows its message in a
 * toast and finishes the activity.
 */
package com.tortalix.common.base;

/**
 * 传入BaseActivity的Intent中携带的数据不正确时, 抛出该异常
 */
public class IntentDataException extends Exception {
    
    public IntentDataException() {
        this("数据错误");
    }
    
    public IntentDataException(String message) {
        super(message);
    }
}
