/*
 * Keys are kept in an ordered list, values in a parallel list, and a HashMap gives lookup by key.
 * Index i of list and index i of values must always describe the same entry, and every add and
 * remove path updates both lists together. With a comparator, each add places the new entry so
 * that values stay in ascending order. Without one, entries keep insertion order and positional
 * inserts are allowed. A separate filtered key list is null until first used and holds a subset of
 * keys in the same relative order as list.
 */
package com.ralnoria.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class SortedListHashMap<X, Y> implements Iterable<X> {

    /**
     * When this is null, add keeps insertion order and add(int, ...) is allowed. Otherwise each
     * add keeps values in ascending order by this comparator.
     */
    private Comparator<Y> mComparator;

    private ArrayList<X> list;
    /**
     * Stays null until a filtered add. Holds a subset of list's keys in list's order.
     */
    private ArrayList<X> filteredList;
    private HashMap<X, Y> map;
    /**
     * Parallel to list: values.get(i) is the value for list.get(i).
     */
    private ArrayList<Y> values;

    public SortedListHashMap(Comparator<Y> comparator) {
        list = new ArrayList<X>();
        map = new HashMap<X, Y>();
        values = new ArrayList<Y>();
        mComparator = comparator;
    }

    /**
     * An existing key is moved to the end before sorting, and its old value is dropped from values,
     * which stays in step with list.
     */
    public void add(X key, Y val) {
        if (this.list.contains(key)) {
            this.values.remove(this.list.indexOf(key));
            this.list.remove(key);
        }
        this.list.add(key);
        this.values.add(val);
        this.map.put(key, val);
        if (mComparator != null) {
            // Starting from the end, the new entry is swapped left while it compares smaller than
            // its left neighbour. For example, values [1,3,5] plus 2 swaps past 5 and 3, then
            // stops at 1, giving [1,2,3,5]. Equal values stop the walk, so ties keep their arrival
            // order.
            for (int i = list.size() - 1; i > 0; i--) {
                if (mComparator.compare(val, map.get(list.get(i - 1))) < 0) {
                    Collections.swap(list, i, i - 1);
                    Collections.swap(values, i, i - 1);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Returns false and changes nothing when a comparator is set, since an arbitrary index could
     * break the sort order. The index applies to the list after any earlier copy of the key has
     * been removed.
     */
    public boolean add(int index, X key, Y val) {
        if (mComparator != null) {
            return false;
        }
        if (this.list.contains(key)) {
            this.values.remove(this.list.indexOf(key));
            this.list.remove(key);
        }
        this.list.add(index, key);
        this.values.add(index, val);
        this.map.put(key, val);
        return true;
    }

    public void addAll(SortedListHashMap<X, Y> sMap) {
        if (sMap != null) {
            // Appends the other map's entries after this map's own without re-sorting. It also
            // takes over the other map's comparator, and its filtered list when that list exists.
            this.list.addAll(sMap.list);
            this.values.addAll(sMap.values);
            this.map.putAll(sMap.map);
            this.mComparator = sMap.mComparator;
            if (sMap.filteredList != null) {
                this.filteredList = new ArrayList<X>();
                this.filteredList.addAll(sMap.filteredList);
            }
        }
    }

    public int size() {
        return this.list.size();
    }

    public int sizeFiltered() {
        return filteredList == null ? 0 : filteredList.size();
    }

    public Y get(int index) {
        return this.map.get(this.list.get(index));
    }

    public Y getByKey(X key) {
        return this.map.get(key);
    }

    public X getKeyAt(int index) {
        return this.list.get(index);
    }

    /**
     * Delegates to removeKey so that values, map and the filtered list are updated as well.
     */
    public Y remove(int index) {
        X key = this.list.get(index);
        return removeKey(key);
    }

    /**
     * @return Removed value or null if key does not exist
     */
    public Y removeKey(X key) {
        int index = list.indexOf(key);
        Y obj = null;
        if (index != -1) {
            // values is kept in step with list, so the key's list position is its value's position.
            this.values.remove(index);
            this.list.remove(key);
            if (filteredList != null && filteredList.contains(key)) {
                filteredList.remove(key);
            }
            obj = this.map.remove(key);
        }
        return obj;
    }

    public boolean containsKey(X key) {
        return this.list.contains(key);
    }

    /**
     * Returns the live list, not a copy. Changes made through it bypass values and map.
     */
    public ArrayList<X> getKeys() {
        return this.list;
    }

    public Collection<Y> getValues() {
        return this.values;
    }

    /**
     * Uses the first position holding an equal value. A value that is not present gives index -1,
     * and get then throws.
     */
    public X getKey(Y val) {
        return this.list.get(this.values.indexOf(val));
    }

    public void clear() {
        this.list.clear();
        this.values.clear();
        this.map.clear();
        if (filteredList != null) {
            this.filteredList.clear();
        }
    }

    @Override
    public Iterator<X> iterator() {
        // The list is wrapped as unmodifiable so that the iterator's remove cannot put list out of
        // step with values and map.
        return Collections.unmodifiableList(list).iterator();
    }

    public void addToFiltered(int index) {
        // Indexes outside the list are ignored.
        if (index < list.size() && index >= 0) {
            if (filteredList == null) {
                filteredList = new ArrayList<X>();
            }
            X key = list.get(index);
            addtoFilteredByKey(key);
        }
    }

    public void addtoFilteredByKey(X key) {
        if (list.contains(key)) {
            if (filteredList == null) {
                filteredList = new ArrayList<X>();
            }
            int index = list.indexOf(key);
            if (filteredList.contains(key)) {
                filteredList.remove(key);
            }
            int i;
            // Scans filteredList from the end for the last key whose list position is not after
            // the new key's, then inserts right after it. For example, with list [a,b,c,d] and
            // filtered [a,d], adding c (index 2) passes d at 3, stops at a with i=0, and inserts
            // at 1, giving [a,c,d].
            for (i = filteredList.size() - 1; i >= 0; i--) {
                if (index < list.indexOf(filteredList.get(i))) {
                    continue;
                } else {
                    break;
                }
            }
            filteredList.add(i + 1, key);
        }
    }

    public void addAllToFiltered() {
        // Replaces any previous filtered list with every key, in list order.
        filteredList = new ArrayList<X>();
        for (X key : list) {
            filteredList.add(key);
        }
    }

    /**
     * position indexes filteredList. The method returns null when no filter exists.
     */
    public Y getFiltered(int position) {
        return filteredList == null ? null : map.get(filteredList.get(position));
    }

    /**
     * After this call there is no filter: sizeFiltered returns 0 and getFiltered returns null.
     */
    public void resetFiltered() {
        filteredList = null;
    }
}
