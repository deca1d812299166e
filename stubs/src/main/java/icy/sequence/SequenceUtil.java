// Stand-in for the Icy platform's SequenceUtil: copies of a sequence's planes.
package icy.sequence;

import icy.image.IcyBufferedImage;
import icy.image.IcyBufferedImageUtil;
import icy.type.DataType;

public class SequenceUtil
{
    public static Sequence getCopy(Sequence sequence)
    {
        return extract(sequence, -1);
    }

    /** Double is the only type, so this is a copy. */
    public static Sequence convertToType(Sequence sequence, DataType dataType, boolean rescale)
    {
        return getCopy(sequence);
    }

    public static Sequence extractChannel(Sequence sequence, int channel)
    {
        return extract(sequence, channel);
    }

    /** Copies every plane, or only the given channel of each when channel >= 0. */
    private static Sequence extract(Sequence sequence, int channel)
    {
        final Sequence result = new Sequence(sequence.getName());
        for (int t = 0; t < sequence.getSizeT(); t++)
            for (int z = 0; z < sequence.getSizeZ(); z++)
            {
                final IcyBufferedImage image = channel < 0 ? sequence.getImage(t, z)
                        : sequence.getImage(t, z, channel);
                result.setImage(t, z, IcyBufferedImageUtil.getCopy(image));
            }
        return result;
    }
}
