/*
 * Interactive two-view drawing of a four-sided solid with base corners b1–b4 and top corners
 * t1–t4, each shown in a plan above a fold line (screen x,y) and in an elevation below it (screen
 * x,z), with four construction points on the base lines fanning ruled lines out to the corners. A
 * mouse press picks one handle through chooseControl; while the left button is held, draw moves
 * that point each frame, and its X, Y or Z setters notify child points, which re-derive themselves
 * from the crossing of their two construction lines. Every frame draw then recomputes the plan
 * centroid, unfolds each side face and the top face into the plan, and renders either drawEm's
 * flat views (optionally into a PDF) or draw3D's orbiting model. The inner classes read sketch
 * fields such as width, centroid and PLAN, so centroid must be set before any unfolding in a
 * frame.
 */
import processing.core.PApplet;
import processing.core.PFont;

/**
 * All geometry lives in the sketch's fields, and Point and Line are inner classes, so their
 * methods reach those fields and PApplet calls such as dist, width and fill directly.
 */
public class Stereotomic extends PApplet {

	// Three views are used: a plan, an elevation, and an oblique (3D) view.
	//     Once the layout is set, the individual faces are "unfolded" (rotated) into the plan.

   // ------------- Drawing boolean + key -----------
	boolean DEBUG = true;
	/**
	 * While false, drawEm paints the PDF button and chooseControl lets it be hit.
	 */
	boolean applet = false;
	/**
	 * Starting true makes the first drawEm frame write a PDF; drawEm clears it after endRecord,
	 * and while it is set the guide and outline strokes switch to their recording shades.
	 */
	boolean record = true;

	// ------Drawing Plane and View Integers -------
	int NONE = 0;
	/**
	 * Control codes returned by chooseControl and tested for equality in draw, so they only need
	 * to be distinct; the _P codes drag a corner in plan and the _E codes drag it in elevation.
	 */
	int BASE1 = 1;
	int BASE2 = 2;
	int P1 = 3;
	int P2 = 4;
	int P3 = 5;
	int P4 = 6;
	int B1_P = 7;
	int B2_P = 8;
	int B3_P = 9;
	int B4_P = 10;
	int T1_P = 11;
	int T2_P = 12;
	int T3_P = 13;
	int T4_P = 14;
	int B1_E = 15;
	int B2_E = 16;
	int B3_E = 17;
	int B4_E = 18;
	int T1_E = 19;
	int T2_E = 20;
	int T3_E = 21;
	int T4_E = 22;
	int PDF_B = 23;

	// ---------- Proximity Information ---------------
	int UMBRA = 4; // the input area considered 'on' target point
	/**
	 * Used only for the y test at the two base-line end handles; their x test still uses UMBRA.
	 */
	int PENUMBRA = 5; // the input area considered 'on' a target line

	// --------- View Parameters + mouse interactions ------------
	boolean view_3D = false;
	/**
	 * Orbit angle of the 3D camera about the vertical, in radians, accumulated by left-drags in
	 * draw3D.
	 */
	float z_rot = 0;
	/**
	 * Camera distance from centroid3D; right-drags and the '[' and ']' keys scale it.
	 */
	float foc_dist; // added in setup
	/**
	 * Only passed through sin in draw3D, so only its value modulo 2π changes the camera height.
	 */
	float yaw = 0;
	/**
	 * Set at each press; draw3D adds an amount proportional to the offset from here on every
	 * frame, so holding the mouse still but off the press point keeps rotating.
	 */
	int mouse_origin_x;
	int mouse_origin_y;
	/**
	 * Midpoint of b1–t3 taken once in setup; the 3D camera keeps aiming there while points move.
	 */
	Point centroid3D; // added in setup

	// ---------- Control + Interaction objecets ------------------
	int control = NONE;

	// ----------- Plan Base Line ---------------
	Point plan_bline_1;
	/**
	 * Both ends get p1–p4 as children, so moving either end through Y makes each construction
	 * point re-read its y and z.
	 */
	Point plan_bline_2;

	// -------------- Construction Points with Base ------------------
	BLinePoint p1;
	/**
	 * Each sits at one x on the elevation base line (giving z) and the plan base line (giving y).
	 */
	BLinePoint p2;
	BLinePoint p3;
	BLinePoint p4;

	// -------------- Points described in Plan, Elevation -------------
	Point b1;
	/**
	 * Base corners start with z on the elevation base line, while top corners carry their own z.
	 */
	Point b2;
	Point b3;
	Point b4;
	Point t1;
	Point t2;
	Point t3;
	Point t4;

	// -------------- Selection, centroid and button points ------------
	Point last;
	/**
	 * Rebuilt each frame in draw as the crossing of the base diagonals; Line.unfoldPt reads it to
	 * pick which way a face opens.
	 */
	Point centroid;
	Point button_pdf;

	// -------------- Unfolding and Spinning (3D) Points ---------------
	Point t1a;
	/**
	 * Top corners unfolded with a side face; each top corner belongs to two faces, so it gets an a
	 * and a b copy.
	 */
	Point t2a;
	Point t3a;
	Point t4a;

	Point t1b;
	Point t2b;
	Point t3b;
	Point t4b;

	/**
	 * The top face laid flat: pulled down about the plan base line, mirrored, moved onto t3a and
	 * turned to line up with t2b.
	 */
	Point t4c;
	Point t1c;
	Point t2c;
	Point t3c;

	// -------------- Derived Lines ---------------
	RLine plan_p1b2;
	/**
	 * Plan rays from a construction point to a corner; each corner sits at the crossing of two of
	 * them.
	 */
	RLine plan_p1t2;

	RLine plan_p2b3;
	RLine plan_p2t3;

	RLine plan_p3b1;
	RLine plan_p3t1;

	RLine plan_p4b2;
	RLine plan_p4t2;

	/**
	 * Same pairs drawn in x–z; top corners use them for elevation drags.
	 */
	RLine el_p1t2;
	RLine el_p2t3;
	RLine el_p3t1;
	RLine el_p4t2;

	/**
	 * Horizontal divider between plan and elevation; its height is the lower bound of plan drags
	 * and upper bound of elevation drags.
	 */
	HLine fold;
	HLine el_bline;

	/**
	 * Sloped plan base line whose end points are draggable handles.
	 */
	BLine plan_bline;

	Line b1t1a;
	Line b1t1b;
	Line b2t2a;
	Line b2t2b;
	Line b3t3a;
	Line b3t3b;
	Line b4t4a;
	Line b4t4b;

	Line t1b_t2a;
	Line t2b_t3a;
	Line t3b_t4a;
	Line t4b_t1a;
	Line t2b_t1c;
	Line t1c_t4c;
	Line t4c_t3a;

	PFont font;

	public void settings() {
		// The OpenGL renderer is needed because draw3D sets a camera and uses three-coordinate
		// vertices.
		size(700, 600, OPENGL);
	}

