/*
 * Checks the geometry of MandibularLine and MandibularSite on a diagonal from (0, 0) to (10, 10)
 * at scale 0.1: the foot from (10, 0) and the crossing with the other diagonal both land at (5,
 * 5), and coordinates() gives scaled values with a decimal comma, each followed by a semicolon.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The worked examples in the comments of MandibularLine and MandibularSite. */
public class MandibularGeometryTest {

	private final MandibularLine diagonal = new MandibularLine(new MandibularSite(0, 0, 0.1),
			new MandibularSite(10, 10, 0.1), 0.1);

	@Test
	public void footOfThePerpendicularFromAPoint() {
		MandibularSite foot = diagonal.intersection(10, 0);
		assertEquals(5, foot.getX(), 1e-9);
		assertEquals(5, foot.getY(), 1e-9);
	}

	@Test
	public void crossingOfTwoLines() {
		MandibularSite crossing = diagonal.intersection(new MandibularLine(new MandibularSite(0, 10, 0.1),
				new MandibularSite(10, 0, 0.1), 0.1));
		assertEquals(5, crossing.getX(), 1e-9);
		assertEquals(5, crossing.getY(), 1e-9);
	}

	@Test
	public void coordinatesInMillimetresWithADecimalComma() {
		// 125 and 40 at scale 0.1 give 12,5 and 4, with no decimal part on whole numbers.
		assertEquals("12,5;4;", new MandibularSite(125, 40, 0.1).coordinates());
		assertEquals("0;0;1;1;", diagonal.coordinates());
	}
}
