package net.renraren.wagnetmobile.utilities;

/**
 * A vector in the plane, as the pivot drawing and area code use it. z is only non-zero for the
 * result of cross, whose magnitude is then the area of the parallelogram the two vectors span.
 */
public class Vector {
	public double x;
	public double y;
	public double z;

	public Vector(double x, double y) {
		this(x, y, 0);
	}

	public Vector(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector add(Vector other) {
		return new Vector(x + other.x, y + other.y, z + other.z);
	}

	public Vector subtract(Vector other) {
		return new Vector(x - other.x, y - other.y, z - other.z);
	}

	public Vector scale(double factor) {
		return new Vector(x * factor, y * factor, z * factor);
	}

	public Vector cross(Vector other) {
		return new Vector(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x);
	}

	public double magnitude() {
		return Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * A zero vector stays zero instead of dividing by zero.
	 */
	public Vector normalize() {
		double length = magnitude();
		return length == 0 ? new Vector(x, y, z) : scale(1 / length);
	}

	/**
	 * The perpendicular in the plane. With the corners in reorderCornerCoords order (NW, NE, SE, SW)
	 * in screen coordinates (y down), true gives the outward normal of the sides PivotController
	 * picks for lateralSide 1, and false that of the sides for lateralSide 0.
	 */
	public Vector get2DNormal(boolean left) {
		return left ? new Vector(-y, x) : new Vector(y, -x);
	}
}
