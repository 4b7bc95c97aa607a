/*
 * A doctor's practice place: the employment, organ and department ids plus the clinic room
 * addresses there. The parent's ids have getters only, while the address list can be replaced
 * through setAddressList. Each AddressList exposes only its address for reading; its position and
 * ids are set from outside.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * 执业点及门诊地址
 */
public class EmploymentModel implements Serializable {
    private Integer employmentId;
    private Integer organId;
    private Integer departId;
    private List<AddressList> addressList;

    /**
     * position, employmentId, organId and departId have setters but no getters here, so values
     * written into them cannot be read back through this class.
     */
    public static class AddressList implements Serializable {
        private String clinicRoomAddr;
        private int position;
        private Integer employmentId;
        private Integer organId;
        private Integer departId;

        public String getClinicRoomAddr() {
            return clinicRoomAddr;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setEmploymentId(Integer employmentId) {
            this.employmentId = employmentId;
        }

        public void setOrganId(Integer organId) {
            this.organId = organId;
        }

        public void setDepartId(Integer departId) {
            this.departId = departId;
        }
    }

    public Integer getEmploymentId() {
        return employmentId;
    }

    public Integer getOrganId() {
        return organId;
    }

    public Integer getDepartId() {
        return departId;
    }

    public List<AddressList> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<AddressList> addressList) {
        this.addressList = addressList;
    }
}