	public void setup() {
		noFill();
		background(0);

		font = loadFont("Monospace821BT-Roman-12.vlw");
		textFont(font);

		// Setup Base-lines
		plan_bline_1 = new Point(0, height / 2 + 75);
		// With a 700×600 window the base line runs from (0,375) to (700,300), the fold lies at
		// y=400 and the elevation base line at y=575.
		plan_bline_2 = new Point(width, height / 2);
		plan_bline = new BLine(plan_bline_1, plan_bline_2);
		plan_bline.setColor(100);

		// Elevation base-line
		el_bline = new HLine(height - 25);
		el_bline.setColor(100);

		// Need a fold line to delineate two separate views

		fold = new HLine(height / 2 + 100);
		fold.setColor(0, 0, 155);

		// Construction Points on the elevation base-line
		p1 = new BLinePoint(50, el_bline, plan_bline, "V1");
		// Each point takes z from el_bline and y from plan_bline at its x; V1 at x=50 gets z=575
		// and y=375−75·50/700≈369.6.
		p2 = new BLinePoint(100, el_bline, plan_bline, "V2");
		p3 = new BLinePoint(500, el_bline, plan_bline, "V3");
		p4 = new BLinePoint(575, el_bline, plan_bline, "V4");

		p1.setColor(255, 0, 0);
		p2.setColor(255, 0, 0);
		p3.setColor(255, 0, 0);
		p4.setColor(255, 0, 0);

		// One array is shared by both base-line ends.
		Point bases[] = { p1, p2, p3, p4 };

		plan_bline_1.children = bases;
		plan_bline_2.children = bases;

		// Must run after the construction points and lines exist, because it places the corners
		// from them, and before the RLines below, which keep the corner objects themselves as
		// their ends.
		initCornerPoints();

		// Generate Variable Corner Lines, last two points on corner-lines set
		// children
		plan_p1b2 = new RLine(p1, b2);
		// The lines hold the Point objects, so later moves of a corner change these lines without
		// rebuilding them.
		plan_p1t2 = new RLine(p1, t2);
		plan_p2b3 = new RLine(p2, b3);
		plan_p2t3 = new RLine(p2, t3);
		plan_p3b1 = new RLine(p3, b1);
		plan_p3t1 = new RLine(p3, t1);
		plan_p4b2 = new RLine(p4, b2);
		plan_p4t2 = new RLine(p4, t2);

		// Generate Elevation Corner Lines
		el_p1t2 = new RLine(p1, t2, ELEVATION);
		// ELEVATION lines are drawn in x–z and used through getZ and getIntersectZ.
		el_p2t3 = new RLine(p2, t3, ELEVATION);
		el_p3t1 = new RLine(p3, t1, ELEVATION);
		el_p4t2 = new RLine(p4, t2, ELEVATION);

		// links appropriate construction lines for each point
		b1.onLines(plan_p1b2, plan_p3b1);
		// Top corners also get an elevation pair for repositionZ and repoLineZ; base corners get
		// none, so their elevation drags go through slideX on the plan lines.
		t1.onLines(plan_p1t2, plan_p3t1);
		t1.onLinesZ(el_p1t2, el_p3t1);
		b2.onLines(plan_p1b2, plan_p4b2);
		t2.onLines(plan_p1t2, plan_p4t2);
		t2.onLinesZ(el_p1t2, el_p4t2);
		b3.onLines(plan_p4b2, plan_p2b3);
		t3.onLines(plan_p4t2, plan_p2t3);
		t3.onLinesZ(el_p4t2, el_p2t3);
		b4.onLines(plan_p2b3, plan_p3b1);
		t4.onLines(plan_p2t3, plan_p3t1);
		t4.onLinesZ(el_p2t3, el_p3t1);

		// assign children to establish hierarchy and inheritance for redraw
		p4.initChildren (t3, b3);
		// Children form the update cascade: construction points drive corners, b2 and t2 drive
		// their neighbours, and b1, b3, t1, t3 drive b4 or t4. Each X, Y or Z call notifies, so
		// one updatePosition notifies its children three times.
		p3.initChildren (b4, t4);
		p2.initChildren (b4, t4);
		p1.initChildren (b1, t1);
		
		t1.initChildren (t4);
		b1.initChildren (b4);
		t3.initChildren (t4);
		b3.initChildren (b4);
		
		b2.initChildren (b1, b3);
		t2.initChildren (t1, t3);
		
		// Leaves get empty arrays so NotifyChildren returns at once; a null array would throw
		// there.
		b4.children = new Point[0];
		t4.children = new Point[0];

		// Corner whose label and coordinates drawEm prints until another is dragged.
		last = t1;

		// -------------
		centroid3D = new Line(b1, t3).getMidpoint();
		// Initial distance is from p2's plan position at height el_bline.height to centroid3D.
		foc_dist = dist(p2.x, p2.y, el_bline.height, centroid3D.x, centroid3D.y,
				centroid3D.z);

		yaw = -el_bline.height;
		// -------------------------

		button_pdf = new Point(width - 10, 10);

	}

