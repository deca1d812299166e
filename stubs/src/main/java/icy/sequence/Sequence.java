// Stand-in for the Icy platform's Sequence: planes by time and Z, and the OME metadata where the
// physical pixel size is recorded.
package icy.sequence;

import icy.image.IcyBufferedImage;

import java.util.ArrayList;
import java.util.List;

import ome.xml.meta.OMEXMLMetadata;
import ome.xml.meta.OMEXMLMetadataImpl;

public class Sequence
{
    private final String                       name;
    private final List<List<IcyBufferedImage>> images   = new ArrayList<>();
    private final OMEXMLMetadata               metadata = new OMEXMLMetadataImpl();

    public Sequence(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    public void setImage(int t, int z, IcyBufferedImage image)
    {
        while (images.size() <= t)
            images.add(new ArrayList<>());
        final List<IcyBufferedImage> stack = images.get(t);
        while (stack.size() <= z)
            stack.add(null);
        stack.set(z, image);
    }

    public IcyBufferedImage getImage(int t, int z)
    {
        if (t < 0 || t >= images.size() || z < 0 || z >= images.get(t).size())
            return null;
        return images.get(t).get(z);
    }

    /** A one-channel image sharing channel c's values with the plane. */
    public IcyBufferedImage getImage(int t, int z, int c)
    {
        final IcyBufferedImage image = getImage(t, z);
        return new IcyBufferedImage(image.getWidth(), image.getHeight(),
                new double[][] { (double[]) image.getDataXY(c) });
    }

    public int getSizeT()
    {
        return images.size();
    }

    public int getSizeZ()
    {
        return images.isEmpty() ? 0 : images.get(0).size();
    }

    public int getSizeX()
    {
        return getSizeZ() == 0 ? 0 : getImage(0, 0).getWidth();
    }

    public int getSizeY()
    {
        return getSizeZ() == 0 ? 0 : getImage(0, 0).getHeight();
    }

    public int getSizeC()
    {
        return getSizeZ() == 0 ? 0 : getImage(0, 0).getSizeC();
    }

    public double getData(int t, int z, int c, int y, int x)
    {
        return getImage(t, z).getData(x, y, c);
    }

    /**
     * Fixed at true in this stub. Icy derives it from the data type, which for doubles is also
     * signed.
     */
    public boolean isSignedDataType()
    {
        return true;
    }

    /**
     * Empty in this stub. In Icy, beginUpdate and endUpdate bracket changes, so listeners get one
     * change event at the end.
     */
    public void beginUpdate()
    {
    }

    public void endUpdate()
    {
    }

    public OMEXMLMetadata getOMEXMLMetadata()
    {
        return metadata;
    }
}
