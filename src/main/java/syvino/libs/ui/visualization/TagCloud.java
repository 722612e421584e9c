/*
 * create makes one Point per tag and update rotates the points by the current angles; both then
 * call project. project writes each Tag's 2-D location, colour and text size, and sorts the points
 * by depth. Rotations add up: each update turns the already turned positions again.
 */
package syvino.libs.ui.visualization;

import android.graphics.Color;

import syvino.entities.visualization.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Tags on a sphere of the given radius, turned by angleX / angleY (degrees) at each update and
 * projected to 2-D in perspective. Near tags are larger, opaque and of tag colour 1; far tags are
 * smaller, faded and of tag colour 2. The iterator gives the tags from far to near, so near tags
 * are drawn over far ones.
 */
final class TagCloud implements Iterable<Tag> {
	/**
	 * Keeps the text size the tag had when the point was built, so each projection scales from
	 * that size and not from the last scaled one.
	 */
	private static final class Point {
		final Tag tag;
		final float baseTextSize;
		double x, y, z;

		Point(Tag tag) {
			this.tag = tag;
			this.baseTextSize = tag.getPaint().getTextSize();
		}
	}

	private final List<Tag> tags;
	private final List<Point> points = new ArrayList<Point>();
	private int radius;
	private double angleX = 0;
	private double angleY = 0;
	/**
	 * RGBA, each from 0 to 1, both white by default. The setters keep the arrays as given, not
	 * copies, so later changes to them show in the next projection.
	 */
	private float[] tagColor1 = { 1, 1, 1, 1 };
	private float[] tagColor2 = { 1, 1, 1, 1 };

	TagCloud(List<Tag> tags, int radius) {
		this.tags = tags;
		this.radius = radius;
	}

	/**
	 * Spreads the tags evenly over the sphere, along a spiral from pole to pole.
	 */
	void create() {
		points.clear();
		int count = tags.size();
		for (int i = 0; i < count; i++) {
			Point point = new Point(tags.get(i));
			// Example with 2 tags: i = 0 gives phi = acos(-0.5), 120 degrees, and i = 1 gives
			// acos(0.5), 60 degrees. A single tag sits on the equator, and an empty list skips the
			// loop.
			double phi = Math.acos(-1.0 + (2.0 * i + 1.0) / count);
			double theta = Math.sqrt(count * Math.PI) * phi;
			point.x = radius * Math.cos(theta) * Math.sin(phi);
			point.y = radius * Math.sin(theta) * Math.sin(phi);
			point.z = radius * Math.cos(phi);
			points.add(point);
		}
		project();
	}

	/**
	 * Turns the sphere by angleX about the x axis and by angleY about the y axis.
	 */
	void update() {
		double sinX = Math.sin(Math.toRadians(angleX));
		double cosX = Math.cos(Math.toRadians(angleX));
		double sinY = Math.sin(Math.toRadians(angleY));
		double cosY = Math.cos(Math.toRadians(angleY));

		for (Point point : points) {
			double y = point.y * cosX - point.z * sinX;
			double z = point.y * sinX + point.z * cosX;
			// Temporaries keep the old coordinates until every formula has used them; writing
			// point.y or point.z first would feed new values into the others.
			double x = point.x * cosY + z * sinY;
			point.z = -point.x * sinY + z * cosY;
			point.x = x;
			point.y = y;
		}
		project();
	}

	private void project() {
		double depth = 2.0 * radius;
		for (Point point : points) {
			// Example with radius 100: depth is 200, so z = -100 gives scale 2, z = 0 gives 1 and
			// z = 100 gives 2/3. A 20-px base text becomes 40, 20 or about 13 px.
			double scale = depth / (depth + point.z);
			point.tag.setLoc2DX((float) (point.x * scale));
			point.tag.setLoc2DY((float) (point.y * scale));

			// 1 at the near pole (z = -radius), 0 at the far one.
			float nearness = radius == 0 ? 1f : (float) ((radius - point.z) / (2.0 * radius));
			float[] color = new float[4];
			for (int c = 0; c < 4; c++) {
				color[c] = tagColor2[c] + (tagColor1[c] - tagColor2[c]) * nearness;
			}
			// Opacity runs from 30% of the blended alpha at the far pole to all of it at the near
			// pole.
			float alpha = color[3] * (0.3f + 0.7f * nearness);
			point.tag.getPaint().setColor(Color.argb((int) (255 * alpha), (int) (255 * color[0]), (int) (255 * color[1]), (int) (255 * color[2])));
			point.tag.getPaint().setTextSize((float) (point.baseTextSize * scale));
		}
		Collections.sort(points, new Comparator<Point>() {
			@Override
			public int compare(Point a, Point b) {
				// Sorts by descending z, so the largest z, the farthest point, comes first.
				return Double.compare(b.z, a.z);
			}
		});
	}

	@Override
	public Iterator<Tag> iterator() {
		// A copy, so the iteration follows the order of the last projection.
		List<Tag> farToNear = new ArrayList<Tag>(points.size());
		for (Point point : points) {
			farToNear.add(point.tag);
		}
		return farToNear.iterator();
	}

	void setRadius(int radius) {
		// project uses the new radius at once, but the points move to it only on the next create.
		this.radius = radius;
	}

	void setAngleX(double angleX) {
		this.angleX = angleX;
	}

	void setAngleY(double angleY) {
		this.angleY = angleY;
	}

	void setTagColor1(float[] tagColor1) {
		this.tagColor1 = tagColor1;
	}

	void setTagColor2(float[] tagColor2) {
		this.tagColor2 = tagColor2;
	}
}
