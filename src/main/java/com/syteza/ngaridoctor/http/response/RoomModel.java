/*
 * Pairs a room id with an order id, both Strings.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class RoomModel implements Serializable {
    public String roomId;
    public String orderId;
}
