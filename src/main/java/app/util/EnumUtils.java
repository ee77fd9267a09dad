/*
 * Provides lookups over an enum type's constants with a fallback value when nothing matches.
 */
package app.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public class EnumUtils {

    /**
     * Picks a constant by its declaration position; any index below 0 or at or past the constant
     * count, such as -1 or 3 for a three-constant enum, yields defValue.
     */
    public static <T extends Enum> T enumAt(Class<T> enumClazz, int index, T defValue) {
        T[] constants = enumClazz.getEnumConstants();
        if (index >= 0 && index < constants.length)
            return constants[index];
        return defValue;
    }

    public static <T extends Enum> T findEnum(Class<T> enumClazz, Predicate<T> predicate, T defaultValue) {
        // toEnumSet returns a HashSet, whose iteration order is not declaration order, so when
        // several constants match the predicate the one returned is not the first declared; no
        // match returns defaultValue.
        List<T> selectedSet = new ArrayList<>(CollectionUtils.select(toEnumSet(enumClazz), predicate));
        return !selectedSet.isEmpty() ? selectedSet.get(0) : defaultValue;
    }

    public static <T extends Enum> Set<T> toEnumSet(Class<T> clazz) {
        return new HashSet<>(Arrays.asList(clazz.getEnumConstants()));
    }
}
