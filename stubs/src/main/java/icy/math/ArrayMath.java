// Stand-in for the Icy platform's ArrayMath, on double[] arrays.
package icy.math;

public class ArrayMath
{
    /**
     * This stub ignores signed and accepts only double[]. Icy's ArrayMath.sum reads any primitive
     * array type.
     */
    public static double sum(Object array, boolean signed)
    {
        double s = 0;
        for (double v : (double[]) array)
            s += v;
        return s;
    }

    public static double[] multiply(Object array, double factor)
    {
        final double[] values = ((double[]) array).clone();
        for (int i = 0; i < values.length; i++)
            values[i] *= factor;
        return values;
    }
}
