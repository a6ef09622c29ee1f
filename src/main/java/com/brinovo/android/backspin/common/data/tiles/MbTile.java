/*
 * Holds the column, row and zoom level of one map tile, and offers static helpers that decode tile
 * image bytes into a bitmap and mirror a row index from top to bottom.
 */
package com.brinovo.android.backspin.common.data.tiles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class MbTile {
    private int column;
    private int row;
    private int zoomLevel;

    public int getTileColumn() {
        return column;
    }

    public int getTileRow() {
        return row;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public MbTile(int column, int row, int zoomLevel) {
        this.column = column;
        this.row = row;
        this.zoomLevel = zoomLevel;
    }

    public static Bitmap getBitmapFromBytes(byte[] imageArray) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 asks the decoder for full 32-bit colour with alpha. The decode returns null if
        // the bytes are not a readable image.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length, options);
    }

    /**
     * There are 2^zoom rows at a zoom level, so the index is mirrored inside that range. At zoom 3
     * there are 8 rows, so row 0 becomes 7 and row 7 becomes 0. Applying it twice gives back the
     * original row.
     */
    public static int convertRow(int yTile, int zoomLevel) {
        return (int) Math.pow(2, zoomLevel) - 1 - yTile;
    }
}