	/**
	 * Runs each frame: applies the current drag while the left button is down in the flat view,
	 * then rebuilds the centroid, the unfolded faces and the top face, and finally draws one of
	 * the two views. control is fixed at press time, so a drag continues even after the cursor
	 * leaves the handle.
	 */
	public void draw() {
		if (mousePressed && (mouseButton == LEFT) && !view_3D) {
			// Holding the button re-arms record each frame, so each held frame writes another PDF.
			if (control == PDF_B)
				record = true;

			// Construction points move only in x; BLinePoint.X re-reads y and z from both base
			// lines before notifying.
			if (control == P1) {
				last = p1;
				last.focus = PLAN;
				p1.X(mouseLimits(0, width, mouseX)); // Needs to be Y as well?
			}
			if (control == P2) {
				last = p2;
				last.focus = PLAN;
				p2.X(mouseLimits(0, width, mouseX));
			}
			if (control == P3) {
				last = p3;
				last.focus = PLAN;
				p3.X(mouseLimits(0, width, mouseX));
			}
			if (control == P4) {
				last = p4;
				last.focus = PLAN;
				p4.X(mouseLimits(0, width, mouseX));
			}

			// reposition snaps the corner to the nearer of its two plan lines and swings the other
			// line to follow; the mouse is clamped so a plan drag stays above the fold.
			if (control == B1_P) {
				last = b1;
				last.focus = PLAN;
				b1.reposition(mouseLimits(0, width, mouseX),
						mouseLimits(0, fold.height, mouseY));
			}
			// b2 is written directly rather than snapped, and its children b1 and b3 then
			// re-derive from their line crossings.
			if (control == B2_P) {
				last = b2;
				last.focus = PLAN;
				b2.X(mouseLimits(0, width, mouseX));
				b2.Y(mouseLimits(0, fold.height, mouseY));
			}
			if (control == B3_P) {
				last = b3;
				last.focus = PLAN;
				b3.reposition(mouseLimits(0, width, mouseX),
						mouseLimits(0, fold.height, mouseY));
			}
			if (control == B4_P) {
				last = b4;
				last.focus = PLAN;
				b4.reposition(mouseLimits(0, width, mouseX),
						mouseLimits(0, fold.height, mouseY));
			}

			// T2 *must* be repositioned last as it bases Z off of it's own
			// position
			//    -how can we fix this??
			
			if (control == T1_P) {
				last = t1;
				last.focus = PLAN;
				t1.reposition(mouseLimits(0, width, mouseX),
						mouseLimits(0, fold.height, mouseY));
			}
			if (control == T2_P) {
				last = t2;
				last.focus = PLAN;
				t2.X(mouseLimits(0, width, mouseX));
				t2.Y(mouseLimits(0, fold.height, mouseY));
			}
			if (control == T3_P) {
				last = t3;
				last.focus = PLAN;
				t3.reposition(mouseLimits(0, width, mouseX),
						mouseLimits(0, fold.height, mouseY));
				// Writing t2's own x back fires its notification, so t1 and t3 re-derive from
				// lines that moved with t3.
				t2.X(t2.x);
			}
			if (control == T4_P) {
				last = t4;
				last.focus = PLAN;
				t4.reposition(mouseLimits(0, width, mouseX),
						mouseLimits(0, fold.height, mouseY));
				t2.X(t2.x);
			}

			if (control == B1_E) {
				last = b1;
				last.focus = ELEVATION;
				// A base corner dragged in elevation can only shift sideways, so only its x is
				// taken from the mouse.
				b1.slideX(mouseLimits(0, width, mouseX));
			}
			if (control == B2_E) {
				last = b2;
				last.focus = ELEVATION;
				b2.slideX(mouseLimits(0, width, mouseX));
			}
			if (control == B3_E) {
				last = b3;
				last.focus = ELEVATION;
				b3.slideX(mouseLimits(0, width, mouseX));
			}
			if (control == B4_E) {
				last = b4;
				last.focus = ELEVATION;
				b4.slideX(mouseLimits(0, width, mouseX));
			}

			if (control == T1_E) {
				last = t1;
				last.focus = ELEVATION;
				// The mouse y is clamped between the fold and the elevation base line, the
				// elevation region.
				t1.repositionZ(mouseLimits(0, width, mouseX),
						mouseLimits(fold.height, el_bline.height, mouseY));
			}
			if (control == T2_E) {
				last = t2;
				last.focus = ELEVATION;
				// t2 is set directly in x and z, unlike the other top corners, which snap to their
				// elevation lines.
				t2.X(mouseLimits(0, width, mouseX));
				t2.Z(mouseLimits(fold.height, el_bline.height, mouseY));
			}
			if (control == T3_E) {
				last = t3;
				last.focus = ELEVATION;
				t3.repositionZ(mouseLimits(0, width, mouseX),
						mouseLimits(fold.height, el_bline.height, mouseY));
			}
			if (control == T4_E) {
				last = t4;
				last.focus = ELEVATION;
				t4.repositionZ(mouseLimits(0, width, mouseX),
						mouseLimits(fold.height, el_bline.height, mouseY));
				t2.X(t2.x);
			}

			if (control == BASE1) {
				// start is the same object as plan_bline_1, whose children are p1–p4, so this
				// drags the whole fan.
				plan_bline.start.Y(mouseLimits(0, fold.height, mouseY));
			}
			if (control == BASE2) {
				plan_bline.end.Y(mouseLimits(0, fold.height, mouseY));
			}

		}

		// define centroid as midpoint in plan
		Line line = new Line(b1, b3);
		// getIntersect returns the crossing x of the two diagonals, and y is then read off the
		// first diagonal; this must come before unfoldPt, which reads centroid.
		float intersect = line.getIntersect(new Line(b2, b4));
		centroid = new Point(intersect, line.getY(intersect));

		// Each top corner is swung flat about a plan ray through a base corner, keeping its edge
		// length to that base corner.
		t2b = plan_p4b2.unfoldPt(t2, b2);
		t3a = plan_p4b2.unfoldPt(t3, b3);
		t3b = plan_p2b3.unfoldPt(t3, b3);
		t4a = plan_p2b3.unfoldPt(t4, b4);
		t4b = plan_p3b1.unfoldPt(t4, b4);
		t1a = plan_p3b1.unfoldPt(t1, b1);
		t1b = plan_p1b2.unfoldPt(t1, b1);
		t2a = plan_p1b2.unfoldPt(t2, b2);

		// Pull top points down to the front face, use xz mirror
		t1c = plan_bline.unfoldPt(t1, p3);
		// BLine.unfoldPt pulls each top corner down about the plan base line, centred on p3 or p4,
		// keeping the root nearer the rough unfolded point.
		t2c = plan_bline.unfoldPt(t2, p4);
		t3c = plan_bline.unfoldPt(t3, p4);
		t4c = plan_bline.unfoldPt(t4, p3);
		// mirror writes into t1c and t4c in place, reflecting them across the t3c–t2c edge.
		Line mirrorLine = new Line(t3c, t2c);
		mirrorLine.mirror(t1c);
		mirrorLine.mirror(t4c);

		// then translate to right position from t3a
		float dx = t3a.x - t3c.x;
		// Shift all four so t3c lands on t3a, joining the top face to the unfolded side face
		// there.
		float dy = t3a.y - t3c.y;
		t1c.x = t1c.x + dx;
		t1c.y = t1c.y + dy;
		t2c.x = t2c.x + dx;
		t2c.y = t2c.y + dy;
		t3c.x = t3c.x + dx;
		t3c.y = t3c.y + dy;
		t4c.x = t4c.x + dx;
		t4c.y = t4c.y + dy;

		// then rotate top-level by rotation offset between t2b-t3a and t2c-t3c
		dy = t2c.y - t3c.y;
		dx = t2c.x - t3c.x;
		float dx2 = t2b.x - t3a.x;
		float dy2 = t2b.y - t3a.y;
		// atan returns only angles in (−π/2, π/2); adding π when dx>0 makes both angles point
		// along the reversed vector. For dx=1, dy=1 that gives 5π/4, the direction of (−1,−1), and
		// for dx=−1, dy=1 it gives −π/4, the direction of (1,−1).
		float angleC = atan(dy / dx);
		float angleB = atan(dy2 / dx2);
		if (dx2 > 0)
			angleB += PI;
		if (dx > 0)
			angleC += PI;
		// Since both angles use the same reversed convention, their difference is the true turn
		// that carries edge t3c→t2c onto t3a→t2b.
		float rotation = angleB - angleC;
		t2c.rotateAbout(t3c, rotation);
		t4c.rotateAbout(t3c, rotation);
		// t3c is the pivot and stays put; rotateAbout writes x and y directly, so no notifications
		// fire.
		t1c.rotateAbout(t3c, rotation);

		// Middle click or the '3' key flips this; in the 3D view left-drags orbit the camera and
		// do not move points.
		if (view_3D)
			draw3D();
		else
			drawEm();
	}

	public void mousePressed() {
		// draw3D measures its rotation and zoom from this press position.
		mouse_origin_x = mouseX;
		mouse_origin_y = mouseY;
		// The handle is chosen once per press, and draw keeps using it until the next press.
		control = chooseControl();
	}

	/**
	 * Tests run in a fixed order and the first hit wins, so where handles overlap construction
	 * points beat plan corners, plan corners beat elevation corners, and bases beat tops. Hits are
	 * strict, |d|<UMBRA, so a cursor 3 pixels off selects while one 4 pixels off does not. A
	 * construction point can be grabbed at its plan y or on the elevation base line.
	 */
	public int chooseControl() {
		if (abs(mouseX - p1.x) < UMBRA
				&& (abs(mouseY - el_bline.height) < UMBRA || abs(mouseY
						- p1.y) < UMBRA))
			return P1;
		else if (abs(mouseX - p2.x) < UMBRA
				&& (abs(mouseY - el_bline.height) < UMBRA || abs(mouseY
						- p2.y) < UMBRA))
			return P2;
		else if (abs(mouseX - p3.x) < UMBRA
				&& (abs(mouseY - el_bline.height) < UMBRA || abs(mouseY
						- p3.y) < UMBRA))
			return P3;
		else if (abs(mouseX - p4.x) < UMBRA
				&& (abs(mouseY - el_bline.height) < UMBRA || abs(mouseY
						- p4.y) < UMBRA))
			return P4;
		else if (abs(mouseX - b1.x) < UMBRA && abs(mouseY - b1.y) < UMBRA)
			return B1_P;
		else if (abs(mouseX - b2.x) < UMBRA && abs(mouseY - b2.y) < UMBRA)
			return B2_P;
		else if (abs(mouseX - b3.x) < UMBRA && abs(mouseY - b3.y) < UMBRA)
			return B3_P;
		else if (abs(mouseX - b4.x) < UMBRA && abs(mouseY - b4.y) < UMBRA)
			return B4_P;
		else if (abs(mouseX - t1.x) < UMBRA && abs(mouseY - t1.y) < UMBRA)
			return T1_P;
		else if (abs(mouseX - t2.x) < UMBRA && abs(mouseY - t2.y) < UMBRA)
			return T2_P;
		else if (abs(mouseX - t3.x) < UMBRA && abs(mouseY - t3.y) < UMBRA)
			return T3_P;
		else if (abs(mouseX - t4.x) < UMBRA && abs(mouseY - t4.y) < UMBRA)
			return T4_P;

		else if (abs(mouseX - b1.x) < UMBRA && abs(mouseY - el_bline.height) < UMBRA)
			return B1_E;
		else if (abs(mouseX - b2.x) < UMBRA && abs(mouseY - el_bline.height) < UMBRA)
			return B2_E;
		else if (abs(mouseX - b3.x) < UMBRA && abs(mouseY - el_bline.height) < UMBRA)
			return B3_E;
		else if (abs(mouseX - b4.x) < UMBRA && abs(mouseY - el_bline.height) < UMBRA)
			return B4_E;
		else if (abs(mouseX - t1.x) < UMBRA && abs(mouseY - t1.z) < UMBRA)
			return T1_E;
		else if (abs(mouseX - t2.x) < UMBRA && abs(mouseY - t2.z) < UMBRA)
			return T2_E;
		else if (abs(mouseX - t3.x) < UMBRA && abs(mouseY - t3.z) < UMBRA)
			return T3_E;
		else if (abs(mouseX - t4.x) < UMBRA && abs(mouseY - t4.z) < UMBRA)
			return T4_E;

		else if (abs(mouseX - 0) < UMBRA
				&& abs(mouseY - plan_bline.start.y) < PENUMBRA)
			return BASE1;
		else if (abs(mouseX - width) < UMBRA
				&& abs(mouseY - plan_bline.end.y) < PENUMBRA)
			return BASE2;
		else if (abs(mouseX - button_pdf.x) < 4 && abs(mouseY - button_pdf.y) < 4
				&& !applet)
			return PDF_B;

		else
			return NONE; // '0'
	}

