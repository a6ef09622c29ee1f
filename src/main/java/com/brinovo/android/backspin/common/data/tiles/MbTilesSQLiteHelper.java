/*
 * Reads an existing tile database at a given file path. It answers whether a tile exists, lists
 * tile coordinates (optionally filtered by a caller-supplied SQL condition) and fetches a tile's
 * image bytes. Version 1 and the empty onCreate and onUpgrade mean it never builds or migrates a
 * schema. It expects a table named tiles with tile_column, tile_row, zoom_level and tile_data
 * columns. Each query method opens the readable database, walks the cursor, then closes both the
 * cursor and the database before returning.
 */
package com.brinovo.android.backspin.common.data.tiles;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brinovo.android.backspin.common.utils.StringUtil;

import java.util.LinkedList;
import java.util.List;

public class MbTilesSQLiteHelper extends SQLiteOpenHelper {
    public MbTilesSQLiteHelper(Context context, String filePath) {
        // The file path is passed as the database name, with no cursor factory and a fixed version
        // of 1.
        super(context, filePath, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // we do nothing here
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // we do nothing here
    }

    /**
     * The EXISTS query yields exactly one row holding 1 or 0, so the result is true only when a
     * matching tile row is present. For x=3, y=5, z=4 it matches tile_column 3, tile_row 5 and
     * zoom_level 4, with the values used exactly as given.
     */
    public boolean hasTileBytes(int x, int y, int z) {
        String query = "SELECT EXISTS( " +
        "SELECT tile_column, tile_row, zoom_level, tile_data " +
        "FROM tiles " +
        "where " +
        "tile_column = " + x +
        " and " +
        "      tile_row = " + y +
        " and " +
        "      zoom_level = " + z + ");";

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(query, new String[0]);
        int result = 0;

        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            result = cursor.getInt(0);

            cursor.moveToNext();
        }

        cursor.close();
        database.close();

        return result > 0;
    }

    /**
     * extraWhereClause is raw SQL inserted after "where". A null or empty value returns every row
     * of the table.
     */
    public List<MbTile> getTiles(String extraWhereClause) {
        String query = "SELECT tile_column, tile_row, zoom_level FROM tiles";

        if (!StringUtil.isNullOrEmpty(extraWhereClause)) {
            query += " where " + extraWhereClause + ";";
        }

        List<MbTile> tiles = new LinkedList<MbTile>();

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(query, new String[0]);

        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            int tileColumn = cursor.getInt(0);
            int tileRow = cursor.getInt(1);
            int zoomLevel = cursor.getInt(2);

            tiles.add(new MbTile(tileColumn, tileRow, zoomLevel));

            cursor.moveToNext();
        }

        cursor.close();
        database.close();

        return tiles;
    }

    /**
     * Passes null, so no where clause is added and all tiles are listed.
     */
    public List<MbTile> getTiles() {
        return this.getTiles(null);
    }

    /**
     * Returns null when no row matches. If several rows match, the loop keeps overwriting
     * byteArray, so the last row's blob is returned.
     */
    public byte[] getTileBytes(int column, int row, int zoomLevel) {
        String sql = "SELECT tile_column, tile_row, zoom_level, tile_data " +
                "FROM tiles " +
                "where tile_column = " + column +
                " and       tile_row = " + row +
                " and       zoom_level = " + zoomLevel + ";";

        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, new String[0]);
        byte[] byteArray = null;

        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            // The blob column is found by name, so it does not depend on its position in the
            // select list.
            byteArray = cursor.getBlob(cursor.getColumnIndex("tile_data"));

            cursor.moveToNext();
        }

        cursor.close();
        database.close();

        return byteArray;
    }
}
