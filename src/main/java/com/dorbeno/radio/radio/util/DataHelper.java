/*
 * Keeps one static cached list of radios from the local database and picks the current, previous
 * or next radio relative to the radio id saved in preferences. getRadioList always reloads the
 * cache: favorites across "All" when the favorites flag is set, otherwise the saved category,
 * filtered by the search text. getCurrentRadioList loads it only when it is null or empty, so
 * previous and next walk whatever list the last getRadioList call left behind. An id that is not
 * found falls back to the first cached radio, or to an empty placeholder when nothing is cached.
 */
package com.dorbeno.radio.radio.util;

import android.content.Context;

import com.dorbeno.radio.radio.classes.Radio;
import com.dorbeno.radio.radio.database.DBHelperLocal;

import java.util.ArrayList;
import java.util.List;

public class DataHelper {
    /**
     * Shared cache: every getRadioList call replaces it, and the previous and next lookups read it
     * without reloading.
     */
    private static ArrayList<Radio> listRadios;

    /**
     * Reloads the cache with an empty search first, so any earlier search filter is dropped before
     * the saved id is looked up.
     */
    public static Radio getItemById(Context context) {
        int lastItemId = HelperHandler.getLastItemId(context);
        ArrayList<Radio> radios = getRadioList(context, "");
        for (Radio radio : radios) {
            if (radio.getId() == lastItemId) {
                return radio;
            }
        }
        return getFirstItem();
    }

    private static Radio getFirstItem() {
        if (listRadios == null || listRadios.size() == 0) {
            // Placeholder with id 0 and empty text fields, returned when nothing is cached.
            return new Radio(0, "", "", "", "", false);
        }
        return listRadios.get(0);
    }

    public static Radio getPreviousItem(Context context) {
        int lastItemId = HelperHandler.getLastItemId(context);
        List<Radio> list = getCurrentRadioList(context);
        if (list.size() == 0) {
            list = listRadios;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == lastItemId) {
                // Wraps around the other way: with 5 radios, the item before index 0 is index 4.
                if (i == 0) {
                    return list.get(list.size() - 1);
                }
                return list.get(i - 1);
            }
        }
        return getFirstItem();
    }

    public static Radio getNextItem(Context context) {
        int lastItemId = HelperHandler.getLastItemId(context);
        List<Radio> list = getCurrentRadioList(context);
        if (list.size() == 0) {
            list = listRadios;
        }
        // Wraps around: with 5 radios, the item after index 4 is index 0. If the saved id is
        // absent, the first cached radio is returned, or the empty placeholder when there is none.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == lastItemId) {
                if (i == list.size() - 1) {
                    return list.get(0);
                }
                return list.get(i + 1);
            }
        }
        return getFirstItem();
    }

    /**
     * Queries the database only when the cache is null or empty, using the saved category with no
     * search and no favorites filter. Otherwise it returns the cache exactly as the last
     * getRadioList call left it.
     */
    private static ArrayList<Radio> getCurrentRadioList(Context context) {
        if (listRadios == null) {
            listRadios = DBHelperLocal.getInstance(context).getAllRadios(HelperHandler.getLastCategory(context), "", false);
        } else if (listRadios.size() == 0) {
            listRadios = DBHelperLocal.getInstance(context).getAllRadios(HelperHandler.getLastCategory(context), "", false);
        }
        return listRadios;
    }

    public static ArrayList<Radio> getRadioList(Context context, String search) {
        if (HelperHandler.isFavBtn(context)) {
            listRadios = DBHelperLocal.getInstance(context).getAllRadios("All", search, true);
        } else {
            listRadios = DBHelperLocal.getInstance(context).getAllRadios(HelperHandler.getLastCategory(context), search, false);
        }
        return listRadios;
    }
}
