/*
 * Plain JUnit check, with no Robolectric runner, that Utils.getAllDimesion returns exactly six
 * width-by-height presets in this order.
 */
package com.belsato.cat.on.screen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

public class UtilsTest {

    @Test
    public void givesTheSixSizePresetsAsWidthByHeightInIncreasingSize() {
        List<CustomSnakeDimension> presets = Utils.getAllDimesion();
        // Compared index by index, so reordering the list or adding a preset fails.
        int[][] expected = {{1067, 500}, {1067, 600}, {1422, 700}, {1422, 800}, {1778, 1000}, {1920, 1080}};
        assertEquals(expected.length, presets.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], presets.get(i).getSnakeWidth());
            assertEquals(expected[i][1], presets.get(i).getSnakeHeight());
        }
    }
}
