package cn.garrilix.lib;

/**
 * Distances and angles between two points; angles are in degrees.
 */
public class PointsCaculation {

	public static double caculateTwoPointsDis(double x1, double y1, double x2, double y2) {
		return Math.hypot(x2 - x1, y2 - y1);
	}

	/** Distance between the first two pointers. */
	public static double caculateTwoPointsDis(PwMotion event) {
		return caculateTwoPointsDis(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
	}

	/** Angle of the line from the first point to the second. */
	public static double caculateTwoPointsAngle(double x1, double y1, double x2, double y2) {
		return Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
	}

	/** Angle of the line from the first pointer to the second. */
	public static double caculateTwoPointsAngle(PwMotion event) {
		return caculateTwoPointsAngle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
	}
}
