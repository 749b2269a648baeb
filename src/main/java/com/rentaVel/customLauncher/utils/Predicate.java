package com.rentaVel.customLauncher.utils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Small collection helpers. predicateParams hands a value from an outer lambda to an inner one
 * that runs right after it.
 */
public class Predicate {

    public static Object predicateParams;

    /**
     * Returns a new list of the elements that the predicate accepts, in their order.
     */
    public static <T> Collection<T> filter(Collection<T> target, java.util.function.Predicate<T> predicate) {
        Collection<T> result = new ArrayList<>();
        for (T element : target) {
            if (predicate.test(element)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Returns the first element that the predicate accepts, or null when none does.
     */
    public static <T> T select(Collection<T> target, java.util.function.Predicate<T> predicate) {
        for (T element : target) {
            if (predicate.test(element)) {
                return element;
            }
        }
        return null;
    }
}
