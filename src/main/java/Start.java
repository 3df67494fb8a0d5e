import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.WindowManager;

public class Start
{
  public static void main(String[] args)
  {
    new ImageJ();
    ImagePlus image = IJ.openImage("C:\\Users\\jdoe\\Dropbox\\Dokumenter\\Bildebehandling\\ImageJ\\Eclipse_workspace"
        + "\\MandibularAssymetryMeasure_\\src\\main\\resources\\sample.tif");
    image.show();
    WindowManager.addWindow(image.getWindow());
    // The plugin is looked up by class name and runs on the image shown above.
    IJ.runPlugIn(image,"MandibularAssymetryMeasure_", null);
  }
}
