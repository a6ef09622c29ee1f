/*
 * Computes transposes, products and inverses of Matrix objects, each into a new Matrix, leaving
 * the inputs unchanged. inverse works on its own augmented double array instead of on a Matrix.
 */
package com.brinovo.android.backspin.common.utils.math;

/**
 * Transpose, product and inverse of {@link Matrix} objects.
 */
public class MatrixMathematics {

    public static Matrix transpose(Matrix matrix) {
        Matrix result = new Matrix(matrix.getColumns(), matrix.getRows());
        for (int i = 0; i < matrix.getRows(); i++) {
            for (int j = 0; j < matrix.getColumns(); j++) {
                result.setValueAt(j, i, matrix.getValueAt(i, j));
            }
        }
        return result;
    }

    /**
     * Sizes are not checked: a's column count must not exceed b's row count, or getValueAt throws.
     * Any extra rows of b are ignored.
     */
    public static Matrix multiply(Matrix a, Matrix b) {
        Matrix result = new Matrix(a.getRows(), b.getColumns());
        for (int i = 0; i < a.getRows(); i++) {
            for (int j = 0; j < b.getColumns(); j++) {
                double sum = 0;
                for (int k = 0; k < a.getColumns(); k++) {
                    sum += a.getValueAt(i, k) * b.getValueAt(k, j);
                }
                result.setValueAt(i, j, sum);
            }
        }
        return result;
    }

    /**
     * Inverts by Gauss-Jordan elimination with partial pivoting. A singular matrix gives
     * non-finite values.
     */
    public static Matrix inverse(Matrix matrix) throws NoSquareException {
        int n = matrix.getRows();
        if (n != matrix.getColumns()) {
            throw new NoSquareException("matrix is " + n + " x " + matrix.getColumns());
        }
        // Each row holds the matrix in columns 0..n-1 and the identity in n..2n-1. Elimination
        // turns the left half into the identity and the right half into the inverse.
        double[][] a = new double[n][2 * n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                a[i][j] = matrix.getValueAt(i, j);
            }
            a[i][n + i] = 1;
        }
        for (int col = 0; col < n; col++) {
            // Picks the row at or below col with the largest absolute value in this column to
            // limit round-off; rows above are already reduced.
            int pivot = col;
            for (int row = col + 1; row < n; row++) {
                if (Math.abs(a[row][col]) > Math.abs(a[pivot][col])) {
                    pivot = row;
                }
            }
            double[] swap = a[col];
            a[col] = a[pivot];
            a[pivot] = swap;
            // Scaling the pivot row makes a[col][col] equal 1. For example, the row 2 4 | 1 0
            // becomes 1 2 | 0.5 0.
            double divisor = a[col][col];
            for (int j = 0; j < 2 * n; j++) {
                a[col][j] /= divisor;
            }
            // Clears this column in every other row, above and below, so no back-substitution pass
            // is needed.
            for (int row = 0; row < n; row++) {
                if (row != col) {
                    double factor = a[row][col];
                    for (int j = 0; j < 2 * n; j++) {
                        a[row][j] -= factor * a[col][j];
                    }
                }
            }
        }
        Matrix result = new Matrix(n, n);
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                result.setValueAt(i, j, a[i][n + j]);
            }
        }
        return result;
    }
}
