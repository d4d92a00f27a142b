/*
 * Animates a blue circle that moves at a fixed velocity toward a static red one, in a
 * double-buffered window paced to about sixty frames per second. Each frame advances the circle by
 * velocity times elapsed seconds. If the two circles overlap, it pushes the moving one back along
 * the line between their centres until they just touch, so it slides around the static circle. The
 * number of frames drawn is printed once per second.
 */
package misc;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferStrategy;

import javax.swing.JFrame;

/*
 * Simple 2d test to detect collisions between two circles.
 */
public class CircleTest {
	public static void main(String[] args) {
		JFrame frame = new JFrame("Circle Test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Canvas canvas = new Canvas();
		canvas.setSize(800, 600);
		frame.add(canvas);
		frame.pack();
		frame.setVisible(true);
		frame.setLocationRelativeTo(null);
		canvas.createBufferStrategy(2);
		BufferStrategy context = canvas.getBufferStrategy();
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		
		Circle staticCircle = new Circle(100, 300, 50);
		Circle movingCircle = new Circle(400, 200, 60);
		// Velocity in pixels per second, scaled each frame by the elapsed seconds, so a 0.0166 s
		// frame moves x by about -2.49.
		double velX = -150;
		double velY = 51;
		
		long lastTime = System.nanoTime();
		long lastNow = System.nanoTime();
		int frameCount = 0;
		while (true) {
			Graphics2D graphics = (Graphics2D) context.getDrawGraphics();
			graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			long now = System.nanoTime();
			if (now - lastTime >= 1_000_000_000) {
				// Advancing by exactly one second instead of resetting to now keeps the
				// once-a-second report from drifting.
				lastTime += 1_000_000_000;
				System.out.println(frameCount);
				frameCount = 0;
			}
			frameCount++;
			graphics.clearRect(0, 0, width, height);
			double delta = (now - lastNow) / 1_000_000_000d;
			double deltaX = velX * delta;
			double deltaY = velY * delta;
			movingCircle.x += deltaX;
			movingCircle.y += deltaY;
			// The circles overlap when the distance between centres is below the sum of the radii,
			// here 60 + 50 = 110.
			double radii = movingCircle.radius + staticCircle.radius;
			if (movingCircle.distanceFrom(staticCircle) < radii) {
				Vector2 staticToMoving = new Vector2(movingCircle.x - staticCircle.x,
						movingCircle.y - staticCircle.y);
				staticToMoving.normalize();
				// Placing the centre at the static centre plus the unit direction times 110 leaves
				// the circles exactly touching.
				movingCircle.x = staticCircle.x + staticToMoving.x * radii;
				movingCircle.y = staticCircle.y + staticToMoving.y * radii;
			}
			graphics.setColor(Color.RED);
			// The ellipse's bounding box starts at centre minus radius, so the red circle's box
			// starts at x 100 - 50 = 50.
			graphics.fill(new Ellipse2D.Double(
					round(staticCircle.x - staticCircle.radius),
					round(staticCircle.y - staticCircle.radius),
					round(staticCircle.radius * 2),
					round(staticCircle.radius * 2)
			));
			graphics.setColor(Color.BLUE);
			graphics.fill(new Ellipse2D.Double(
					round(movingCircle.x - movingCircle.radius),
					round(movingCircle.y - movingCircle.radius),
					round(movingCircle.radius * 2),
					round(movingCircle.radius * 2)
			));
			long diff = System.nanoTime() - now;

			try {
				// Targets 16.6 ms per frame; if drawing took 2 ms, the sleep is 14,600,000 ns,
				// split into 14 ms plus 600,000 ns.
				long sleep = 16_600_000L - diff;
				if (sleep > 0) {
					Thread.sleep(sleep / 1_000_000, (int) (sleep % 1_000_000));
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			lastNow = now;
			graphics.dispose();
			// Disposing the graphics and then showing the buffer flips the finished frame onto the
			// screen.
			context.show();
		}
	}

	static int round(double value) {
		return (int) Math.round(value);
	}

	static class Circle {
		double x;
		double y;
		double radius;

		Circle(double x, double y, double radius) {
			this.x = x;
			this.y = y;
			this.radius = radius;
		}

		double distanceFrom(Circle other) {
			double diffX = this.x - other.x;
			double diffY = this.y - other.y;
			return Math.sqrt(diffX * diffX + diffY * diffY);
		}
	}

	static class Vector2 {
		double x;
		double y;

		Vector2(double x, double y) {
			this.x = x;
			this.y = y;
		}

		void normalize() {
			double length = this.length();
			this.x /= length;
			this.y /= length;
		}

		double length() {
			return Math.sqrt(x * x + y * y);
		}
	}
}