	public void mouseReleased() {
		// Only the middle button is handled here; control stays set after release, but draw
		// applies it only while the left button is down.
		if (mouseButton == CENTER) {
			view_3D = !view_3D;
			if (DEBUG)
				println(str(view_3D));
		}
	}

	public void keyReleased() {
		if (key == '3') {
			view_3D = !view_3D;
		}

	}

	/**
	 * Clamps value into [min, max]; for example (0, 400, 450) gives 400 and (0, 400, −5) gives 0.
	 */
	public float mouseLimits(float min, float max, float value) {
		if (value > max)
			return max;
		else if (value < min)
			return min;
		else
			return value;
	}

	public float getY(float x, float start, float end) { // should use the line method
		// Value at x of the straight line from (0,start) to (width,end); with width 700, start 375
		// and end 300, x=350 gives 337.5.
		return (end - start) / width * x + start;
	}

	public float setPt(float pt_x, float x1, float y1, float x2, float y2) {
		// Y at pt_x on the line through (x1,y1) and (x2,y2); equal x values make the slope
		// infinite or NaN.
		float slope = (y2 - y1) / (x2 - x1);
		return slope * pt_x + (y1 - (slope * x1));
	}

	public float intersect(float x1, float y1, float x2, float y2, float x3, float y3,
			float x4, float y4) {
		// Returns the x where the two lines cross, from equating their slope–intercept forms;
		// equal slopes divide by zero.
		float slope1 = (y2 - y1) / (x2 - x1);
		float slope2 = (y4 - y3) / (x4 - x3);
		return (y3 - (slope2 * x3) - (y1 - (slope1 * x1)))
				/ (slope1 - slope2);
	}

	// =================== Point Object =================
	class Point {
		/**
		 * x is screen column in both views, y the plan row and z the elevation row on screen, not
		 * a depth; draw3D negates z to build the model.
		 */
		float x = 0;
		float y = 0;
		float z = 0;
		int pcolor = 255;
		int rgb[] = new int[3];
		/**
		 * Selects whether drawPoint uses the rgb triple or the grey pcolor.
		 */
		boolean isRGB;
		String txtID = "txt";
		int focus;
		
		Line on_line_1;// used in Z as ZX (elevation) line
		Line on_line_2;// used in Z as ZY line
		Line on_lineZ_1;
		Line on_lineZ_2;
		
		// Needs to look up children at creation to establish hierarchy
		Point children[];

		Point() {
			focus = PLAN;
		}
		
		Point(float x) {
			focus = PLAN;
			this.x = x;
		}

		Point(float x, float y) {
			focus = PLAN;
			this.x = x;
			this.y = y;
		}

		Point(float x, float y, String txtID) {
			focus = PLAN;
			this.x = x;
			this.y = y;
			this.txtID = txtID;
		}

		Point(float x, float y, float z) {
			focus = PLAN;
			this.x = x;
			this.y = y;
			this.z = z;
		}

		Point(float x, float y, float z, String txtID) {
			focus = PLAN;
			this.x = x;
			this.y = y;
			this.z = z;
			this.txtID = txtID;
		}

		/**
		 * Setters notify children, while direct field writes, as in rotateAbout, mirror and the
		 * top-face placement in draw, do not.
		 */
		public void X(float x) {
			this.x = x;
			NotifyChildren();
		}

		public void Y(float y) {
			this.y = y;
			NotifyChildren();
		}
		
		public void Z(float z) {
			this.z = z;
			NotifyChildren();
		}

		public void setColor(int pcolor) {
			isRGB = false;
			this.pcolor = pcolor;
		}

		public void setColor(int red, int green, int blue) {
			isRGB = true;
			rgb[0] = red;
			rgb[1] = green;
			rgb[2] = blue;
		}

		/**
		 * Draws the same point twice, once in plan at (x,y) and once in elevation at (x,z); its
		 * own colour replaces any fill set just before the call.
		 */
		public void drawPoint() {
			if (isRGB)
				fill(rgb[0], rgb[1], rgb[2]);
			else
				fill(pcolor);
			noStroke();
			rect(x, y, 4, 4);
			rect(x, z, 4, 4);

		}
		
		//Determine line relationship with optional input of lines
		public void onLines(Line on_line_1, Line on_line_2){
			this.on_line_1 = on_line_1;
			this.on_line_2 = on_line_2;
		}
		
		public void onLinesZ(Line on_lineZ_1, Line on_lineZ_2){
			this.on_lineZ_1 = on_lineZ_1;
			this.on_lineZ_2 = on_lineZ_2;
		}
		
		//Update children 
		public void NotifyChildren(){
			if(children.length == 0) return;
			
			for(int i=0; i<children.length; i++){
				children[i].updatePosition();
			}
		}
		
		//updatePosition, if no on_lines exists, function will break at null pointer
		public void updatePosition(){
			//update X for intersections	
			X(on_line_1.getIntersect(on_line_2));
			
			//update parallel Y and Z (B_E)
			Y(on_line_1.getY(this.x));
			// on_line_1 is a plan ray, so z is interpolated between its end points' z at the new
			// x; for a base corner both ends lie on the ground line, so z stays there.
			Z(on_line_1.getZ(this.x));
		}
		
		//reposition proximate points on either lines
		public void reposition(float new_x, float new_y){
			//define perpendiculars
			on_line_1.getSlopeY();
			// Y-intercept of the perpendicular to on_line_1 through the mouse, whose slope is
			// −1/slope_y.
			float normal_1_int = new_y - (-1/on_line_1.slope_y * new_x);
			
			// The second point only fixes the direction of the perpendicular.
			Point cmouse = new Point(new_x, new_y);
			Line normal_1 = new Line(cmouse, new Point(0, normal_1_int));
			
			//get points of intersection
			float x_1 = on_line_1.getIntersect(normal_1);
			Point p1 = new Point(  x_1, 
								 	on_line_1.getY(x_1)   );
			
			
			on_line_2.getSlopeY();
			float normal_2_int = new_y - (-1/on_line_2.slope_y * new_x);
			Line normal_2 = new Line(cmouse, new Point(0, normal_2_int));
			 
			float x_2 = on_line_2.getIntersect(normal_2);
			Point p2 = new Point(  x_2, 
											 on_line_2.getY(x_2)	);
			
			//set point to most proximate intersect, update corresponding line
			if(cmouse.getDist(p1) < cmouse.getDist(p2)){
				// The corner slides along the nearer line, and the other line is then swung to
				// pass through the new position.
				this.X(p1.x);
				this.Y(p1.y);				
				repoLine(on_line_2, p1);		
			}
			else{
				this.X(p2.x);
				this.Y(p2.y);
				repoLine(on_line_1, p2);
			}
		}
		
		//shared x+ basic (plan) line only) or shift points for plan axis
		public void slideX(float new_x){
			// The point's own fields are not written here; it moves only through the end updates
			// below and the notifications they trigger.
			Point new_coord = new Point(new_x, this.y);
			repoLine(on_line_1, new_coord);
			repoLine(on_line_2, new_coord);
		}
		
