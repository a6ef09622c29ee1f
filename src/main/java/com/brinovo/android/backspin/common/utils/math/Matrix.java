package com.brinovo.android.backspin.common.utils.math;

/**
 * A matrix of doubles with a fixed number of rows and columns.
 */
public class Matrix {

    private final double[][] values;

    public Matrix(int rows, int columns) {
        values = new double[rows][columns];
    }

    public int getRows() {
        return values.length;
    }

    public int getColumns() {
        return values.length == 0 ? 0 : values[0].length;
    }

    public double getValueAt(int row, int column) {
        return values[row][column];
    }

    public void setValueAt(int row, int column, double value) {
        values[row][column] = value;
    }
}
