// Stand-in for the Icy platform's Array1DUtil, on double[] arrays.
package icy.type.collection.array;

public class Array1DUtil
{
    public static void setValue(Object array, int offset, double value)
    {
        ((double[]) array)[offset] = value;
    }
}