		//reposition Z proximate point
		public void repositionZ(float new_x, float new_z){
			//define perpendiculars
			on_lineZ_1.getSlopeZ();
			// Same perpendicular construction as reposition, done in x–z with the elevation lines.
			float normal1_zint = new_z - (-1/on_lineZ_1.slope_z * new_x);
			
			// y is 0 because only x and z take part in the elevation distances and slopes.
			Point c1mouse = new Point(new_x, 0, new_z);
			Line normal1_zline = new Line(c1mouse, new Point(0, 0, normal1_zint), ELEVATION);

			float x_1 = on_lineZ_1.getIntersectZ(normal1_zline);
			Point p1 = new Point(  x_1, 
						 	0,
						 	on_lineZ_1.getZ(x_1)   );
			
			
			on_lineZ_2.getSlopeZ();
			float normal2_zint = new_z - (-1/on_lineZ_2.slope_z * new_x);
			
			Line normal2_zline = new Line(c1mouse, new Point(0, 0, normal2_zint), ELEVATION);
			 
			float x_2 = on_lineZ_2.getIntersectZ(normal2_zline);
			Point p2 = new Point(  x_2, 
											0,
											 on_lineZ_2.getZ(x_2)	);
			
			//set point to most proximate intersect, update corresponding line
			if(c1mouse.getDistZ(p1) < c1mouse.getDistZ(p2)){
				// Keeps the nearer foot and swings the other elevation line through it.
				this.X(p1.x);
				this.Z(p1.z);				
				repoLineZ(on_lineZ_2, p1);
			}
			else{
				this.X(p2.x);
				this.Z(p2.z);
				repoLineZ(on_lineZ_1, p2);
			}
		}
		
		
		/**
		 * Turns line about its fixed start so it passes through new_point, then moves line's end
		 * corner to where that turned line crosses the end's other plan line. When the end is the
		 * corner being dragged, that crossing is new_point itself; otherwise a neighbouring corner
		 * moves.
		 */
		public void repoLine(Line line, Point new_point){
			 //corresponding line to potentially move
			 Line corresponding =  line ==  line.end.on_line_1 ? 
					 						line.end.on_line_2 : 
					 						line.end.on_line_1;  
			 
			 Line new_line = new Line(line.start, new_point);
			
			 // Both are read before the end moves, since corresponding may end at line.end itself.
			 float cross_x = new_line.getIntersect(corresponding);
			 float cross_y = corresponding.getY(cross_x);
			 // X and Y are set one after the other, so children are notified once with the new x
			 // and old y, then again with both.
			 line.end.X( cross_x );
			 line.end.Y( cross_y );
		}
		
		/**
		 * Elevation counterpart of repoLine, reading the end's elevation pair and writing x and z.
		 */
		public void repoLineZ(Line line_z, Point new_point){
			 //corresponding line to potentially move
			 Line corr_line_z =  line_z ==  line_z.end.on_lineZ_1 ? 
					 						line_z.end.on_lineZ_2 : 
					 						line_z.end.on_lineZ_1;  
			 
			 Line new_line_z = new Line(line_z.start, new_point, ELEVATION);
			
			 float cross_x = new_line_z.getIntersectZ(corr_line_z);
			 float cross_z = corr_line_z.getZ(cross_x);
			 line_z.end.X( cross_x );
			 line_z.end.Z( cross_z );
		}
			
		public float getDist(Point that){
			return dist(this.x, this.y, that.x, that.y);
		}
		
		public float getDistZ(Point that){
			// Distance in the x–z elevation only; y is ignored.
			return dist(this.x, this.z, that.x, that.z);
		}
		
		/**
		 * Replaces any earlier children array rather than appending to it.
		 */
		public void initChildren(Point child){
			children = new Point[1];
			children[0] = child;
		}
		
		public void initChildren(Point child_1, Point child_2){
			children = new Point[2];
			children[0] = child_1;
			children[1] = child_2;
		}
		
		/**
		 * Same reversed-angle convention as in draw: atan plus π when dx>0 gives the angle of
		 * fixed−this, and the extra π below turns it back before adding delta_angle. Only x and y
		 * change, and the radius is kept.
		 */
		public void rotateAbout(Point fixed, float delta_angle){//radian
			float dy = this.y - fixed.y;
			float dx = this.x - fixed.x;
			float radius = dist(this.x, this.y, fixed.x, fixed.y);
			float angle = atan(dy/dx);
			if(dx>0) angle += PI;
			float new_angle = angle + delta_angle + PI; //to eliminate inversion
			this.x = fixed.x + cos(new_angle) * radius;
			this.y = fixed.y + sin(new_angle) * radius;
		}
		
	}

	/**
	 * A point tied to both base lines at one x: on_line_1 is the elevation base line, whose y is
	 * stored as z, and on_line_2 is the plan base line.
	 */
	class BLinePoint extends Point {

		/**
		 * The implicit Point() call sets focus; children are assigned later in setup, before any
		 * move.
		 */
		BLinePoint(int new_x, Line top, Line plan, String txtID) {
			x = new_x;
			on_line_1 = top;
			on_line_2 = plan;

			z = on_line_1.getY(x);
			y = on_line_2.getY(x);
			this.txtID = txtID;
		}

		// pass changes through all other points connected to base_line m'kay
		public void X(float x) {
			// The x change drags y and z along both base lines before any child is told.
			this.x = x;
			this.z = on_line_1.getY(this.x);
			this.y = on_line_2.getY(this.x);

			NotifyChildren();

		}

		/**
		 * Unlike Point, it draws the elevation square first; both squares are the same size.
		 */
		public void drawPoint() {
			if (isRGB)
				fill(rgb[0], rgb[1], rgb[2]);
			else
				fill(pcolor);
			noStroke();
			rect(x, z, 4, 4);
			rect(x, y, 4, 4);
		}

		public void updatePosition() {
			// Called when a base-line end moves; Z and Y each notify, so the children recompute
			// twice.
			Z(on_line_1.getY(this.x));
			Y(on_line_2.getY(this.x));
		}

	}

	// ================== Line Object ===========================
	class Line {
		Point start;
		Point end;
		int lcolor = 255;
		int rgb[];
		/**
		 * Cache fields overwritten on each getSlopeY or getSlopeZ call; every reader recomputes
		 * first, so values track the current end points.
		 */
		float slope_y; // calculate only when needed
		float slope_z; // calculate only when needed
		float slope_normal; // calculate when slope calculated
		float y_int;
		float z_int;
		boolean isRGB;
		/**
		 * Chooses whether drawLine uses y or z as the screen row.
		 */
		int plane = PLAN;

		Line(Point start, Point end) {
			this.start = start;
			this.end = end;
		}

		Line(Point start, Point end, int plane) {
			this.start = start;
			this.end = end;
			this.plane = plane;
		}

		public void setStart(Point start) {
			this.start = start;
		}

		public void setEnd(Point end) {
			this.end = end;
		}

		public void setColor(int lcolor) {
			isRGB = false;
			this.lcolor = lcolor;
		}

		public void setColor(int red, int green, int blue) {
			isRGB = true;
			rgb = new int[3];
			rgb[0] = red;
			rgb[1] = green;
			rgb[2] = blue;
		}

		public void drawLine() {
			if (isRGB)
				stroke(rgb[0], rgb[1], rgb[2]);
			else
				stroke(lcolor);
			noFill();
			if (plane == PLAN)
				line(start.x, start.y, end.x, end.y);
			else
				line(start.x, start.z, end.x, end.z);
		}

		public float getX(float pt_y) {
			float slope = (end.y - start.y) / (end.x - start.x);
			// Solves y = m·x + b for x; a horizontal line has slope 0 and divides by zero.
			return (pt_y - (start.y - (slope * start.x))) / slope;
		}

