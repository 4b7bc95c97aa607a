/*
 * Has no fields, so an instance says nothing beyond its type.
 */
package com.syteza.ngaridoctor.event;

public class RefreshChatGroupEvent {
}
