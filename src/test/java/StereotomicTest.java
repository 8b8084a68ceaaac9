/*
 * Integration tests that launch one Stereotomic sketch and steer it by posting mouse and key
 * events, then waiting for drawn frames so the sketch handles each event before anything is
 * checked. All tests share the one static sketch, so each starts from the state the previous test
 * left. The fixed order therefore matters: points moved early are read by later tests. Helpers
 * wrap event posting, frame waiting and PDF lookup. Two tests pause drawing with noLoop so they
 * can read or set fields without the draw thread changing them mid-check.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/** Runs one sketch and drives it with posted events, as real input; the tests run in their given order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StereotomicTest {
	/**
	 * Tolerance in pixels for comparing drawing coordinates; asserts that follow int-truncated
	 * mouse targets use 1 instead.
	 */
	static final float EPS = 0.5f;
	/**
	 * Created here rather than in start so every test reads the same instance's fields directly.
	 */
	static Stereotomic s = new Stereotomic();
	static File pdfDir;

	@BeforeAll
	static void start() throws Exception {
		File sketchPath = new File("target/sketch").getAbsoluteFile();
		pdfDir = new File(sketchPath, "pdf");
		// Removes earlier PDFs so the PDF tests count only files written in this run; listFiles
		// gives null while the folder does not exist yet.
		File[] old = pdfDir.listFiles();
		if (old != null)
			for (File f : old)
				f.delete();
		PApplet.runSketch(new String[] { "--sketch-path=" + sketchPath, "Stereotomic" }, s);
		// Allows up to 60 seconds for five frames, so setup and the first draws have finished
		// before any test reads the drawing.
		long deadline = System.currentTimeMillis() + 60000;
		while (s.frameCount < 5) {
			assertTrue(System.currentTimeMillis() < deadline, "sketch did not start");
			Thread.sleep(20);
		}
	}

	static void frames(int n) throws InterruptedException {
		// The target counts from the current frame, so the wait is always n more frames, failing
		// after 10 seconds.
		int target = s.frameCount + n;
		long deadline = System.currentTimeMillis() + 10000;
		while (s.frameCount < target) {
			assertTrue(System.currentTimeMillis() < deadline, "sketch stopped drawing");
			Thread.sleep(5);
		}
	}

	static void mouse(int action, float x, float y, int button) throws InterruptedException {
		// Coordinates are truncated to int, with no modifiers and a click count of 1; the three
		// frames let the draw loop consume the queued event.
		s.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, (int) x, (int) y, button, 1));
		frames(3);
	}

	static void drag(float x0, float y0, float x1, float y1) throws InterruptedException {
		mouse(MouseEvent.PRESS, x0, y0, PConstants.LEFT);
		// A midpoint step makes two drag events, and five frames pass before release so the last
		// drag is handled first.
		mouse(MouseEvent.DRAG, (x0 + x1) / 2, (y0 + y1) / 2, PConstants.LEFT);
		mouse(MouseEvent.DRAG, x1, y1, PConstants.LEFT);
		frames(5);
		mouse(MouseEvent.RELEASE, x1, y1, PConstants.LEFT);
	}

	static void key(int action, char k) throws InterruptedException {
		// The character serves as both key and key code.
		s.postEvent(new KeyEvent(null, System.currentTimeMillis(), action, 0, k, k));
		frames(3);
	}

	static File[] pdfs() {
		// Only files named stereotomic-*.pdf count; a missing folder yields an empty array instead
		// of null.
		File[] pdfs = pdfDir.listFiles((d, n) -> n.startsWith("stereotomic-") && n.endsWith(".pdf"));
		return pdfs == null ? new File[0] : pdfs;
	}

	static void onLine(Stereotomic.Line line, Stereotomic.Point p) {
		// A plan point is on a line when the line's y at the point's x matches the point's y.
		assertEquals(line.getY(p.x), p.y, EPS, p.txtID + " off its plan line");
	}

	@Test
	@Order(1)
	void startShowsDrawing() {
		assertEquals(350, s.b1.x, EPS);
		assertEquals(175, s.b1.y, EPS);
		assertNotNull(s.t2b);
		assertNotNull(s.t1c);
		assertSame(s.t1, s.last);
	}

	@Test
	@Order(2)
	void pdfAtStart() throws Exception {
		File[] pdfs = pdfs();
		assertTrue(pdfs.length > 0);
		assertEquals("%PDF", new String(Files.readAllBytes(pdfs[0].toPath()), 0, 4));
	}

	@Test
	@Order(3)
	void moveBasePoint() throws Exception {
		float b1x = s.b1.x;
		// The drag runs along the elevation base line height, so p1 slides to x 150 and b1, lying
		// on the p1–b2 line, must follow it.
		drag(s.p1.x, s.el_bline.height, 150, s.el_bline.height);
		assertEquals(150, s.p1.x, EPS);
		assertEquals(s.el_bline.height, s.p1.z, EPS);
		onLine(s.plan_bline, s.p1);
		assertNotEquals(b1x, s.b1.x, EPS);
		onLine(s.plan_p1b2, s.b1);
		assertEquals("V1", s.last.txtID);
	}

	@Test
	@Order(4)
	void movePlanCorner() throws Exception {
		float b4x = s.b4.x;
		// Target is 20 right and 10 down of b1; asserts allow 1 because the posted mouse position
		// is truncated.
		int x = (int) s.b1.x + 20, y = (int) s.b1.y + 10;
		drag(s.b1.x, s.b1.y, x, y);
		assertSame(s.b1, s.last);
		assertEquals(x, s.b1.x, 1);
		assertEquals(y, s.b1.y, 1);
		onLine(s.plan_p1b2, s.b1);
		onLine(s.plan_p3b1, s.b1);
		assertNotEquals(b4x, s.b4.x, EPS);
		onLine(s.plan_p2b3, s.b4);
		onLine(s.plan_p3b1, s.b4);
	}

	@Test
	@Order(5)
	void moveElevationHandles() throws Exception {
		float b3y = s.b3.y;
		// Moving b3 sideways in elevation must keep its plan y and keep it on both of its plan
		// lines.
		drag(s.b3.x, s.el_bline.height, s.b3.x + 15, s.el_bline.height);
		assertSame(s.b3, s.last);
		assertEquals(b3y, s.b3.y, EPS);
		onLine(s.plan_p4b2, s.b3);
		onLine(s.plan_p2b3, s.b3);

		int x = (int) s.t1.x + 5, z = (int) s.t1.z - 20;
		drag(s.t1.x, s.t1.z, x, z);
		assertSame(s.t1, s.last);
		assertEquals(x, s.t1.x, 1);
		assertEquals(z, s.t1.z, 1);
		assertEquals(s.el_p1t2.getZ(s.t1.x), s.t1.z, EPS);
	}

	@Test
	@Order(6)
	void tiltPlanBaseLine() throws Exception {
		float p3y = s.p3.y;
		int y = (int) s.plan_bline.start.y - 40;
		// Grabs the plan base line at its left end, x 1, and lifts it 40 pixels; p3 must ride up
		// with it.
		drag(1, s.plan_bline.start.y, 1, y);
		assertEquals(y, s.plan_bline.start.y, EPS);
		assertTrue(s.p3.y < p3y - 5);
		onLine(s.plan_bline, s.p3);
		onLine(s.plan_p3b1, s.b4);
	}

	@Test
	@Order(7)
	void pdfButton() throws Exception {
		int before = pdfs().length;
		// Presses and releases 10 pixels in from the top-right corner, which must write one more
		// PDF.
		mouse(MouseEvent.PRESS, s.width - 10, 10, PConstants.LEFT);
		mouse(MouseEvent.RELEASE, s.width - 10, 10, PConstants.LEFT);
		assertTrue(pdfs().length > before);
	}

	@Test
	@Order(8)
	void view3D() throws Exception {
		key(KeyEvent.PRESS, '3');
		key(KeyEvent.RELEASE, '3');
		assertTrue(s.view_3D);
		float zRot = s.z_rot, p2x = s.p2.x;
		// In 3D view the same drag must turn z_rot and leave p2 unchanged.
		drag(s.p2.x, s.el_bline.height, s.p2.x + 200, s.el_bline.height);
		assertNotEquals(zRot, s.z_rot);
		assertEquals(p2x, s.p2.x, "a drag in 3D edited the drawing");
		float focus = s.foc_dist;
		key(KeyEvent.PRESS, ']');
		key(KeyEvent.RELEASE, ']');
		assertTrue(s.foc_dist > focus);
		// A middle-button click must leave the 3D view.
		mouse(MouseEvent.PRESS, 300, 300, PConstants.CENTER);
		mouse(MouseEvent.RELEASE, 300, 300, PConstants.CENTER);
		assertFalse(s.view_3D);
	}

	@Test
	@Order(9)
	void harmlessMistakes() throws Exception {
		float[] before = { s.p1.x, s.b1.x, s.b1.y, s.t1.x, s.t1.y, s.t1.z, s.plan_bline.end.y };
		// A drag starting on empty canvas selects no control and changes none of the sampled
		// values.
		drag(650, 500, 600, 450);
		assertEquals(s.NONE, s.control);
		assertArrayEquals(before,
				new float[] { s.p1.x, s.b1.x, s.b1.y, s.t1.x, s.t1.y, s.t1.z, s.plan_bline.end.y });

		// Dragging b2 far down must stop at the fold height.
		drag(s.b2.x, s.b2.y, s.b2.x, 500);
		assertEquals(s.fold.height, s.b2.y, EPS);
	}

	@Test
	@Order(10)
	void unfoldingKeepsTrueLengths() throws Exception {
		// Pausing and waiting 200 ms lets the current frame finish before fields are read; finally
		// restarts drawing so later tests still get frames.
		s.noLoop();
		Thread.sleep(200);
		try {
			// Each row is base corner, top corner, unfolded top corner; the unfolded 2D distance
			// must equal the true 3D edge length.
			Stereotomic.Point[][] edges = { { s.b2, s.t2, s.t2b }, { s.b3, s.t3, s.t3a }, { s.b3, s.t3, s.t3b },
					{ s.b4, s.t4, s.t4a }, { s.b4, s.t4, s.t4b }, { s.b1, s.t1, s.t1a }, { s.b1, s.t1, s.t1b },
					{ s.b2, s.t2, s.t2a } };
			for (Stereotomic.Point[] e : edges)
				assertEquals(PApplet.dist(e[0].x, e[0].y, e[0].z, e[1].x, e[1].y, e[1].z), e[0].getDist(e[2]), EPS);
			// The turned-down top face hangs on the b2–b3 face: t3c on t3a, t2c along t3a–t2b.
			assertEquals(0, s.t3c.getDist(s.t3a), EPS);
			// Cross product of t2c−t3a with t2b−t3a; dividing by the t3a–t2b length gives t2c's
			// distance from that line, which must be about 0.
			float cross = (s.t2c.x - s.t3a.x) * (s.t2b.y - s.t3a.y) - (s.t2c.y - s.t3a.y) * (s.t2b.x - s.t3a.x);
			assertEquals(0, cross / s.t3a.getDist(s.t2b), EPS);
		} finally {
			s.loop();
		}
	}

	@Test
	@Order(11)
	void mirrorAndRotate() {
		// Mirroring (2,0) in the line y = x must give (0,2).
		Stereotomic.Point p = s.new Point(2, 0);
		s.new Line(s.new Point(0, 0), s.new Point(10, 10)).mirror(p);
		assertEquals(0, p.x, 1e-4);
		assertEquals(2, p.y, 1e-4);

		Stereotomic.Point origin = s.new Point(0, 0);
		Stereotomic.Point right = s.new Point(10, 0);
		Stereotomic.Point left = s.new Point(-10, 0);
		// A quarter turn must take (10,0) to (0,10) and (−10,0) to (0,−10), fixing the turn
		// direction.
		right.rotateAbout(origin, PConstants.HALF_PI);
		left.rotateAbout(origin, PConstants.HALF_PI);
		assertEquals(0, right.x, 1e-4);
		assertEquals(10, right.y, 1e-4);
		assertEquals(0, left.x, 1e-4);
		assertEquals(-10, left.y, 1e-4);
	}

	@Test
	@Order(12)
	void chooseControlOrder() throws Exception {
		s.noLoop();
		Thread.sleep(200);
		// Saves the coordinates this test overwrites so finally can restore them for any later
		// test.
		float t1x = s.t1.x, t1y = s.t1.y, b1x = s.b1.x, b1y = s.b1.y;
		try {
			// A T corner on top of a B corner: the B corner wins.
			s.t1.x = b1x;
			s.t1.y = b1y;
			s.mouseX = (int) b1x;
			s.mouseY = (int) b1y;
			assertEquals(s.B1_P, s.chooseControl());
			// A base point's plan position on top of a corner: the base point wins.
			s.b1.x = s.p1.x;
			s.b1.y = s.p1.y;
			s.mouseX = (int) s.p1.x;
			s.mouseY = (int) s.p1.y;
			assertEquals(s.P1, s.chooseControl());
			// A hit needs offsets strictly under UMBRA.
			s.mouseX = (int) s.p3.x + s.UMBRA;
			s.mouseY = (int) s.el_bline.height;
			assertEquals(s.NONE, s.chooseControl());
			s.mouseX = (int) s.p3.x + s.UMBRA - 1;
			assertEquals(s.P3, s.chooseControl());
		} finally {
			s.t1.x = t1x;
			s.t1.y = t1y;
			s.b1.x = b1x;
			s.b1.y = b1y;
			s.loop();
		}
	}
}
