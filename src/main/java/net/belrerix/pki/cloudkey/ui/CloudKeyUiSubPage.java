package net.belrerix.pki.cloudkey.ui;

/**
 * Adds nothing of its own. All behaviour comes from CertSignTasks.
 */
public final class CloudKeyUiSubPage extends CertSignTasks {
}
