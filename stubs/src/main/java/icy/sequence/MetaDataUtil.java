// Stand-in for the Icy platform's MetaDataUtil: the physical pixel size of a series, in µm.
package icy.sequence;

import java.util.function.Supplier;

import ome.units.UNITS;
import ome.units.quantity.Length;
import ome.xml.meta.OMEXMLMetadata;

public class MetaDataUtil
{
    public static double getPixelSizeX(OMEXMLMetadata meta, int series, double defaultValue)
    {
        return inMicrons(() -> meta.getPixelsPhysicalSizeX(series), defaultValue);
    }

    public static double getPixelSizeY(OMEXMLMetadata meta, int series, double defaultValue)
    {
        return inMicrons(() -> meta.getPixelsPhysicalSizeY(series), defaultValue);
    }

    /** An empty metadata has no series 0 and throws IndexOutOfBoundsException: none recorded. */
    private static double inMicrons(Supplier<Length> size, double defaultValue)
    {
        try
        {
            final Length length = size.get();
            return length == null ? defaultValue : length.value(UNITS.MICROMETER).doubleValue();
        }
        catch (IndexOutOfBoundsException e)
        {
            return defaultValue;
        }
    }
}