		public float getY(float pt_x) {
			getSlopeY();
			getYInt();
			// getYInt must follow getSlopeY because it reads the slope just computed.
			return slope_y * pt_x + y_int;
		}

		public float getZ(float pt_x) {
			getSlopeZ();
			getZInt();
			return slope_z * pt_x + z_int;
		}

		public float getIntersect(Line secondline) {
			getSlopeY();
			secondline.getSlopeY();

			getYInt();
			secondline.getYInt();

			// With y=x (slope 1, intercept 0) and y=−x+10, this gives (10−0)/(1+1)=5.
			return (secondline.y_int - y_int) / (slope_y - secondline.slope_y);
		}

		public float getIntersectZ(Line secondline) {
			getSlopeZ();
			secondline.getSlopeZ();

			getZInt();
			secondline.getZInt();

			// Same crossing formula in x–z, using z slopes and intercepts.
			return (secondline.z_int - z_int) / (slope_z - secondline.slope_z);
		}

		public void getSlopeY() {
			// despite being updated when needed, we'll recalculate each time
			if (end.x == start.x) {
				slope_y = 0;
				slope_normal = 0;
			} else {
				slope_y = (end.y - start.y) / (end.x - start.x);
				slope_normal = -1 / slope_y;
			}
		}

		public void getYInt() {
			y_int = start.y - (slope_y * start.x);
		}

		public void getSlopeZ() {
			// despite being updated when needed, we'll recalculate each time
			slope_z = (end.z - start.z) / (end.x - start.x);
		}

		/**
		 * Reads slope_z, so getSlopeZ must run first.
		 */
		public void getZInt() {
			z_int = start.z - (slope_z * start.x);
		}

		/**
		 * Swings a top corner flat about this line: its partner point lands on the perpendicular
		 * to this line through compare's plan position, at the corner's swung length from center.
		 * Of the two circle crossings, the one farther from centroid is returned.
		 */
		public Point unfoldPt(Point compare, Point center) {
			// Edge length seen in the elevation between the top point and the base point.
			float dist_z = compare.getDistZ(center);

			Point pt_unfolded = new Point(center.x + dist_z, compare.y, 0);

			// Flat length combining the elevation length with the plan offset in y: √(dist_z² +
			// (compare.y − center.y)²).
			float radius = center.getDist(pt_unfolded);

			// generate line with slope!!
			getSlopeY();
			// Y-intercept of the perpendicular to this line through compare.
			float knownLine_yInt = compare.y
					- ((-1 / slope_y) * compare.x);
			Line keepDistance = new Line(compare, new Point(0, knownLine_yInt));

			// measure to given x == width
			keepDistance.start = new Point(width,
					keepDistance.getY(width));

			// Replacing start with another point on the same line leaves the slope and intercept
			// unchanged.
			keepDistance.getSlopeY();
			keepDistance.getYInt();
			float k_slope = keepDistance.slope_y;
			float k_int = keepDistance.y_int;

			// solve for cross point in x using quadradic
			float root1 = (-(2 * k_slope * (k_int - center.y) - 2 * center.x) + sqrt(sq(
					2 * k_slope * (k_int - center.y) - 2 * center.x) - 
					4 * (sq(k_slope) + 1) * (sq(center.x) 
					+ sq(k_int - center.y) - radius * radius))) / (2 * sq(k_slope) + 2);
			// Roots of (1+k²)x² + (2k(b−cy) − 2cx)x + cx² + (b−cy)² − r² = 0, the line y=kx+b
			// meeting the circle of radius r about center; a negative discriminant makes both
			// roots NaN.
			float root2 = (-(2 * k_slope * (k_int - center.y) - 2 * center.x) - sqrt(sq(
					2 * k_slope * (k_int - center.y) - 2 * center.x) - 
					4 * (sq(k_slope) + 1) * (sq(center.x) 
					+ sq(k_int - center.y) - radius * radius))) / (2 * sq(k_slope) + 2);

			// keep the root farther from the centroid
			// The crossing farther from the field centroid is kept, so faces open outward. That
			// field is read here, so draw must set it before any unfolding.
			Point pt1 = new Point(root1, keepDistance.getY(root1), 0);
			Point pt2 = new Point(root2, keepDistance.getY(root2), 0);
			return ((centroid.getDist(pt1) > centroid.getDist(pt2)) ? pt1
					: pt2);
		}

		/**
		 * Reflects target across this line in place: finds the foot of the perpendicular, then
		 * moves target twice its offset to it. For y=x and target (2,0) the foot is (1,1) and
		 * target becomes (0,2).
		 */
		public void mirror(Point target) {
			getSlopeY();
			float target_yInt = target.y
					- ((-1 / slope_y) * target.x);
			Line normalLine = new Line(target, new Point(0, target_yInt));
			Point new_point = new Point(getIntersect(normalLine),
					getY(getIntersect(normalLine)));
			// then use vector to reset xy
			target.x += 2 * (new_point.x - target.x);
			target.y += 2 * (new_point.y - target.y);
		}

		public Point getMidpoint() {
			// Averages all three coordinates.
			return new Point((end.x - start.x) / 2 + start.x, (end.y - start.y)
					/ 2 + start.y, (end.z - start.z) / 2 + start.z);
		}

	}

	/**
	 * Grey ray used for construction lines; its own isRGB and lcolor hide Line's, while setColor
	 * writes Line's copies, which drawLine reads.
	 */
	class RLine extends Line {
		boolean isRGB = false;
		int lcolor = 125;

		RLine(Point start, Point end) {
			super(start, end);
			setColor(125);
		}

		RLine(Point start, Point end, int plane) {
			super(start, end, plane);
			setColor(125);
		}
	}

	/**
	 * Horizontal line across the full width at a fixed screen y; both end points have y=height, so
	 * getY returns height at every x.
	 */
	class HLine extends Line {
		float height;

		HLine(float height) {
			super(new Point(0, height), new Point(width, height));
			this.height = height;
		}

	}

	/**
	 * Plan base line whose two end points are drawn as green handles with it.
	 */
	class BLine extends Line {

		BLine(Point start, Point end) {
			super(start, end);
			start.setColor(0, 155, 0);
			end.setColor(0, 155, 0);
		}

		/**
		 * The line is always drawn in plan and its end points are drawn after it.
		 */
		public void drawLine() {
			if (isRGB)
				stroke(rgb[0], rgb[1], rgb[2]);
			else
				stroke(lcolor);
			noFill();
			line(start.x, start.y, end.x, end.y);
			start.drawPoint();
			end.drawPoint();
		}

		/**
		 * Same construction as Line.unfoldPt, but the returned crossing is the one nearer
		 * pt_unfolded instead of the one farther from centroid.
		 */
		public Point unfoldPt(Point compare, Point center) {
			float dist_z = compare.getDistZ(center);

			Point pt_unfolded = new Point(center.x + dist_z, compare.y, 0);

			float radius = center.getDist(pt_unfolded);

			// generate line with slope!!
			getSlopeY();
			float knownLine_yInt = compare.y
					- ((-1 / slope_y) * compare.x);
			Line keepDistance = new Line(compare, new Point(0, knownLine_yInt));

			// measure to given x == width
			keepDistance.start = new Point(width,
					keepDistance.getY(width));

			keepDistance.getSlopeY();
			keepDistance.getYInt();
			float k_slope = keepDistance.slope_y;
			float k_int = keepDistance.y_int;

			// solve for cross point in x using quadradic
			float root1 = (-(2 * k_slope * (k_int - center.y) - 2 * center.x) + sqrt(sq(
					2 * k_slope * (k_int - center.y) - 2 * center.x) - 
					4 * (sq(k_slope) + 1) * (sq(center.x) 
					+ sq(k_int - center.y) - radius * radius))) / (2 * sq(k_slope) + 2);
			float root2 = (-(2 * k_slope * (k_int - center.y) - 2 * center.x) - sqrt(sq(
					2 * k_slope * (k_int - center.y) - 2 * center.x) - 
					4 * (sq(k_slope) + 1) * (sq(center.x) 
					+ sq(k_int - center.y) - radius * radius))) / (2 * sq(k_slope) + 2);

			// keep the root nearer to the unfolded point
			// Here the crossing nearer pt_unfolded is kept, not the one chosen by the centroid.
			Point pt1 = new Point(root1, keepDistance.getY(root1), 0);
			Point pt2 = new Point(root2, keepDistance.getY(root2), 0);
			return ((pt_unfolded.getDist(pt1) < pt_unfolded.getDist(pt2)) ? pt1
					: pt2);
		}

	}

