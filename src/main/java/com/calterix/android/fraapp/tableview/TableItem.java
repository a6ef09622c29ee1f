/*
 * Holds a kind, a payload object and a map of typed properties for one table row. add returns the
 * item for chaining and replaces any value stored under the same property. Each getter returns a
 * default when the property is absent.
 */
package com.calterix.android.fraapp.tableview;

import java.util.TreeMap;

public class TableItem {

    public final TableItemKind itemKind;
    public final Object obj;
    /**
     * TreeMap orders keys by the enum's declaration order.
     */
    private TreeMap<TableItemProperty, Object> propertiesByID = new TreeMap<TableItemProperty, Object>();
    
    public TableItem(TableItemKind itemKind, Object _obj) {

        this.obj = _obj;
        this.itemKind = itemKind;
    }
    
    public TableItem add(TableItemProperty id, Object obj_) {

        propertiesByID.put(id, obj_);
       
        return this;
    }
    
    public int getInt(TableItemProperty id, int def) {

        if (!propertiesByID.containsKey(id)) {
            return def;
        }

        // A value stored under another type throws ClassCastException, and a stored null throws
        // when unboxed.
        int val = (Integer)propertiesByID.get(id);
        
        return val;
    }
    
    public float getFloat(TableItemProperty id, float def) {

        if (!propertiesByID.containsKey(id)) {
            return def;
        }

        float val = (Float)propertiesByID.get(id);
        
        return val;
    }

    public int getInt(TableItemProperty id) {

        return getInt(id, 0);
    }

    public float getFloat(TableItemProperty id) {

        return getFloat(id, 0);
    }

    public String getString(TableItemProperty id, String def) {
        if (!propertiesByID.containsKey(id)) {
            return def;
        }

        return (String)propertiesByID.get(id);
    }

    public String getString(TableItemProperty dataitemtitle) {
        // Absent properties read as an empty string.
        return getString(dataitemtitle, "");
    }
    
    public Object getObject(TableItemProperty id) {
        if (!propertiesByID.containsKey(id)) {
            return null;
        }

        return propertiesByID.get(id);
    }
    
    /**
     * The default is boxed, so the result is non-null unless null was stored.
     */
    public Boolean getBoolean(TableItemProperty id, boolean def) {
        if (!propertiesByID.containsKey(id)) {
            return def;
        }

        return (Boolean)propertiesByID.get(id);
    }
}
