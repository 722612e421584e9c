/*
 * Models the straight line y = slope * x + intercept, read from JSON or built from two points so
 * that one numeric range maps linearly onto another. Example: points (0, 1) and (10, 3) give slope
 * 0.2 and intercept 1, so x = 5 maps to y = 2.
 */
package syvino.entities.recommendations.scoringsystem;

import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.framework.diagnostics.LogManager;

public class SlopeIntercept {
	
	@JsonProperty(value="slope")
	private float slope;

	@JsonProperty(value="intercept")
	private float intercept;

	public float getSlope() {
		return slope;
	}

	public void setSlope(float slope) {
		this.slope = slope;
	}

	public float getIntercept() {
		return intercept;
	}

	public void setIntercept(float intercept) {
		this.intercept = intercept;
	}

	public SlopeIntercept() {
		
	}

	public SlopeIntercept(float slope, float intercept) {
		setSlope(slope);
		setIntercept(intercept);
	}

	/**
	 * Arguments are x1, y1, x2, y2 in that order, not two ranges given one after the other.
	 */
	public SlopeIntercept(float range1Lower, float range2Lower, float range1Upper, float range2Upper) {

		// Equal x values would divide by zero; slope 1 is used instead, and the line still passes
		// through the upper point.
		if (range1Upper == range1Lower) {

			setSlope(1f);
		} 
		else {

			setSlope((range2Upper - range2Lower) / (range1Upper - range1Lower));
		}

		// The intercept is solved from the upper point, so (range1Upper, range2Upper) is always on
		// the line.
		setIntercept(range2Upper - (getSlope() * range1Upper));
	}

	public float calculateYGivenX(float x) {

		return getSlope() * x + getIntercept();
	}

	public float calculateXGivenY(float y) throws Exception {

		float result;

		try {

			// Float division does not throw: slope 0 yields an infinite result, or NaN when y
			// equals the intercept.
			result = (y - getIntercept()) / getSlope();
		}
		catch (final Exception ex) {

			LogManager.logError(ex, "Failed to calculate x given y in slope intercept. y: %d, m: %d, b: %d", y, getSlope(), getIntercept());

			throw ex;
		}

		return result;
	}

	@Override
	public String toString() {
		return "SlopeIntercept [slope=" + slope + ", intercept=" + intercept + "]";
	}
}
