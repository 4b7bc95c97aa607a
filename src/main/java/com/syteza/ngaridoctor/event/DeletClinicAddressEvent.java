/*
 * Wraps a single address entry in a public field, assigned after construction.
 */
package com.syteza.ngaridoctor.event;

import com.syteza.ngaridoctor.http.response.EmploymentAddressList;

public class DeletClinicAddressEvent {
    public EmploymentAddressList.AddressListEntity entity;
}