	// ===================== main draw function =======================
	public void drawEm() {

		// Set up pdf export if desired --------------------------------
		String pdfName = "";

		// Resets the camera that draw3D may have moved, so flat coordinates map straight to the
		// screen.
		camera();
		background(0);

		if (!applet) {
			noStroke();
			// rectMode CENTER also centres the point squares drawn by drawPoint.
			rectMode(CENTER);
			fill(255, 255, 0);
			rect(button_pdf.x, button_pdf.y, 8, 8);
		}

		if (record) {
			// millis() gives each export a distinct name within one run.
			pdfName = "pdf/stereotomic-" + millis() + ".pdf";
			beginRecord(PDF, pdfName);
		}

		noFill();

		// ----------- general (non-point) background DRAWING LINES ---------------
		plan_bline.drawLine();
		el_bline.drawLine();
		fold.drawLine();

		// Projection guides between the two views are dim grey, and a lighter grey while
		// recording.
		stroke(50);
		if (record)
			stroke(200);
		// Vertical projector from each construction point's elevation row to its plan row.
		line(p1.x, p1.z, p1.x, p1.y);
		line(p2.x, p2.z, p2.x, p2.y);
		line(p3.x, p3.z, p3.x, p3.y);
		line(p4.x, p4.z, p4.x, p4.y);

		plan_p1b2.drawLine();
		plan_p1t2.drawLine();

		plan_p2b3.drawLine();
		plan_p2t3.drawLine();

		plan_p3b1.drawLine();
		plan_p3t1.drawLine();

		plan_p4b2.drawLine();
		plan_p4t2.drawLine();

		el_p1t2.drawLine();
		el_p2t3.drawLine();
		el_p3t1.drawLine();
		el_p4t2.drawLine();

		stroke(50);
		if (record)
			stroke(200);
		line(b1.x, el_bline.height, b1.x, b1.y);
		line(b2.x, el_bline.height, b2.x, b2.y);
		line(b3.x, el_bline.height, b3.x, b3.y);
		line(b4.x, el_bline.height, b4.x, b4.y);

		line(t1.x, t1.z, t1.x, t1.y);
		line(t2.x, t2.z, t2.x, t2.y);
		line(t3.x, t3.z, t3.x, t3.y);
		line(t4.x, t4.z, t4.x, t4.y);

		// OuterEdge Shape Drawing
		stroke(255);
		if (record)
			stroke(0);
		// Repeating the first vertex closes the outline.
		beginShape();
		vertex(b1.x, b1.y);
		vertex(b2.x, b2.y);
		vertex(b3.x, b3.y);
		vertex(b4.x, b4.y);
		vertex(b1.x, b1.y);
		endShape();

		beginShape();
		// Base corners are drawn on the ground line in elevation.
		vertex(b1.x, el_bline.height);
		vertex(b2.x, el_bline.height);
		vertex(b3.x, el_bline.height);
		vertex(b4.x, el_bline.height);
		vertex(b1.x, el_bline.height);
		endShape();

		beginShape();
		vertex(t1.x, t1.y);
		vertex(t2.x, t2.y);
		vertex(t3.x, t3.y);
		vertex(t4.x, t4.y);
		vertex(t1.x, t1.y);
		endShape();

		beginShape();
		vertex(t1.x, t1.z);
		vertex(t2.x, t2.z);
		vertex(t3.x, t3.z);
		vertex(t4.x, t4.z);
		vertex(t1.x, t1.z);
		endShape();

		line(b1.x, el_bline.height, t1.x, t1.z);
		line(b1.x, b1.y, t1.x, t1.y);

		line(b2.x, b2.y, t2.x, t2.y);
		line(b2.x, el_bline.height, t2.x, t2.z);

		line(b3.x, b3.y, t3.x, t3.y);
		line(b3.x, el_bline.height, t3.x, t3.z);

		line(b4.x, el_bline.height, t4.x, t4.z);
		line(b4.x, b4.y, t4.x, t4.y);

		// Interior Lines Drawing -----------
		// unfolding
		stroke(150, 200, 0);
		// Net of the side faces: each base corner sits between the unfolded copies of the two top
		// corners of its neighbouring faces.
		beginShape();
		vertex(b2.x, b2.y);
		vertex(t2b.x, t2b.y);
		vertex(t3a.x, t3a.y);
		vertex(b3.x, b3.y);
		vertex(t3b.x, t3b.y);
		vertex(t4a.x, t4a.y);
		vertex(b4.x, b4.y);
		vertex(t4b.x, t4b.y);
		vertex(t1a.x, t1a.y);
		vertex(b1.x, b1.y);
		vertex(t1b.x, t1b.y);
		vertex(t2a.x, t2a.y);
		vertex(b2.x, b2.y);
		endShape();

		// axis spin
		beginShape();
		vertex(t1c.x, t1c.y);
		vertex(t2c.x, t2c.y);
		vertex(t3c.x, t3c.y);
		vertex(t4c.x, t4c.y);
		vertex(t1c.x, t1c.y);
		endShape();

		// ---------------- PDF Complete --------------------------
		if (record) {
			// Recording ends before the points and readout are drawn, so those are not in the PDF;
			// record is cleared so the next frame is not recorded.
			endRecord();
			link(pdfName);
			record = false;
		}

		// ----------- Final object elements ----------------------
		noStroke();
		rectMode(CENTER);

		// Each drawPoint sets its own fill, so these fills are overridden.
		fill(0, 255, 0);
		b1.drawPoint();
		b2.drawPoint();
		b3.drawPoint();
		b4.drawPoint();
		fill(255, 255, 0);
		t1.drawPoint();
		t2.drawPoint();
		t3.drawPoint();
		t4.drawPoint();

		p1.drawPoint();
		p2.drawPoint();
		p3.drawPoint();
		p4.drawPoint();

		fill(255, 100, 0);
		textFont(font);
		// Heights are measured up from the fold and the base line; with the initial layout B1
		// reads (350,225,0).
		text(last.txtID + "\n(" + (int) last.x + "," + (int) (fold.height - last.y) + ","
				+ (int) (el_bline.height - last.z) + ")", 50, 20, 90, 30);
	}

