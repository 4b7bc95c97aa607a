// Stand-in for the JPush SDK (cn.jpush.android.api), which no registry serves: only passed to the receiver.
package cn.jpush.android.api;

public class JPushMessage {
}
