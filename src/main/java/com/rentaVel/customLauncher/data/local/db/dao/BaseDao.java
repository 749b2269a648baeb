package com.rentaVel.customLauncher.data.local.db.dao;

import java.util.List;

/**
 * Generic dao for inserting elements, which have to be converted before inserting.
 *
 * This class ensures, that inserting elements will only be possible, if they
 * are converted before inserting them into the DB.
 */
abstract class BaseDao<T> {

    /**
     * Inserts an element into DB.
     *
     * Please note, that room's insert return value is not indicating
     * whether the insert failed (returns -1) or was successful.
     * In case of -1 this means that there already is an entry for that element
     * in the DB. In case of success, this returns the index of this element.
     */
    protected abstract long _insert(T element);

    /**
     * Returns one id per element, in list order, so position i belongs to elements.get(i); an
     * element that was not inserted gets -1 at its position.
     */
    protected abstract List<Long> _insert(List<T> elements);

}
