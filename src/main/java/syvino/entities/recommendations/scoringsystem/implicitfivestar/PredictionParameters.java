/*
 * Holds one user's parameters for turning an implicit score into a star rating. The implicit score
 * is the dot product of the user's latent factors with an app's factors. Two lines map that score
 * piecewise: the lower one takes the minimum score to 1 and the three-star score to 3, and the
 * upper one takes the three-star score to 3 and the maximum score to maxPossibleRating. Both lines
 * come either from JSON or from the constructor or initialize, which must run after the three
 * scores are set.
 */
package syvino.entities.recommendations.scoringsystem.implicitfivestar;

import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.entities.api.Update;
import syvino.entities.apps.UserApp;
import syvino.entities.recommendations.scoringsystem.SlopeIntercept;
import syvino.framework.diagnostics.LogManager;

import java.util.Arrays;

public class PredictionParameters extends Update {
	
	private long userId;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	private String syvinoUId;

	public String getSyvinoUId() {
		return syvinoUId;
	}

	public void setSyvinoUId(String syvinoUId) {
		this.syvinoUId = syvinoUId;
	}

	@JsonProperty(value="maxImplicitScore")
	/// <summary>
	///		Holds the maximum implicit score for the current user.
	/// </summary>
	private float maxImplicitScore;
	
	@JsonProperty(value="minImplicitScore")
	/// <summary>
	///		Holds the minimum implicit score for the current user.
	/// </summary>
	private float minImplicitScore;
	
	public float getMaxImplicitScore() {
		return maxImplicitScore;
	}

	public void setMaxImplicitScore(float maxImplicitScore) {
		this.maxImplicitScore = maxImplicitScore;
	}

	public float getThreeStarImplicitScore() {
		return threeStarImplicitScore;
	}

	public void setThreeStarImplicitScore(float threeStarImplicitScore) {
		this.threeStarImplicitScore = threeStarImplicitScore;
	}

	public float getMinImplicitScore() {
		return minImplicitScore;
	}

	public void setMinImplicitScore(float minImplicitScore) {
		this.minImplicitScore = minImplicitScore;
	}

	public SlopeIntercept getUpperSlopeIntercept() {
		return upperSlopeIntercept;
	}

	public void setUpperSlopeIntercept(SlopeIntercept upperSlopeIntercept) {
		this.upperSlopeIntercept = upperSlopeIntercept;
	}

	/**
	 * The implicit score that maps to exactly 3 stars; both lines share this point, so the mapping
	 * is continuous there.
	 */
	@JsonProperty(value="threeStarImplicitScore")
	private float threeStarImplicitScore;

	@JsonProperty(value="upperSlopeIntercept")
	private SlopeIntercept upperSlopeIntercept;
	
	public PredictionParameters() {
		
	}

	/**
	 * Example: min 0, three-star 2, max 6, maxPossibleRating 5. The lower line gets slope
	 * (3-1)/(2-0) = 1 and intercept 1. The upper line gets slope (5-3)/(6-2) = 0.5 and intercept 5
	 * - 0.5*6 = 2, so a score of 4 maps to 4.
	 */
	public PredictionParameters(float maxImplicitScore, float threeStarImplicitScore, float minImplicitScore, float maxPossibleRating) {

		setMaxImplicitScore(maxImplicitScore);
		
		setThreeStarImplicitScore(threeStarImplicitScore);
		
		setMinImplicitScore(minImplicitScore);

		setLowerSlopeIntercept(new SlopeIntercept(getMinImplicitScore(), 1, getThreeStarImplicitScore(), 3));
		
		setUpperSlopeIntercept(new SlopeIntercept(getThreeStarImplicitScore(), 3, getMaxImplicitScore(), maxPossibleRating));
	}

	@JsonProperty(value="lowerSlopeIntercept")
	private SlopeIntercept lowerSlopeIntercept;
	
	public SlopeIntercept getLowerSlopeIntercept() {
		return lowerSlopeIntercept;
	}

	public void setLowerSlopeIntercept(SlopeIntercept lowerSlopeIntercept) {
		this.lowerSlopeIntercept = lowerSlopeIntercept;
	}

	private float[] userFactors;

	public float[] getUserFactors() {
		return userFactors;
	}

	public void setUserFactors(float[] userFactors) {
		this.userFactors = userFactors;
	}

	/**
	 * Rebuilds both lines from the current score fields, replacing any lines set earlier, for
	 * example by JSON. Call it after changing a score, or the lines stay stale.
	 */
	public void initialize(final float maxPossibleRating) {
		
		setLowerSlopeIntercept(new SlopeIntercept(getMinImplicitScore(), 1, getThreeStarImplicitScore(), 3));
		
		setUpperSlopeIntercept(new SlopeIntercept(getThreeStarImplicitScore(), 3, getMaxImplicitScore(), maxPossibleRating));
		
	}

	/**
	 * Returns NaN for a null app and for any exception while reading its factors or scoring them,
	 * so callers must check with Float.isNaN.
	 */
	public float getImplicitScoreFromApp(UserApp userApp) {

		float implicitScore = Float.NaN;

		if (userApp == null) {
			
			implicitScore = Float.NaN;
		}
		else {

			try {

				final float[] appFactors = userApp.getAppDetail().getImplicitFactors();
				
				implicitScore = getImplicitScoreFromAppFactors(appFactors);
			}
			catch (final Throwable ex) {
				
				implicitScore = Float.NaN;
			}
		}

		return implicitScore;
	}

	/**
	 * Dot product of the user and app factors. With user [1, 2] and app [0.5, 3] the result is 0.5
	 * + 6 = 6.5, and two empty arrays give 0. The result is NaN for a null app array, for a length
	 * mismatch, which is only logged as a warning, and for any exception, such as null user
	 * factors.
	 */
	public float getImplicitScoreFromAppFactors(final float[] appFactors) {
		
		float implicitScore = Float.NaN;
		
		if (appFactors != null)
		{
			try
			{
				final float[] userFactors = getUserFactors();

				if (userFactors.length != appFactors.length)
				{
					LogManager.logWarning("User factors and App factors are not the same length. uf: %d, af: %d", userFactors.length, appFactors.length);
				}
				else
				{
					implicitScore = 0;
					
					for (int i = 0; i < appFactors.length; i++)
					{
						implicitScore = implicitScore + (appFactors[i] * userFactors[i]);
					}
				}
				
			}
			catch (final Throwable ex)
			{
				LogManager.logError(ex, "Failed to calculate the implicit score for app factors. App factors length: %d.", appFactors.length);

				implicitScore = Float.NaN;
			}
		}
		
		return implicitScore;
	}
	
	/**
	 * Both bounds are inclusive, and a NaN prediction returns false because every comparison with
	 * NaN is false.
	 */
	public boolean isInRange(final float predictedRating, final float maxPossible) {
		
		return 1 <= predictedRating && predictedRating <= maxPossible;
	}

	@Override
	public String toString() {
		return "PredictionParameters [maxImplicitScore=" + maxImplicitScore + ", threeStarImplicitScore="
				+ threeStarImplicitScore + ", minImplicitScore=" + minImplicitScore + ", upperSlopeIntercept="
				+ upperSlopeIntercept + ", lowerSlopeIntercept=" + lowerSlopeIntercept + ", userFactors="
				+ Arrays.toString(userFactors) + "]";
	}
	
	
}
