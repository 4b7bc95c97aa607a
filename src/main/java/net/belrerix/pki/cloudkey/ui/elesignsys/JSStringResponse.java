/*
 * Response carrying plain text as content, used for failure messages.
 */
package net.belrerix.pki.cloudkey.ui.elesignsys;

public class JSStringResponse extends BaseJSResponse<String> {
}
