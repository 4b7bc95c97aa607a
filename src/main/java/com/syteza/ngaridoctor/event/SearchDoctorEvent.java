/*
 * Carries one SearchDoctorRequest, passed to the constructor and kept by reference in a public
 * field.
 */
package com.syteza.ngaridoctor.event;

import com.syteza.ngaridoctor.http.request.SearchDoctorRequest;

public class SearchDoctorEvent {
    public SearchDoctorRequest request;

    public SearchDoctorEvent(SearchDoctorRequest request) {
        this.request = request;
    }
}
