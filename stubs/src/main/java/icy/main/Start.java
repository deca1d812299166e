// Stands in for the Icy platform's start: opens a TIFF stack, hands it to PSFMoments, and opens
// the plug-in's window or runs it as a protocol block.
//   [--block] [--pixel-size MICRONS] FILE.tif [NAME=VALUE ...]
package icy.main;

import icy.image.IcyBufferedImage;
import icy.sequence.Sequence;

import java.awt.image.Raster;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.SwingUtilities;

import ome.units.UNITS;
import ome.units.quantity.Length;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import plugins.adufour.blocks.util.VarList;
import plugins.adufour.vars.lang.Var;
import plugins.adufour.vars.util.VarException;
import plugins.ofuica.psfmoments.PSFMoments;

public class Start
{
    public static void main(String[] args) throws Exception
    {
        final LinkedList<String> rest = new LinkedList<>(Arrays.asList(args));
        final boolean block = rest.remove("--block");
        Double pixelSize = null;
        final int option = rest.indexOf("--pixel-size");
        if (option >= 0)
        {
            rest.remove(option);
            pixelSize = Double.valueOf(rest.remove(option));
        }
        final Sequence sequence = open(new File(rest.removeFirst()));
        if (pixelSize != null)
        {
            sequence.getOMEXMLMetadata().setPixelsPhysicalSizeX(new Length(pixelSize, UNITS.MICROMETER), 0);
            sequence.getOMEXMLMetadata().setPixelsPhysicalSizeY(new Length(pixelSize, UNITS.MICROMETER), 0);
        }

        final PSFMoments plugin = new PSFMoments();
        final VarList inputs = new VarList();
        plugin.declareInput(inputs);
        inputs.get("sequence").setValue(sequence);
        for (String setting : rest)
        {
            final String name = setting.substring(0, setting.indexOf('='));
            final String text = setting.substring(name.length() + 1);
            final Var<Object> var = inputs.get(name);
            final Object value = var.getValue();
            var.setValue(value instanceof Boolean ? Boolean.valueOf(text)
                    : value instanceof Integer ? Integer.valueOf(text)
                    : Arrays.stream(text.split(",")).map(String::trim).mapToInt(Integer::parseInt).toArray());
        }

        if (!block)
        {
            SwingUtilities.invokeLater(plugin::showUI);
            return;
        }
        final VarList outputs = new VarList();
        plugin.declareOutput(outputs);
        try
        {
            plugin.run();
        }
        catch (VarException e)
        {
            System.out.println(e.getMessage());
            System.exit(1);
        }
        final Workbook workbook = outputs.<Workbook> get("Workbook").getValue();
        final Sheet sheet = workbook == null ? null : workbook.getSheet("moments");
        final DataFormatter format = new DataFormatter();
        for (int r = 0; sheet != null && r <= sheet.getLastRowNum(); r++)
        {
            final Row row = sheet.getRow(r);
            final StringBuilder line = new StringBuilder();
            for (int c = 0; row != null && c < row.getLastCellNum(); c++)
                line.append(c > 0 ? "\t" : "").append(format.formatCellValue(row.getCell(c)));
            System.out.println(line);
        }
        for (String name : new String[] { "image sequence", "moments as sequence" })
        {
            final Sequence s = outputs.<Sequence> get(name).getValue();
            System.out.println(name + ": " + (s == null ? "none"
                    : s.getSizeX() + " x " + s.getSizeY() + " x " + s.getSizeZ()));
        }
    }

    /** Each page a Z plane, each band a channel, values as doubles. */
    private static Sequence open(File file) throws Exception
    {
        final Sequence sequence = new Sequence(file.getName());
        try (ImageInputStream input = ImageIO.createImageInputStream(file))
        {
            final ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
            reader.setInput(input);
            for (int z = 0; z < reader.getNumImages(true); z++)
            {
                final Raster raster = reader.read(z).getRaster();
                final int w = raster.getWidth();
                final int h = raster.getHeight();
                final double[][] data = new double[raster.getNumBands()][];
                for (int c = 0; c < data.length; c++)
                    data[c] = raster.getSamples(0, 0, w, h, c, new double[w * h]);
                sequence.setImage(0, z, new IcyBufferedImage(w, h, data));
            }
        }
        return sequence;
    }
}
