/*
 * Starts ImageJ, opens and shows the sample TIFF, then runs the named plugin on that image.
 */
import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;

public class Start
{
  public static void main(String[] args)
  {
    new ImageJ();
    ImagePlus image = IJ.openImage("src/main/resources/sample.tif");
    image.show();
    IJ.runPlugIn(image,"MandibularAssymetryMeasure_", null);
  }
}
