/*
 * Builds a fixed list of six CustomSnakeDimension entries, ordered from smallest to largest. A new
 * list is made on each call, so a caller can change the returned list without affecting later
 * calls.
 */
package com.belsato.cat.on.screen;

import java.util.ArrayList;
import java.util.List;

public class Utils {
    public static List<CustomSnakeDimension> getAllDimesion() {
        List<CustomSnakeDimension> customSnakeDimensionList = new ArrayList<>();
        customSnakeDimensionList.add(new CustomSnakeDimension(1067, 500));
        customSnakeDimensionList.add(new CustomSnakeDimension(1067, 600));
        customSnakeDimensionList.add(new CustomSnakeDimension(1422, 700));
        customSnakeDimensionList.add(new CustomSnakeDimension(1422, 800));
        customSnakeDimensionList.add(new CustomSnakeDimension(1778, 1000));
        customSnakeDimensionList.add(new CustomSnakeDimension(1920, 1080));
        return customSnakeDimensionList;
    }
}
