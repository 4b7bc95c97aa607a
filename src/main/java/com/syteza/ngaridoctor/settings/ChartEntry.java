/*
 * Holds one pie slice for ChartBuilder.buildPieChart: a name for its label, a numeric value for
 * its size and an optional color string.
 */
package com.syteza.ngaridoctor.settings;

public class ChartEntry {
    private String name;
    private double value;
    private String color;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

}
