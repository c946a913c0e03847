/*
 * Checks that AttributeUtil.set writes a launch attribute only when it changes what is stored, and
 * returns true just in that case. The configuration writes straight into a plain map, so each test
 * asserts on the map itself. The cases cover equal values, defaults, stored values of another
 * type, and collections.
 */
package com.ti.ccstudio.debug.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.stub.MapLaunchConfiguration;
import org.junit.jupiter.api.Test;

class AttributeUtilTest {
    private final Map<String, Object> attributes = new HashMap<>();
    private final ILaunchConfigurationWorkingCopy config = MapLaunchConfiguration.create(attributes);

    @Test
    void onlyAChangedValueIsWritten() {
        attributes.put("flag", true);

        assertFalse(AttributeUtil.set(config, "flag", true));
        // An absent int attribute counts as 0 here, so setting 0 is no change and nothing is
        // stored.
        assertFalse(AttributeUtil.set(config, "count", 0));
        assertTrue(AttributeUtil.set(config, "count", 3));
        assertEquals(3, attributes.get("count"));
        // Null for an absent string is likewise no change.
        assertFalse(AttributeUtil.set(config, "name", (String) null));
        assertTrue(AttributeUtil.set(config, "name", "a"));
        assertFalse(AttributeUtil.set(config, "name", "a"));
    }

    @Test
    void defaultsAreNotStoredAndReplacingByTheDefaultClears() {
        assertFalse(AttributeUtil.set(config, "flag", false, false));
        assertFalse(AttributeUtil.set(config, "count", 7, 7));
        assertFalse(AttributeUtil.set(config, "mode", "auto", "auto"));
        assertTrue(attributes.isEmpty());

        assertTrue(AttributeUtil.set(config, "count", 8, 7));
        assertFalse(AttributeUtil.set(config, "count", 8, 7));
        assertTrue(AttributeUtil.set(config, "mode", "manual", "auto"));
        // Setting the default over a stored value removes the key, which counts as a change.
        assertTrue(AttributeUtil.set(config, "mode", "auto", "auto"));
        assertEquals(Map.of("count", 8), attributes);
    }

    @Test
    void aStoredValueOfAnotherTypeIsOverwritten() {
        attributes.put("flag", "yes");
        attributes.put("mode", 1);

        assertTrue(AttributeUtil.set(config, "flag", true));
        // The stored Integer differs from the String default, so mode is removed and true is
        // returned.
        assertTrue(AttributeUtil.set(config, "mode", "auto", "auto"));
        assertEquals(Map.of("flag", true), attributes);
    }

    @Test
    void listMapAndSetForms() {
        assertTrue(AttributeUtil.set(config, "list", List.of("a", "b")));
        // Lists compare by order, so [b, a] replaces [a, b].
        assertTrue(AttributeUtil.set(config, "list", List.of("b", "a")));
        // An empty list equal to its default removes the stored list.
        assertTrue(AttributeUtil.set(config, "list", List.of(), List.of()));
        assertTrue(AttributeUtil.set(config, "map", Map.of("k", "v")));
        assertFalse(AttributeUtil.set(config, "map", Map.of("k", "v"), Map.of()));
        assertTrue(AttributeUtil.set(config, "set", Set.of("a", "b")));
        // Sets compare without order, so the same members are no change.
        assertFalse(AttributeUtil.set(config, "set", Set.of("b", "a")));
        assertEquals(Map.of("map", Map.of("k", "v"), "set", Set.of("a", "b")), attributes);
    }
}
