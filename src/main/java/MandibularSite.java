import ij.gui.PointRoi;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * 
 * Class for the mandibular anatomical sites.
 *
 */
public class MandibularSite
{
  private double x, y;
  double pixelSize;
  /**
   * The German locale writes decimals with a comma, so coordinates() separates fields with
   * semicolons.
   */
  NumberFormat nf = NumberFormat.getNumberInstance(Locale.GERMAN);

  /**
   * Class constructor.
   * 
   * @param x x-coordinate
   * @param y y-coordinate
   * @param pixelSize pixel size in  mm
   */
  public MandibularSite(double x, double y, double pixelSize)
  {
    this.x = x;
    this.y = y;
    this.pixelSize = pixelSize;
  }
  
  /**
   * Class constructor.
   * 
   * @param point The coordinate values in pixels as a double array
   * @param pixelSize pixel size in  mm
   */
  public MandibularSite (double[] point, double pixelSize)
  {
    this.x = point[0];
    this.y = point[1];
    this.pixelSize = pixelSize;
  }

  /**
   * Returns x-coordinate.
   * 
   * @return x-coordinate
   */
  public double getX() {
    return x;
  }

  /**
   * Returns y-coordinate.
   * 
   * @return y-coordinate
   */
  public double getY() {
    return y;
  }
  
  /**
   * Returns (x,y) in mm
   * 
   * @return (x,y) in mm
   */
  public String coordinates ()
  {
    // Pixels are scaled to mm. For example, x=125, y=40 and pixelSize 0.1 give "12,5;4;".
    return nf.format(x*pixelSize) + ";" + nf.format(y*pixelSize) + ";";
  }
  
  /**
   * Returns a PointRoi for this mandibular site.
   * 
   * @return a PointRoi for this mandibular site.
   */
  public PointRoi mandibularSiteRoi ()
  {
    // The ROI keeps pixel coordinates, not mm.
    return new PointRoi(x, y);
  }
  
}
