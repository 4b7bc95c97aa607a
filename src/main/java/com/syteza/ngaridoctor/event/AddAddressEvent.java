/*
 * Carries one address list object in a public field, set after construction.
 */
package com.syteza.ngaridoctor.event;

import com.syteza.ngaridoctor.http.response.EmploymentAddressList;

public class AddAddressEvent {
    public EmploymentAddressList mAddressList;
}
