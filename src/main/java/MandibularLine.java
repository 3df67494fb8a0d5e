/**
 * Holds a straight line through two MandibularSite end points and derives new sites from it: the
 * point where it crosses another such line, or the foot of the perpendicular from a point. Results
 * carry this line's pixelWidth.
 */
public class MandibularLine {

	private MandibularSite startPoint;
	private MandibularSite endPoint;
	private double pixelWidth;

	public MandibularLine (MandibularSite startPoint,  MandibularSite endPoint,
			double pixelWidth) {

		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.pixelWidth = pixelWidth;

	}

	public MandibularSite intersection (MandibularLine line) {

		// d is the cross product of both directions; for (0,0)-(2,2) against (0,2)-(2,0), d = -8
		// and both numerators below are -8, giving (1,1).
		double d = (startPoint.getX() - endPoint.getX()) * 
				(line.getStartPoint().getY() - line.getEndPoint().getY()) -
				(startPoint.getY () - endPoint.getY()) * 
				(line.getStartPoint().getX() - line.getEndPoint().getX());

		double xi = ((line.getStartPoint().getX() - line.getEndPoint().getX()) 
				* (startPoint.getX() * endPoint.getY() 
						- startPoint.getY() * endPoint.getX()) 
						- (startPoint.getX() - endPoint.getX()) 
						* ( line.getStartPoint().getX() * line.getEndPoint().getY() 
								- line.getStartPoint().getY() * line.getEndPoint().getX()))
								/ d;

		double yi = ((line.getStartPoint().getY() - line.getEndPoint().getY()) 
				* (startPoint.getX() * endPoint.getY() 
						- startPoint.getY() * endPoint.getX()) 
						- (startPoint.getY() - endPoint.getY()) 
						* ( line.getStartPoint().getX () * line.getEndPoint().getY ()
								- line.getStartPoint().getY () * line.getEndPoint().getX ())) 
								/ d;

		return new MandibularSite (xi, yi, pixelWidth);
	}

	// Returns the foot of the perpendicular from point (x, y) onto this line
	public MandibularSite intersection (double x, double y) {

		// Straight line data
		double a = - (endPoint.getY() - startPoint.getY()) 
				/ (endPoint.getX() - startPoint.getX());
		// The line is held as y = -a*x + c; through (0,0) and (2,2), a = -1 and c = 0.
		double c = endPoint.getY() + a * endPoint.getX();

		// Perpendicular direction
		double b = -1 / a;
		// The perpendicular is y = -b*x + d through (x, y); from (2,0), b = 1, d = 2 and xI = 1,
		// so the foot is (1,1).
		double d = b * x + y;

		// The intersection
		double xI = -(d-c) / (a-b);

		return new MandibularSite (xI, - a * xI + c, pixelWidth);
	}

	public MandibularSite getStartPoint() {
		return startPoint;
	}

	public MandibularSite getEndPoint() {
		return endPoint;
	}

	public String coordinates () {
		return startPoint.coordinates() + endPoint.coordinates();
	}
}
