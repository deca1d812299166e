/*
 * Computes image moments of one channel of a sequence through Moments, either as a dialog or as a
 * Block in a protocol. execute() copies the input to double and extracts the chosen channel. It
 * can then zero voxels under the mean of non-zero voxels, crop a fixed-shape zone centred on the
 * brightest voxel, and derive scale factors from the pixel size. It hands the result to Moments
 * and writes each Result as a spreadsheet row and, for twelve of its fields, as an image row.
 * initialize() builds the dialog and wires the enable toggles, and declareInput and declareOutput
 * expose the same variables to Blocks.
 */
package plugins.ofuica.psfmoments;

import icy.gui.frame.progress.FailedAnnounceFrame;
import icy.image.IcyBufferedImage;
import icy.sequence.MetaDataUtil;
import icy.sequence.Sequence;
import icy.sequence.SequenceUtil;
import icy.type.DataType;
import icy.type.collection.array.Array1DUtil;
import icy.type.point.Point3D;

import java.awt.Dimension;

import javax.swing.JComponent;

import ome.xml.meta.OMEXMLMetadata;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import plugins.adufour.blocks.lang.Block;
import plugins.adufour.blocks.util.VarList;
import plugins.adufour.ezplug.EzPlug;
import plugins.adufour.ezplug.EzVar;
import plugins.adufour.ezplug.EzVarBoolean;
import plugins.adufour.ezplug.EzVarChannel;
import plugins.adufour.ezplug.EzVarDouble;
import plugins.adufour.ezplug.EzVarIntegerArrayNative;
import plugins.adufour.ezplug.EzVarListener;
import plugins.adufour.ezplug.EzVarSequence;
import plugins.adufour.vars.gui.swing.WorkbookEditor;
import plugins.adufour.vars.lang.VarWorkbook;
import plugins.adufour.vars.util.VarException;
import plugins.adufour.vars.util.VarReferencingPolicy;
import plugins.adufour.workbooks.Workbooks;

/**
 * A plan to plan computation of the 2D moments of a sequence.
 */
public class PSFMoments extends EzPlug implements Block
{
    /**
     * Input sequence; execute never modifies it, since it works on a copy.
     */
    private final EzVarSequence                 sequence_            = new EzVarSequence("sequence");

    /**
     * Bound to sequence_'s variable, so the channels offered follow the selected sequence. The
     * index is used to extract the channel, to search the brightest voxel and to read the zone
     * copy.
     */
    private final EzVarChannel                  channel_             = new EzVarChannel("channel",
                                                                             sequence_.getVariable(), false);

    /**
     * When true, execute zeroes voxels below the mean of non-zero voxels before the moments are
     * computed.
     */
    private final EzVarBoolean                  clipping_            = new EzVarBoolean("clipping",
                                                                             true);

    private final EzVarBoolean                  normalize_           = new EzVarBoolean("normalize",
                                                                             true);

    /**
     * When true, execute overwrites xs_ and ys_ from the pixel size, and the listener in
     * initialize disables those two fields.
     */
    private final EzVarBoolean                  autoScaling_         = new EzVarBoolean("auto scaling",
                                                                             false);

    /**
     * X scale factor passed to the Moments constructor; it cannot go below zero and steps by 0.001
     * in the dialog.
     */
    private final EzVarDouble                   xs_                  = new EzVarDouble(
                                                                             "X scale factor",
                                                                             0.00124, 0.0,
                                                                             Double.MAX_VALUE, 0.001);

    private final EzVarDouble                   ys_                  = new EzVarDouble(
                                                                             "Y scale factor",
                                                                             0.00124, 0.0,
                                                                             Double.MAX_VALUE, 0.001);

    /**
     * Result workbook; execute replaces it with a fresh one on each run, so the viewer shows only
     * the latest results.
     */
    private final VarWorkbook                   book_                = new VarWorkbook("Workbook",
                                                                             (Workbook) null);

    private final EzVarBoolean                  autoSelectZone_      = new EzVarBoolean(
                                                                             "auto select image's zone",
                                                                             false);

    /**
     * Zone size in (x, y, z) order; execute rejects any other length than three. Half of each
     * value, truncated, is the margin around the brightest voxel, so the default 64 gives a margin
     * of 32.
     */
    private final EzVarIntegerArrayNative       zoneShape_           = new EzVarIntegerArrayNative(
                                                                             "zone shape",
                                                                             new int[][] { { 64, 64,
                                                                                     64 } }, false);

    /**
     * Output holding the single-channel sequence the moments were actually computed on.
     */
    private final EzVarSequence                 outSequence_         = new EzVarSequence(
                                                                             "image sequence");

