package com.syteza.ngaridoctor.transfer;

/**
 * The trigger rules shown when a transfer is confirmed; the same list as when it is applied for.
 */
public class TriggerTipDialog extends TriggerListDialog {
}
