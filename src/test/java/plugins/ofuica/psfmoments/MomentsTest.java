/*
 * Checks MathUtils.moment on a two-pixel plane, and the angle Moments.alpha0 gives for each sign
 * of u11 and of u20 − u02.
 */
package plugins.ofuica.psfmoments;

import static org.junit.Assert.assertEquals;

import icy.image.IcyBufferedImage;

import org.junit.Test;

public class MomentsTest
{
    @Test
    public void momentOfTheCommentsExample()
    {
        final IcyBufferedImage image = new IcyBufferedImage(2, 1, new double[][] { { 1, 3 } });
        assertEquals(3, MathUtils.moment(image, 1, 0), 0);
        assertEquals(4, MathUtils.moment(image, 0, 0), 0);
        assertEquals(0, MathUtils.moment(image, 0, 1), 0);
    }

    /** v0m holds u11, u20 and u02 at 2, 3 and 4. */
    private static double alpha0(double u11, double u20, double u02) throws Exception
    {
        return new Moments(8, 8).alpha0(new double[] { 0, 0, u11, u20, u02, 1 });
    }

    @Test
    public void alpha0QuadrantRules() throws Exception
    {
        // The expected angles are half of atan(2·u11/(u20 − u02)) in degrees, moved by +90 when
        // u02 > u20 and u11 > 0, and by −90 for any other u11 when u02 > u20. For example, (0.5,
        // 1, 2) gives −22.5 + 90 = 67.5.
        assertEquals(0, alpha0(0, 1, 1), 0);
        assertEquals(45, alpha0(0.5, 1, 1), 0);
        assertEquals(-45, alpha0(-0.5, 1, 1), 0);
        assertEquals(-90, alpha0(0, 1, 2), 0);
        assertEquals(0, alpha0(0, 2, 1), 0);
        assertEquals(22.5, alpha0(0.5, 2, 1), 1e-9);
        assertEquals(67.5, alpha0(0.5, 1, 2), 1e-9);
        assertEquals(-67.5, alpha0(-0.5, 1, 2), 1e-9);
    }
}