    /**
     * Output holding a one-plane image with one row per Result and twelve columns.
     */
    private final EzVarSequence                 momentSequence_      = new EzVarSequence(
                                                                             "moments as sequence");

    /**
     * Rebuilt on every run from the processed sequence's width, height and the current scale
     * factors.
     */
    private Moments                             moments_             = null;

    public PSFMoments()
    {

    }

    @Override
    public void clean()
    {

    }

    /**
     * Sets to zero every voxel of channel 0 below the mean of the non-zero voxels.
     */
    public static void autoThreshold(final Sequence sequence)
    {
        // Reads and writes only channel 0 at time point 0; execute passes a sequence made by
        // extractChannel, where the chosen channel is channel 0.
        final int c = 0;
        final int X_dim = sequence.getSizeX();
        final int Y_dim = sequence.getSizeY();
        final int Z_dim = sequence.getSizeZ();
        double sum = 0.0;
        double zeros = 0;

        for (int z = 0; z < Z_dim; z++)
        {

            for (int j = 0; j < Y_dim; j++)
            {

                for (int i = 0; i < X_dim; i++)
                {
                    final double val = sequence.getData(0, z, c, j, i);
                    if (val == 0)
                    {
                        zeros++;
                    }
                    sum += val;
                }
            }

        }

        // Mean over non-zero voxels only: zeros add nothing to sum and are taken out of the count.
        // For values 0, 2, 4 and 6 the sum is 12 over 3 voxels, so thr is 4, the 2 is set to 0 and
        // 4 and 6 stay.
        final double thr = sum / ((X_dim * Y_dim * Z_dim) - zeros);

        double newval;
        int pixelClipped = 0;
        System.out.println("threhold: " + thr);
        System.out.println("zeros: " + zeros);
        for (int z = 0; z < Z_dim; z++)
        {
            // Changes go straight into the plane's raw channel array at the image's offset,
            // batched between beginUpdate and endUpdate for each plane.
            final IcyBufferedImage img = sequence.getImage(0, z);
            final Object data = img.getDataXY(c);
            sequence.beginUpdate();
            for (int j = 0; j < Y_dim; j++)
            {

                for (int i = 0; i < X_dim; i++)
                {

                    // Read through the image while the write goes to data; both refer to the same
                    // plane and channel.
                    newval = img.getData(i, j, c);

                    if (newval < thr)
                    {
                        Array1DUtil.setValue(data, img.getOffset(i, j), 0.0);
                        pixelClipped++;
                    }

                }
            }
            sequence.endUpdate();
        }
        // The percentage is taken against the count of non-zero voxels.
        System.out.println("Clipping: " + (pixelClipped * 100.0 / ((X_dim * Y_dim * Z_dim) - zeros))
                + " %");

    }

    /**
     * True only when the zone fits: each coordinate must be at least the half size from the low
     * edge, and the coordinate plus the half size must stay below the size. With shape 64 and
     * width 100 the half is 32, so x from 32 to 67 passes. The (-1, -1, -1) miss from findMaxPoint
     * fails.
     */
    private boolean validateMaxPoint(Point3D.Integer pt, int[] shape, Sequence s)
    {
        final int shape_x_m = (int) (shape[0] * 0.5);
        final int shape_y_m = (int) (shape[1] * 0.5);
        final int shape_z_m = (int) (shape[2] * 0.5);

        boolean valid = pt.x >= shape_x_m && pt.y >= shape_y_m && pt.z >= shape_z_m
                && (pt.x + shape_x_m) < s.getSizeX() && (pt.y + shape_y_m) < s.getSizeY()
                && (pt.z + shape_z_m) < s.getSizeZ();

        return valid;
    }

    /**
     * Scans time point 0 of the selected channel and returns the first voxel, in x then y then z
     * order, that holds the strictly largest value; later equal values do not replace it.
     */
    private Point3D.Integer findMaxPoint(Sequence sequence)
    {

        Point3D.Integer ret = new Point3D.Integer(-1, -1, -1);
        double v;
        // Double.MIN_VALUE is the smallest positive double, so a volume with no positive voxel
        // leaves ret at (-1, -1, -1).
        double maxValue = Double.MIN_VALUE;
        for (int x = 0; x < sequence.getSizeX(); x++)
        {
            for (int y = 0; y < sequence.getSizeY(); y++)
            {
                for (int z = 0; z < sequence.getSizeZ(); z++)
                {
                    v = sequence.getData(0, z, channel_.getValue(), y, x);
                    if (v > maxValue)
                    {
                        ret.setX(x);
                        ret.setY(y);
                        ret.setZ(z);
                        maxValue = v;
                    }
                }
            }
        }

        return ret;
    }

