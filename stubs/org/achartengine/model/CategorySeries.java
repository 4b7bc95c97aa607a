// Stand-in for AChartEngine (org.achartengine), which no registry serves: named values of a pie.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
    private final String title;
    private final List<String> names = new ArrayList<>();
    private final List<Double> values = new ArrayList<>();

    public CategorySeries(String title) {
        this.title = title;
    }

    public void add(String name, double value) {
        names.add(name);
        values.add(value);
    }

    public int getItemCount() {
        return values.size();
    }

    public String getCategory(int index) {
        return names.get(index);
    }

    public double getValue(int index) {
        return values.get(index);
    }
}
