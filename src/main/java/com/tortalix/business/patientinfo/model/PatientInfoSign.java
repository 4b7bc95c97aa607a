/*
 * Holds shts, zyts and one ItemSign, which pairs a type code with a list of SignDemo readings made
 * up of time, tw, mb, hx and twlx.
 */
package com.tortalix.business.patientinfo.model;

import java.util.List;

public class PatientInfoSign {
    private String shts;
    private int zyts;
    private ItemSign signs;

    public String getShts() {
        return shts;
    }

    public void setShts(String shts) {
        this.shts = shts;
    }

    public ItemSign getSigns() {
        return signs;
    }

    public void setSigns(ItemSign signs) {
        this.signs = signs;
    }


    /**
     * Each instance of this inner class belongs to an enclosing PatientInfoSign. value stays null
     * until setValue is called.
     */
    public class ItemSign {
        private int type;
        private List<SignDemo> value;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<SignDemo> getValue() {
            return value;
        }

        public void setValue(List<SignDemo> value) {
            this.value = value;
        }
    }

    /**
     * Unlike SignValue in NISGraph, these setters store the doubles without rounding, so 36.125
     * stays 36.125 here rather than becoming 36.13.
     */
    public class SignDemo {

        private String time;
        private double tw;
        private double mb;
        private double hx;
        private double twlx;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public double getTw() {
            return tw;
        }

        public void setTw(double tw) {
            this.tw = tw;
        }

        public double getMb() {
            return mb;
        }

        public void setMb(double mb) {
            this.mb = mb;
        }

        public double getHx() {
            return hx;
        }

        public void setHx(double hx) {
            this.hx = hx;
        }
    }

}
