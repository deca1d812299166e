/*
 * Drives PSFMoments as a protocol does. declare() binds its input and output variables, and each
 * test sets inputs by name, calls run() and reads the "moments" sheet of the Workbook output or
 * the output sequences. spots() builds elliptical Gaussians whose axis angle, σ ratio, centre and
 * total are known, so the measured columns can be checked against them. Several tests rerun the
 * same plug-in after changing one input, so every setting made earlier in that test stays in
 * effect.
 */
package plugins.ofuica.psfmoments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import icy.image.IcyBufferedImage;
import icy.sequence.Sequence;
import icy.type.DataType;

import ome.units.UNITS;
import ome.units.quantity.Length;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.Before;
import org.junit.Test;

import plugins.adufour.blocks.util.VarList;
import plugins.adufour.vars.util.VarException;

/** Runs PSFMoments as a protocol runs the block. */
public class PSFMomentsTest
{
    /**
     * JUnit builds a new instance for each test, so each test starts with its own plug-in and
     * variables, bound by declare() before it runs.
     */
    private final PSFMoments plugin  = new PSFMoments();
    private final VarList    inputs  = new VarList();
    private final VarList    outputs = new VarList();

    /**
     * Elliptical Gaussian spots on 48 x 48 planes, σ 4 and 2 pixels, main axis at 30°: plane z
     * peaks at heights[z], channel c is centred on (centres[2c], centres[2c + 1]).
     */
    static Sequence spots(double[] heights, double... centres)
    {
        final Sequence sequence = new Sequence("spots");
        final double cos = Math.cos(Math.toRadians(30));
        final double sin = Math.sin(Math.toRadians(30));
        for (int z = 0; z < heights.length; z++)
        {
            // One plane per entry of heights, with one channel per (x, y) pair in centres.
            final IcyBufferedImage image = new IcyBufferedImage(48, 48, centres.length / 2, DataType.DOUBLE);
            for (int c = 0; c < centres.length / 2; c++)
                for (int y = 0; y < 48; y++)
                    for (int x = 0; x < 48; x++)
                    {
                        // u runs along the 30° axis and v across it. The exponent −u²/32 − v²/8 is
                        // −u²/(2·4²) − v²/(2·2²), which gives σ 4 along the axis and σ 2 across
                        // it.
                        final double u = (x - centres[2 * c]) * cos + (y - centres[2 * c + 1]) * sin;
                        final double v = -(x - centres[2 * c]) * sin + (y - centres[2 * c + 1]) * cos;
                        image.setData(x, y, c, heights[z] * Math.exp(-u * u / 32 - v * v / 8));
                    }
            // Everything goes into time point 0, so the planes form a single Z stack.
            sequence.setImage(0, z, image);
        }
        return sequence;
    }

    @Before
    public void declare()
    {
        plugin.declareInput(inputs);
        plugin.declareOutput(outputs);
    }

    private void set(String name, Object value)
    {
        inputs.get(name).setValue(value);
    }

    private <T> T output(String name)
    {
        return outputs.<T> get(name).getValue();
    }

    /** Column col of plane k's row in the "moments" sheet. */
    private double cell(int k, int col)
    {
        // The row is k + 1 because row 0 of the sheet holds the column names.
        return this.<Workbook> output("Workbook").getSheet("moments").getRow(k + 1).getCell(col)
                .getNumericCellValue();
    }

    @Test
    public void momentsOfAStack()
    {
        final Sequence input = spots(new double[] { 100, 300, 200 }, 24, 24);
        // Plane 1's values are cloned, because getDataXY hands back the image's own array, which
        // would follow any change made by the run.
        final double[] before = ((double[]) input.getImage(0, 1).getDataXY(0)).clone();
        set("sequence", input);
        set("clipping", false);
        plugin.run();

        final Sheet sheet = this.<Workbook> output("Workbook").getSheet("moments");
        final Row header = sheet.getRow(0);
        // 28 named columns, and a last row index of 3: one header row plus one row per plane.
        assertEquals(28, header.getLastCellNum());
        assertEquals("plan", header.getCell(0).getStringCellValue());
        assertEquals("n30", header.getCell(27).getStringCellValue());
        assertEquals(3, sheet.getLastRowNum());

        final IcyBufferedImage moments = this.<Sequence> output("moments as sequence").getImage(0, 0);
        // The moments sequence holds one plane with a row per Z plane. Its first value in each row
        // must equal sheet column 1.
        assertEquals(12, moments.getWidth());
        assertEquals(3, moments.getHeight());
        for (int k = 0; k < 3; k++)
        {
            assertEquals(k, cell(k, 0), 0);
            // The measured angle should match the spots' 30° axis, and the ratio of columns 1 and
            // 2 should match σ 4 over σ 2. Column 13 is the x centre, 24.
            assertEquals(30, cell(k, 4), 0.5);
            assertEquals(2, cell(k, 1) / cell(k, 2), 0.05);
            assertEquals(24, cell(k, 13), 0.01);
            assertEquals(cell(k, 1), moments.getData(0, k, 0), 0);
        }
        // The run must leave the input's pixels unchanged.
        assertArrayEquals(before, (double[]) input.getImage(0, 1).getDataXY(0), 0);
    }

