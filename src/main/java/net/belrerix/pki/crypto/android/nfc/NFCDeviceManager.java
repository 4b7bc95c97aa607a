/*
 * Turns an in-app broadcast that carries an NFC tag into a device refresh. A single shared
 * instance registers a receiver on the application context, and each broadcast with the discovery
 * action hands its tag to DeviceManager's RefreshNFCDevices. Call registerReceiver before tags are
 * expected and unregisterReceiver to stop.
 */
package net.belrerix.pki.crypto.android.nfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;

import net.belrerix.pki.crypto.android.core.DeviceManager;

public class NFCDeviceManager {
    public static final String ACTION_BELRERIX_NFC_TAG_DISCOVERED = "net.belrerix.pki.nfc.DISCOVERED";
    private static NFCDeviceManager inst;

    /**
     * Created lazily on first call; synchronized so that concurrent first callers get the same
     * instance.
     */
    public static synchronized NFCDeviceManager getInstance() {
        if (inst == null) {
            inst = new NFCDeviceManager();
        }
        return inst;
    }

    private NFCDeviceManager() {
        nfcFilter = new IntentFilter();
        nfcFilter.addAction(ACTION_BELRERIX_NFC_TAG_DISCOVERED);
    }

    Context appContext;
    BroadcastReceiver nfcReceiver;
    IntentFilter nfcFilter;

    public void registerReceiver(Context context){
        if(context == null)
            return;
        // The application context outlives the calling activity, and unregisterReceiver
        // unregisters from this same context.
        appContext = context.getApplicationContext();
        initReceiver();
        // On Android 13 and later a receiver must declare its export state; not exported means
        // only this app's broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(nfcReceiver, nfcFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(nfcReceiver, nfcFilter);
        }
    }


    private void initReceiver() {
        if (nfcReceiver == null) {
            nfcReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {

                    String action = intent.getAction();

                    if (ACTION_BELRERIX_NFC_TAG_DISCOVERED.equals(action)) {
                        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                        DeviceManager.getInstance().RefreshNFCDevices(tag);
                    }
                }
            };
        }
    }

    public void unregisterReceiver(){
        if(appContext == null)
            return;
        if(nfcReceiver != null){
            appContext.unregisterReceiver(nfcReceiver);
            // Clearing it makes the next registerReceiver build and register a fresh receiver.
            nfcReceiver = null;
        }
    }
}