    @Override
    protected void execute()
    {
        if (sequence_.getValue() == null)
        {
            throw new VarException(sequence_.getVariable(), "You should assign a sequence.");
        }

        if (channel_.getValue() == null)
        {
            throw new VarException(channel_.getVariable(), "You should select a channel.");
        }

        if (zoneShape_.getValue().length != 3)
        {
            throw new VarException(zoneShape_.getVariable(),
                    "The shape should contains three dimensions in (x, y, z) order.");
        }

        // Works on a double copy, so clipping and cropping leave the input untouched and values
        // keep their fractional part.
        Sequence s = SequenceUtil.convertToType(SequenceUtil.getCopy(sequence_.getValue()),
                DataType.DOUBLE, false);

        // s keeps every channel, while sequence holds only the chosen one, which becomes its
        // channel 0.
        Sequence sequence = SequenceUtil.extractChannel(s, channel_.getValue());

        if (clipping_.getValue())
        {
            autoThreshold(sequence);
        }

        if (autoSelectZone_.getValue())
        {
            // The new sequence gets one plane per zone z size, each x by y with a single double
            // channel, all zero until filled below.
            sequence = new Sequence("reshaped image");

            for (int z = 0; z < this.zoneShape_.getValue()[2]; z++)
            {

                final IcyBufferedImage planImage = new IcyBufferedImage(
                        this.zoneShape_.getValue()[0],
                        this.zoneShape_.getValue()[1], 1, DataType.DOUBLE);
                sequence.setImage(0, z, planImage);
            }

            // The search runs on s, the unclipped copy, using the selected channel index.
            Point3D.Integer maxPt = findMaxPoint(s);

            if (!validateMaxPoint(maxPt, this.zoneShape_.getValue(), s))
            {
                System.out
                        .println("The shape selected is not appropiate for the found hot point. ");
                // Returning here writes no outputs, so values from any earlier run stay in place.
                return;
            }

            // copy the zone centered on the brightest voxel into the reshaped sequence
            try
            {
                // Each loop runs from centre minus half to centre plus half, exclusive, filling
                // 2*half entries per axis. With 64 and a centre x of 50, x runs 18 to 81 into i 0
                // to 63. With an odd size such as 5 only 4 entries are filled and the last stays
                // zero. Values are read from s, so clipping applied above does not carry into the
                // zone.
                final int shape_x_m = (int) (this.zoneShape_.getValue()[0] * 0.5);
                final int shape_y_m = (int) (this.zoneShape_.getValue()[1] * 0.5);
                final int shape_z_m = (int) (this.zoneShape_.getValue()[2] * 0.5);

                sequence.beginUpdate();
                for (int x = maxPt.x - shape_x_m, i = 0; x < maxPt.x + shape_x_m; x++, i++)
                {
                    for (int y = maxPt.y - shape_y_m, j = 0; y < maxPt.y + shape_y_m; y++, j++)
                    {
                        for (int z = maxPt.z - shape_z_m, k = 0; z < maxPt.z + shape_z_m; z++, k++)
                        {
                            final double value = s.getData(0, z, channel_.getValue(), y, x);
                            final IcyBufferedImage icyimg = sequence.getImage(0, k);

                            if (icyimg != null)
                            {
                                icyimg.setDataAsDouble(i, j, 0, value);
                            }
                        }
                    }
                }
            }
            catch (final Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // In finally so the update batch is closed even when copying throws.
                sequence.endUpdate();
            }
        }

        // Uses the input's pixel size of series 0, or 1.0 when none is recorded, divided by a fixed
        // 64. For example, 6.4 gives 0.1. The result overwrites the visible X and Y scale fields.
        if (autoScaling_.getValue())
        {
            final OMEXMLMetadata meta = sequence_.getValue().getOMEXMLMetadata();
            final double xs = MetaDataUtil.getPixelSizeX(meta, 0, 1.0);
            final double ys = MetaDataUtil.getPixelSizeY(meta, 0, 1.0);
            final double mag = 64.0;
            xs_.setValue(xs / mag);
            ys_.setValue(ys / mag);

        }

        try
        {
            // Uses the processed sequence's size and the scale factors, including values just set
            // by auto scaling. If construction throws, a failure frame shows the message and the
            // run ends without writing outputs.
            moments_ = new Moments(sequence.getSizeX(), sequence.getSizeY(), xs_.getValue(),
                    ys_.getValue());
        }
        catch (Exception e)
        {
            new FailedAnnounceFrame(e.getMessage());
            return;
        }

        moments_.setNormalize(normalize_.getValue());

        final Result[] results = moments_.calculate(sequence, getStatus());

        // A fresh workbook replaces the previous one so rows from an earlier run do not linger.
        final Workbook wb = Workbooks.createEmptyWorkbook();
        book_.setValue(wb);
        final Sheet sheet = book_.getValue().createSheet("moments");
        final Row header = sheet.createRow(0);
        // Header cells 0 to 27 are created first because POI's getCell returns only existing
        // cells; the labels follow the column order of the data rows.
        for (int col = 0; col <= 27; col++)
        {
            header.createCell(col);
        }
        header.getCell(0).setCellValue("plan");
        header.getCell(1).setCellValue("a0");
        header.getCell(2).setCellValue("b0");
        header.getCell(3).setCellValue("E0");
        header.getCell(4).setCellValue("Angle0");
        header.getCell(5).setCellValue("R0 en pixel");
        header.getCell(6).setCellValue("a1");
        header.getCell(7).setCellValue("b1");
        header.getCell(8).setCellValue("x1");
        header.getCell(9).setCellValue("y1");
        header.getCell(10).setCellValue("E1");
        header.getCell(11).setCellValue("Angle1");
        header.getCell(12).setCellValue("R1 en pixel");
        header.getCell(13).setCellValue("XC");
        header.getCell(14).setCellValue("YC");

        header.getCell(15).setCellValue("u00");
        header.getCell(16).setCellValue("n20");
        header.getCell(17).setCellValue("n02");
        header.getCell(18).setCellValue("n40");
        header.getCell(19).setCellValue("n04");
        header.getCell(20).setCellValue("n11");
        header.getCell(21).setCellValue("n31");
        header.getCell(22).setCellValue("n13");
        header.getCell(23).setCellValue("n22");
        header.getCell(24).setCellValue("n21");
        header.getCell(25).setCellValue("n12");
        header.getCell(26).setCellValue("n03");
        header.getCell(27).setCellValue("n30");

        final Sequence msequence = new Sequence("moments");

        // Moment image, 12 columns wide (a0 through R1, matching sheet columns 1 to 12) and one
        // row per result. Xc, Yc, u00 and the n fields go only to the workbook.
        final IcyBufferedImage image = new IcyBufferedImage(12, results.length, 1, DataType.DOUBLE);

        for (int k = 0; k < results.length; k++)
        {
            // Row k+1 because row 0 is the header. A null result leaves an empty sheet row and an
            // all-zero image row.
            Row row = sheet.createRow(k + 1);

            final Result result = results[k];

            if (result != null)
            {
                row.createCell(0).setCellValue(result.plan);
                row.createCell(1).setCellValue(result.a0);
                row.createCell(2).setCellValue(result.b0);
                row.createCell(3).setCellValue(result.E0);
                row.createCell(4).setCellValue(result.Angle0);
                row.createCell(5).setCellValue(result.R0);
                row.createCell(6).setCellValue(result.a1);
                row.createCell(7).setCellValue(result.b1);
                row.createCell(8).setCellValue(result.x1);
                row.createCell(9).setCellValue(result.y1);
                row.createCell(10).setCellValue(result.E1);
                row.createCell(11).setCellValue(result.Angle1);
                row.createCell(12).setCellValue(result.R1);
                row.createCell(13).setCellValue(result.Xc);
                row.createCell(14).setCellValue(result.Yc);
                row.createCell(15).setCellValue(result.u00);
                row.createCell(16).setCellValue(result.n20);
                row.createCell(17).setCellValue(result.n02);
                row.createCell(18).setCellValue(result.n40);
                row.createCell(19).setCellValue(result.n04);
                row.createCell(20).setCellValue(result.n11);
                row.createCell(21).setCellValue(result.n31);
                row.createCell(22).setCellValue(result.n13);
                row.createCell(23).setCellValue(result.n22);
                row.createCell(24).setCellValue(result.n21);
                row.createCell(25).setCellValue(result.n12);
                row.createCell(26).setCellValue(result.n03);
                row.createCell(27).setCellValue(result.n30);

                image.setDataAsDouble(0, k, 0, result.a0);
                image.setDataAsDouble(1, k, 0, result.b0);
                image.setDataAsDouble(2, k, 0, result.E0);
                image.setDataAsDouble(3, k, 0, result.Angle0);
                image.setDataAsDouble(4, k, 0, result.R0);
                image.setDataAsDouble(5, k, 0, result.a1);
                image.setDataAsDouble(6, k, 0, result.b1);
                image.setDataAsDouble(7, k, 0, result.x1);
                image.setDataAsDouble(8, k, 0, result.y1);
                image.setDataAsDouble(9, k, 0, result.E1);
                image.setDataAsDouble(10, k, 0, result.Angle1);
                image.setDataAsDouble(11, k, 0, result.R1);

            }

        }

        // The moment image is the single plane at time 0 and z 0.
        msequence.setImage(0, 0, image);

        // Publishes the sequence that was measured: the extracted channel, clipped, cropped to the
        // zone, or both.
        outSequence_.setValue(sequence);

        momentSequence_.setValue(msequence);

    }

