/*
 * Starts CircleTest.main on a daemon thread and waits for its "Circle Test" window to show, then
 * checks the arithmetic that pushes one circle out to just touch another.
 */
package misc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import misc.CircleTest.Circle;
import misc.CircleTest.Vector2;

public class CircleTestTest {
	@Test
	public void opensAnimatedWindow() throws Exception {
		Thread thread = new Thread(() -> CircleTest.main(new String[0]));
		thread.setDaemon(true);
		thread.start();
		JFrame frame = null;
		// Polls up to 100 times at 100 ms; if no window appears, frame stays null and the size
		// check throws.
		for (int i = 0; i < 100 && frame == null; i++) {
			Thread.sleep(100);
			for (Frame each : Frame.getFrames()) {
				if (each.isShowing() && each.getTitle().equals("Circle Test")) {
					frame = (JFrame) each;
				}
			}
		}
		assertEquals(800, frame.getContentPane().getComponent(0).getWidth());
		assertEquals(600, frame.getContentPane().getComponent(0).getHeight());
	}

	@Test
	public void pushedOutCircleJustTouches() {
		Circle staticCircle = new Circle(100, 300, 50);
		Circle movingCircle = new Circle(130, 340, 60);
		Vector2 staticToMoving = new Vector2(movingCircle.x - staticCircle.x,
				movingCircle.y - staticCircle.y);
		staticToMoving.normalize();
		// Centres 50 apart along (0.6, 0.8), scaled by 110 (the sum of the radii), put the moving
		// circle at (166, 388).
		movingCircle.x = staticCircle.x + staticToMoving.x * 110;
		movingCircle.y = staticCircle.y + staticToMoving.y * 110;
		assertEquals(110, movingCircle.distanceFrom(staticCircle), 1e-9);
	}
}
