/*
 * Holds three parallel lists built from the dictionary tree: cities.get(i) holds the children of
 * province i, and districts.get(i).get(j) holds the children of city j in that province. The
 * constructor restores the last saved tree from preferences, and save stores a new tree and
 * rebuilds. setLocation then chooses the indices the picker opens at. With nothing saved, all
 * lists are empty and both indices are 0.
 */
package com.syteza.ngaridoctor.utils;

import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.http.model.DicItem;
import com.syteza.ngaridoctor.http.response.CityAreaAddressListPost;

import java.util.ArrayList;
import java.util.List;

/**
 * The province, city and district dictionary: kept in the preferences once loaded, and split into
 * the three lists the area picker shows, with the indices of the area given by setLocation.
 */
public class CityAreaSaver {
    private static final String PREFS = "ngr_city_area";
    private static final String KEY = "provinces";

    private final List<DicItem> provinces = new ArrayList<>();
    private final List<List<DicItem>> cities = new ArrayList<>();
    private final List<List<List<DicItem>>> districts = new ArrayList<>();
    private int provinceIndex;
    private int cityIndex;

    public CityAreaSaver() {
        // This reads the same file and key that save writes.
        CityAreaAddressListPost saved = (CityAreaAddressListPost) PrefsWriter.get(PREFS, KEY, CityAreaAddressListPost.class);
        if (saved != null) {
            setData(saved);
        }
    }

    public void save(CityAreaAddressListPost data) {
        // The tree is written before the rebuild, so the next instance starts from it.
        PrefsWriter.put(PREFS, KEY, data);
        setData(data);
    }

    public void setData(CityAreaAddressListPost data) {
        // The lists are cleared first so a second call replaces them instead of appending to them.
        provinces.clear();
        cities.clear();
        districts.clear();
        for (DicItem province : data) {
            provinces.add(province);
            List<DicItem> provinceCities = children(province);
            List<List<DicItem>> provinceDistricts = new ArrayList<>();
            for (DicItem city : provinceCities) {
                provinceDistricts.add(children(city));
            }
            cities.add(provinceCities);
            districts.add(provinceDistricts);
        }
    }

    private static List<DicItem> children(DicItem item) {
        // A missing child list becomes an empty one, which keeps the lists parallel; an existing
        // list is used itself, not copied.
        return item.children == null ? new ArrayList<DicItem>() : item.children;
    }

    /** Picks the province and the city that hold the area (by its code or name); else the first. */
    public void setLocation(DicItem area) {
        // Both indices are reset first, so a null area, or one found nowhere, opens at the first
        // province and city.
        provinceIndex = 0;
        cityIndex = 0;
        for (int i = 0; i < provinces.size(); i++) {
            if (holds(provinces.get(i), area)) {
                provinceIndex = i;
                List<DicItem> provinceCities = cities.get(i);
                for (int j = 0; j < provinceCities.size(); j++) {
                    // There is no break, so when several cities match, the last one wins.
                    if (holds(provinceCities.get(j), area)) {
                        cityIndex = j;
                    }
                }
                // Only the first matching province is used.
                return;
            }
        }
    }

    private static boolean holds(DicItem item, DicItem area) {
        if (area == null) {
            return false;
        }
        // Codes match by prefix: an area keyed 330106 lies in a province keyed 33 and a city keyed
        // 3301. When StringUtils.isEmpty finds either key empty, the names must be equal instead.
        if (!StringUtils.isEmpty(item.getKey()) && !StringUtils.isEmpty(area.getKey()) && area.getKey().startsWith(item.getKey())) {
            return true;
        }
        return item.getText() != null && item.getText().equals(area.getText());
    }

    public List<DicItem> getProvinces() {
        return provinces;
    }

    public List<List<DicItem>> getCities() {
        return cities;
    }

    public List<List<List<DicItem>>> getDistricts() {
        return districts;
    }

    public int getProvinceIndex() {
        return provinceIndex;
    }

    public int getCityIndex() {
        return cityIndex;
    }
}
