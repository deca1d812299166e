// Stand-in for the Icy platform's IcyBufferedImage: a plane whose channels are each one double[]
// of width * height values, indexed x + y * width.
package icy.image;

import icy.type.DataType;

public class IcyBufferedImage
{
    private final int        width;
    private final int        height;
    private final double[][] data;

    public IcyBufferedImage(int width, int height, int numComponents, DataType dataType)
    {
        this(width, height, new double[numComponents][width * height]);
    }

    /** A plane over the given channel arrays, shared, not copied. */
    public IcyBufferedImage(int width, int height, double[][] data)
    {
        this.width = width;
        this.height = height;
        this.data = data;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public int getSizeC()
    {
        return data.length;
    }

    public int getOffset(int x, int y)
    {
        return x + y * width;
    }

    public double getData(int x, int y, int c)
    {
        return data[c][getOffset(x, y)];
    }

    public void setData(int x, int y, int c, double value)
    {
        data[c][getOffset(x, y)] = value;
    }

    public void setDataAsDouble(int x, int y, int c, double value)
    {
        setData(x, y, c, value);
    }

    /** The channel's own array: writing into it changes the image. */
    public Object getDataXY(int c)
    {
        return data[c];
    }

    public void setDataXY(int c, Object values)
    {
        System.arraycopy(values, 0, data[c], 0, data[c].length);
    }

    public void beginUpdate()
    {
    }

    public void endUpdate()
    {
    }
}
