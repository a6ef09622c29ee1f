package com.brinovo.android.backspin.common.utils.collection;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Helpers for lists and collections.
 */
public class CollectionUtil {

    /**
     * Returns null for a null or empty list.
     */
    public static <T> T first(List<T> list) {
        return isNullOrEmpty(list) ? null : list.get(0);
    }

    /**
     * Returns null for a null or empty list.
     */
    public static <T> T last(List<T> list) {
        return isNullOrEmpty(list) ? null : list.get(list.size() - 1);
    }

    public static boolean isNullOrEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(Class<T> clazz, List<T> list) {
        return list.toArray((T[]) Array.newInstance(clazz, list.size()));
    }

    public static <T> int[] toIntArray(List<T> list, IntSelector<T> selector) {
        int[] result = new int[list.size()];
        int i = 0;
        for (T element : list) {
            result[i++] = selector.select(element);
        }
        return result;
    }

    /**
     * Compares the stored elements with the incoming ones: every incoming element is added, which
     * updates the stored ones it matches, and every stored element no incoming one matches is
     * removed.
     */
    public static <T> CompareResult<T> compare(List<T> source, List<T> target, Comparer<T, T> comparer) {
        List<T> removed = new LinkedList<>();
        for (T sourceElement : source) {
            boolean found = false;
            for (T targetElement : target) {
                if (comparer.match(sourceElement, targetElement)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                removed.add(sourceElement);
            }
        }
        return new CompareResult<>(new LinkedList<>(target), removed);
    }

    public static double average(int... values) {
        double sum = 0;
        for (int value : values) {
            sum += value;
        }
        return sum / values.length;
    }

    /**
     * Adds at most the first count elements of source to destination and returns destination.
     */
    public static <T> List<T> take(int count, List<T> source, List<T> destination) {
        for (int i = 0; i < count && i < source.size(); i++) {
            destination.add(source.get(i));
        }
        return destination;
    }

    /**
     * Adds the elements of source the finder matches to destination and returns destination.
     */
    public static <T> List<T> where(List<T> source, List<T> destination, Finder finder) {
        for (T element : source) {
            if (finder.match(element)) {
                destination.add(element);
            }
        }
        return destination;
    }

    /**
     * Returns the first element the predicate matches, or null.
     */
    public static <T> T find(Collection<T> collection, Predicate<T> predicate) {
        for (T element : collection) {
            if (predicate.f(element)) {
                return element;
            }
        }
        return null;
    }
}
