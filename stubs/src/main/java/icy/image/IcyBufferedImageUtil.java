// Stand-in for the Icy platform's IcyBufferedImageUtil: copy and bilinear rotation of a plane.
package icy.image;

import icy.type.DataType;

public class IcyBufferedImageUtil
{
    public enum FilterType
    {
        BILINEAR
    }

    public static IcyBufferedImage getCopy(IcyBufferedImage image)
    {
        final double[][] data = new double[image.getSizeC()][];
        for (int c = 0; c < data.length; c++)
            data[c] = ((double[]) image.getDataXY(c)).clone();
        return new IcyBufferedImage(image.getWidth(), image.getHeight(), data);
    }

    /**
     * Pixel (x, y) of the result is the source at (xc, yc) + R(angle)((x, y) - (xc, yc)), where
     * R(angle) turns +x towards +y: the direction at angle from the X axis ends up along +X.
     */
    public static IcyBufferedImage rotate(IcyBufferedImage image, double xc, double yc, double angle,
            FilterType filter)
    {
        final int w = image.getWidth();
        final int h = image.getHeight();
        final double cos = Math.cos(angle);
        final double sin = Math.sin(angle);
        final IcyBufferedImage result = new IcyBufferedImage(w, h, image.getSizeC(), DataType.DOUBLE);
        for (int c = 0; c < image.getSizeC(); c++)
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                {
                    final double sx = xc + cos * (x - xc) - sin * (y - yc);
                    final double sy = yc + sin * (x - xc) + cos * (y - yc);
                    final int x0 = (int) Math.floor(sx);
                    final int y0 = (int) Math.floor(sy);
                    final double fx = sx - x0;
                    final double fy = sy - y0;
                    result.setData(x, y, c, (1 - fx) * (1 - fy) * valueAt(image, x0, y0, c)
                            + fx * (1 - fy) * valueAt(image, x0 + 1, y0, c)
                            + (1 - fx) * fy * valueAt(image, x0, y0 + 1, c)
                            + fx * fy * valueAt(image, x0 + 1, y0 + 1, c));
                }
        return result;
    }

    private static double valueAt(IcyBufferedImage image, int x, int y, int c)
    {
        if (x < 0 || y < 0 || x >= image.getWidth() || y >= image.getHeight())
            return 0;
        return image.getData(x, y, c);
    }
}