    @Override
    protected void initialize()
    {
        getUI().setActionPanelVisible(true);

        addEzComponent(sequence_);
        addEzComponent(channel_);

        addEzComponent(clipping_);
        addEzComponent(normalize_);
        addEzComponent(autoScaling_);
        addEzComponent(xs_);
        addEzComponent(ys_);

        addEzComponent(autoSelectZone_);
        addEzComponent(zoneShape_);

        addEzComponent(momentSequence_);
        addEzComponent(outSequence_);

        // The editor is built on book_, so an empty workbook is supplied when none exists yet.
        if (book_.getValue() == null)
        {
            final Workbook wb = Workbooks.createEmptyWorkbook();
            book_.setValue(wb);
        }

        final WorkbookEditor viewer = new WorkbookEditor(book_);
        // Read-only view that treats row 0 as the header, matching the header row written by
        // execute.
        viewer.setReadOnly(true);
        viewer.setEnabled(true);
        viewer.setFirstRowAsHeader(true);
        viewer.setOpenButtonVisible(false);
        final JComponent jc = viewer.getEditorComponent();

        jc.setPreferredSize(new Dimension(400, 300));

        addComponent(jc);

        // Disables the manual scale fields while auto scaling is on, since execute overwrites them
        // then; it reacts only to changes.
        autoScaling_.addVarChangeListener(new EzVarListener<Boolean>() {

            @Override
            public void variableChanged(EzVar<Boolean> source, Boolean newValue)
            {
                xs_.setEnabled(!newValue);
                ys_.setEnabled(!newValue);
            }
        });

        // The zone shape is editable only while automatic zone selection is on.
        autoSelectZone_.addVarChangeListener(new EzVarListener<Boolean>() {

            @Override
            public void variableChanged(EzVar<Boolean> source, Boolean newValue)
            {

                zoneShape_.setEnabled(newValue);

            }
        });

        clipping_.setToolTipText("Enable this to clip the sequence");
        xs_.setToolTipText("x scaling factor (pixel_size/magnification)");
        ys_.setToolTipText("y scaling factor (pixel_size/magnification)");
        normalize_.setToolTipText("Enable this to normalize using the volume intensities");
        autoScaling_
                .setToolTipText("Enabling this scaling custom scaling factors are not taking in account.");
        autoSelectZone_.setToolTipText("Enable this to use automatic location and custom shape.");
    }