    @Test
    public void clippingZeroesWhatIsBelowTheMeanOfTheNonZeroVoxels()
    {
        final Sequence sequence = new Sequence("clip");
        sequence.setImage(0, 0, new IcyBufferedImage(2, 2, new double[][] { { 0, 2, 4, 6 } }));
        sequence.setImage(0, 1, new IcyBufferedImage(2, 2, new double[][] { { 4, 0, 0, 4 } }));
        // The non-zero voxels of both planes are 2, 4, 6, 4 and 4, with mean 20 / 5 = 4. Only the
        // 2 lies below it and becomes 0, while the voxels equal to 4 stay.
        PSFMoments.autoThreshold(sequence);
        assertArrayEquals(new double[] { 0, 0, 4, 6 }, (double[]) sequence.getImage(0, 0).getDataXY(0), 0);
        assertArrayEquals(new double[] { 4, 0, 0, 4 }, (double[]) sequence.getImage(0, 1).getDataXY(0), 0);
    }

    @Test
    public void normalizeScalesByTheStacksTotal()
    {
        final double[] heights = { 100, 300, 200 };
        set("sequence", spots(heights, 24, 24));
        set("clipping", false);
        plugin.run();
        // With normalize at its declared setting, the column 15 values of the three planes add up
        // to 1, within rounding.
        final double total = cell(0, 15) + cell(1, 15) + cell(2, 15);
        assertTrue(total <= 1 + 1e-9);
        assertEquals(1, total, 1e-6);

        set("normalize", false);
        plugin.run();
        for (int k = 0; k < 3; k++)
        {
            // The integral of the Gaussian, height·2π·σu·σv. For height 100 this is 100·2π·8 ≈
            // 5026.5.
            final double planeSum = heights[k] * 2 * Math.PI * 4 * 2;
            assertEquals(planeSum, cell(k, 15), planeSum * 1e-6);
        }
    }

    @Test
    public void autoScalingReadsThePixelSize()
    {
        final Sequence input = spots(new double[] { 100, 300, 200 }, 24, 24);
        set("sequence", input);
        set("clipping", false);
        set("normalize", false);
        plugin.run();
        // a0 is column 1 of plane 0 with auto scaling off. Later runs change only the scaling
        // setting, then the metadata, then the zone.
        final double a0 = cell(0, 1);

        set("auto scaling", true);
        plugin.run();
        assertEquals(a0 / 0.00124 / 64, cell(0, 1), a0 * 1e-9);

        // The pixel size is written into the input sequence's own metadata, which the next run
        // reads.
        input.getOMEXMLMetadata().setPixelsPhysicalSizeX(new Length(6.4, UNITS.MICROMETER), 0);
        input.getOMEXMLMetadata().setPixelsPhysicalSizeY(new Length(6.4, UNITS.MICROMETER), 0);
        plugin.run();
        assertEquals(a0 / 0.00124 * 0.1, cell(0, 1), a0 * 1e-9);

        set("auto select image's zone", true);
        set("zone shape", new int[] { 46, 46, 2 });
        plugin.run();
        // A 46 × 46 × 2 zone drops the outer voxels, so the tolerance is wider than for the whole
        // stack.
        assertEquals(a0 / 0.00124 * 0.1, cell(0, 1), a0 * 1e-3);
    }

    @Test
    public void autoSelectZoneCentresOnTheSelectedChannelsBrightestVoxel()
    {
        set("sequence", spots(new double[] { 100, 300, 200 }, 24, 24, 30, 20));
        set("channel", 1);
        set("normalize", false);
        set("auto select image's zone", true);
        set("zone shape", new int[] { 16, 16, 2 });
        plugin.run();
        final Sequence zone = output("image sequence");
        assertEquals(16, zone.getSizeX());
        assertEquals(16, zone.getSizeY());
        assertEquals(2, zone.getSizeZ());
        // The peak, 300, must sit at zone plane 1, x 8, y 8, in the zone's channel 0. So the zone
        // starts half its size before the brightest voxel and holds only the selected channel.
        assertEquals(300, zone.getData(0, 1, 0, 8, 8), 1e-9);

        final Workbook book = output("Workbook");
        set("zone shape", new int[] { 64, 64, 64 });
        plugin.run();
        assertSame(book, output("Workbook"));
        assertSame(zone, output("image sequence"));
    }

    @Test
    public void theSelectedChannelIsMeasured()
    {
        set("sequence", spots(new double[] { 100, 300, 200 }, 24, 24, 30, 20));
        set("channel", 1);
        plugin.run();
        // Columns 13 and 14 of plane 1's row give channel 1's centre (30, 20), not channel 0's
        // (24, 24).
        assertEquals(30, cell(1, 13), 0.01);
        assertEquals(20, cell(1, 14), 0.01);
    }

    @Test
    public void refusals()
    {
        try
        {
            // With no sequence assigned, run() must throw VarException with this message.
            plugin.run();
            fail("no sequence");
        }
        catch (VarException e)
        {
            assertEquals("You should assign a sequence.", e.getMessage());
        }

        set("sequence", spots(new double[] { 100, 300, 200 }, 24, 24));
        set("zone shape", new int[] { 16, 16 });
        try
        {
            plugin.run();
            fail("two numbers");
        }
        catch (VarException e)
        {
            assertEquals("The shape should contains three dimensions in (x, y, z) order.", e.getMessage());
        }

        final Sequence low = new Sequence("low");
        // A plane 3 pixels high, under a zone 16 high, gives no exception. The Workbook output
        // must then be null.
        low.setImage(0, 0, new IcyBufferedImage(48, 3, new double[][] { new double[48 * 3] }));
        set("zone shape", new int[] { 16, 16, 2 });
        set("sequence", low);
        plugin.run();
        assertNull(output("Workbook"));
    }
}
