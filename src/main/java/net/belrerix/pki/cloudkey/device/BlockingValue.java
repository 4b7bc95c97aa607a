/*
 * Lets one thread block in getValue, polling every 500 ms, until another thread calls setValue; an
 * interrupt ends the wait early and returns the value held at that moment.
 */
package net.belrerix.pki.cloudkey.device;

/**
 * 简单的阻塞等待值
 */
final class BlockingValue<T> {
    private volatile boolean waiting = true;
    private T value = null;


    final T getValue() {
        while (this.waiting) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
        }

        return this.value;
    }

    final void setValue(T value) {
        this.value = value;
        this.waiting = false;
    }
}
