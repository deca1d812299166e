// Stand-in for the Icy platform's MetaDataUtil: the physical pixel size of a series, in µm.
package icy.sequence;

import ome.units.UNITS;
import ome.units.quantity.Length;
import ome.xml.meta.OMEXMLMetadata;

public class MetaDataUtil
{
    public static double getPixelSizeX(OMEXMLMetadata meta, int series, double defaultValue)
    {
        try
        {
            return inMicrons(meta.getPixelsPhysicalSizeX(series), defaultValue);
        }
        catch (IndexOutOfBoundsException e)
        {
            return defaultValue;
        }
    }

    public static double getPixelSizeY(OMEXMLMetadata meta, int series, double defaultValue)
    {
        try
        {
            return inMicrons(meta.getPixelsPhysicalSizeY(series), defaultValue);
        }
        catch (IndexOutOfBoundsException e)
        {
            return defaultValue;
        }
    }

    private static double inMicrons(Length size, double defaultValue)
    {
        return size == null ? defaultValue : size.value(UNITS.MICROMETER).doubleValue();
    }
}