    @Override
    public void declareInput(final VarList inputMap)
    {
        // Marks these two variables as input-only for Block referencing.
        clipping_.getVariable().setReferencingPolicy(VarReferencingPolicy.IN);

        normalize_.getVariable().setReferencingPolicy(VarReferencingPolicy.IN);

        // xs_ and ys_ are not added, so in a protocol the scale factors cannot be linked and come
        // from their current values or from auto scaling.
        inputMap.add(sequence_.getVariable().getName(), sequence_.getVariable());
        inputMap.add(channel_.getVariable().getName(), channel_.getVariable());
        inputMap.add(clipping_.getVariable().getName(), clipping_.getVariable());
        inputMap.add(autoScaling_.getVariable().getName(), autoScaling_.getVariable());
        inputMap.add(normalize_.getVariable().getName(), normalize_.getVariable());
        inputMap.add(autoSelectZone_.getVariable().getName(), autoSelectZone_.getVariable());
        inputMap.add(zoneShape_.getVariable().getName(), zoneShape_.getVariable());
    }

    @Override
    public void declareOutput(final VarList outputMap)
    {

        // The workbook is exposed alongside both output sequences.
        outputMap.add(outSequence_.getVariable().getName(), outSequence_.getVariable());
        outputMap.add(momentSequence_.getVariable().getName(), momentSequence_.getVariable());
        outputMap.add(book_.getName(), book_);
    }

}