	/**
	 * 3D view: the camera orbits centroid3D with left-drags, zooms with right-drags or the bracket
	 * keys, and the solid is drawn as translucent faces with z negated.
	 */
	public void draw3D() {

		background(0);

		if (mousePressed && (mouseButton == LEFT)) {
			// Each frame adds (mouse offset / width)·π/2/12; a 70-pixel offset in a 700-pixel
			// window turns π/240 per frame.
			z_rot += (((float) (mouseX - mouse_origin_x) / width) * HALF_PI) / 12;
			yaw -= (((mouseY - mouse_origin_y) / (float) height) * HALF_PI) / 12;
		} else if (mousePressed && (mouseButton == RIGHT)) {
			// Each frame scales the distance by mouseY over the press height, so holding below the
			// press point keeps zooming out. The distance stays at least 1, since a zero one could
			// never grow again, and a press on the top row counts as row 1.
			foc_dist = max(foc_dist * mouseY / max(mouse_origin_y, 1), 1);
		} else if (keyPressed && (key == ']'))
			foc_dist *= 1.01f;
		else if (keyPressed && (key == '['))
			foc_dist *= 0.99f;

		if (DEBUG)
			println(str(yaw));
		// The eye circles centroid3D at radius foc_dist in x–y, raised by sin(yaw)·foc_dist, and
		// looks at centroid3D's x and y on the ground plane at −el_bline.height with (0,0,−1) as
		// the up vector.
		camera(cos(z_rot) * foc_dist + centroid3D.x, sin(z_rot) * foc_dist
				+ centroid3D.y, (sin(yaw) * foc_dist) - centroid3D.z,
				centroid3D.x, centroid3D.y, -el_bline.height, 0.0f, 0.0f, -1.0f);

		noFill();

		stroke(plan_bline.lcolor);
		line(plan_bline_1.x, plan_bline_1.y, -el_bline.height, plan_bline_2.x,
				plan_bline_2.y, -el_bline.height);

		// The construction rays run from each point's place on the ground plane up to the corner's
		// 3D position.
		line(p1.x, p1.y, -el_bline.height, b2.x, b2.y, -b2.z);
		line(p1.x, p1.y, -el_bline.height, t2.x, t2.y, -t2.z);
		line(p2.x, p2.y, -el_bline.height, b3.x, b3.y, -b3.z);
		line(p2.x, p2.y, -el_bline.height, t3.x, t3.y, -t3.z);
		line(p3.x, p3.y, -el_bline.height, b1.x, b1.y, -b1.z);
		line(p3.x, p3.y, -el_bline.height, t1.x, t1.y, -t1.z);
		line(p4.x, p4.y, -el_bline.height, b2.x, b2.y, -b2.z);
		line(p4.x, p4.y, -el_bline.height, t2.x, t2.y, -t2.z);

		fill(200, 50);
		stroke(255);
		// Base, top and the four sides are each drawn as one translucent quad.
		beginShape(QUADS);
		vertex(b1.x, b1.y, -b1.z);
		vertex(b2.x, b2.y, -b2.z);
		vertex(b3.x, b3.y, -b3.z);
		vertex(b4.x, b4.y, -b4.z);
		endShape();

		beginShape(QUADS);
		vertex(t1.x, t1.y, -t1.z);
		vertex(t2.x, t2.y, -t2.z);
		vertex(t3.x, t3.y, -t3.z);
		vertex(t4.x, t4.y, -t4.z);
		endShape();

		beginShape(QUADS);
		vertex(t1.x, t1.y, -t1.z);
		vertex(t2.x, t2.y, -t2.z);
		vertex(b2.x, b2.y, -b2.z);
		vertex(b1.x, b1.y, -b1.z);
		endShape();

		beginShape(QUADS);
		vertex(t2.x, t2.y, -t2.z);
		vertex(t3.x, t3.y, -t3.z);
		vertex(b3.x, b3.y, -b3.z);
		vertex(b2.x, b2.y, -b2.z);
		endShape();

		beginShape(QUADS);
		vertex(t4.x, t4.y, -t4.z);
		vertex(t3.x, t3.y, -t3.z);
		vertex(b3.x, b3.y, -b3.z);
		vertex(b4.x, b4.y, -b4.z);
		endShape();

		beginShape(QUADS);
		vertex(t4.x, t4.y, -t4.z);
		vertex(t1.x, t1.y, -t1.z);
		vertex(b1.x, b1.y, -b1.z);
		vertex(b4.x, b4.y, -b4.z);
		endShape();

		// unfolding
		stroke(150, 200, 0);
		beginShape();
		// The unfolded net is laid on the ground plane.
		vertex(b2.x, b2.y, -el_bline.height);
		vertex(t2b.x, t2b.y, -el_bline.height);
		vertex(t3a.x, t3a.y, -el_bline.height);
		vertex(b3.x, b3.y, -el_bline.height);
		vertex(t3b.x, t3b.y, -el_bline.height);
		vertex(t4a.x, t4a.y, -el_bline.height);
		vertex(b4.x, b4.y, -el_bline.height);
		vertex(t4b.x, t4b.y, -el_bline.height);
		vertex(t1a.x, t1a.y, -el_bline.height);
		vertex(b1.x, b1.y, -el_bline.height);
		vertex(t1b.x, t1b.y, -el_bline.height);
		vertex(t2a.x, t2a.y, -el_bline.height);
		vertex(b2.x, b2.y, -el_bline.height);
		endShape();

		// axis spin
		beginShape();
		vertex(t1c.x, t1c.y, -el_bline.height);
		vertex(t2c.x, t2c.y, -el_bline.height);
		vertex(t3c.x, t3c.y, -el_bline.height);
		vertex(t4c.x, t4c.y, -el_bline.height);
		vertex(t1c.x, t1c.y, -el_bline.height);
		endShape();

	}

	/**
	 * Plane selectors; field initializers run before setup, so these are set before any Point or
	 * Line is built.
	 */
	int PLAN = 0;
	int ELEVATION = 1;

	/**
	 * Places the corners from p1–p4 and the two base lines: b1 at (350,175) with z on the ground,
	 * b2 35 to the right on the ray p1→b1, t1 at (360,125,475), t2 on the ray p1→t1 in plan and
	 * elevation, b3 on p4→b2, and b4 and t4 where the p2 and p3 rays cross.
	 */
	public void initCornerPoints() {
		b1 = new Point();
		b2 = new Point();
		b3 = new Point();
		b4 = new Point();
		b1.setColor(0, 255, 0);
		b2.setColor(0, 255, 0);
		b3.setColor(0, 255, 0);
		b4.setColor(0, 255, 0);

		t1 = new Point();
		t2 = new Point();
		t3 = new Point();
		t4 = new Point();
		t1.setColor(255, 255, 0);
		t2.setColor(255, 255, 0);
		t3.setColor(255, 255, 0);
		t4.setColor(255, 255, 0);

		// Intial Layout
		b1.x = p1.x + 300;
		b1.y = fold.height - 225;
		b1.z = el_bline.height;

		b2.x = b1.x + 35;
		Line p1_b1 = new Line(p1, b1);
		b2.y = p1_b1.getY(b2.x);
		b2.z = el_bline.height;

		t1.x = b1.x + 10;
		t1.y = b1.y - 50;
		t1.z = el_bline.height - 100;

		t2.x = b2.x - 5;
		Line p1_t1 = new Line(p1, t1, PLAN);
		t2.y = p1_t1.getY(t2.x);
		Line p1_t1z = new Line(p1, t1, ELEVATION); // setup for planar z
													// calculated y
		t2.z = p1_t1z.getZ(t2.x);

		b3.x = b2.x + 54;
		Line p4_b2 = new Line(p4, b2);
		b3.y = p4_b2.getY(b3.x);
		b3.z = el_bline.height;

		b4.x = intersect(p2.x, p2.y, b3.x, b3.y, p3.x, p3.y, b1.x, b1.y);
		b4.y = setPt(b4.x, p2.x, p2.y, b3.x, b3.y);
		b4.z = el_bline.height;

		t3.x = b3.x + 5;

		t3.y = setPt(t3.x, t2.x, t2.y, p4.x, p4.y);
		// p4.z equals the ground height, so t3's elevation follows the line from t2 down to p4.
		t3.z = setPt(t3.x, t2.x, t2.z, p4.x, p4.z);

		t4.x = intersect(p2.x, p2.y, t3.x, t3.y, p3.x, p3.y, t1.x, t1.y);
		t4.y = setPt(t4.x, p2.x, p2.y, t3.x, t3.y);
		// t4's height lies on the line from p2 on the ground up to t3.
		t4.z = setPt(t4.x, p2.x, el_bline.height, t3.x, t3.z);

		b1.txtID = "B1";
		b2.txtID = "B2";
		b3.txtID = "B3";
		b4.txtID = "B4";
		t1.txtID = "T1";
		t2.txtID = "T2";
		t3.txtID = "T3";
		t4.txtID = "T4";

	}

	static public void main(String args[]) {
		// PApplet.main takes the sketch class name first, followed by any command-line arguments.
		String applet_args[] = { "Stereotomic" };
		if (args != null)
			PApplet.main(concat(applet_args, args));
		else
			PApplet.main(applet_args);
	}
}
