/*
 * Holds a recommendation score in two forms: a normalized implicit score that the score provider
 * sets, and a predicted 5-star rating. asPercentage turns the rating into a clamped percentage and
 * keeps it in a field for later calls.
 */
package syvino.services.recommendations;

/**
 * Predicted rating score that can optionally be represented as a 5-star rating score or as a percentage.
 * <p>
 * Essentially a container for a score from a score provider.
 * 
 */
public final class PredictedRating
{
    // region Fields
    
	// normalized 
	private float implicitScore;
	
	// predicted 5-star rating
	private float fiveStarRating;
	
	// cached predicted rating as a percentage
	private float predictedRatingAsPercentage;
    
    // endregion Fields
	
	// region Properties
	/**
	 * Sets the normalized score from the scoring engine. 
	 * 
	 * <p><em>
	 * This method is generally only used by the score provider that generated the score to
	 * set the score that it's calculated.
	 * </em><p>
	 */
	public final void setImplicitScore(float implicitScore)
	{
		this.implicitScore = implicitScore;
	}
	
	/** Gets the predicted 5-star rating. */
	public final float getFiveStarRating()
	{
		return fiveStarRating;
	}
	/**
	 * Sets the predicted 5-star rating.
	 */
	public final void setFiveStarRating(float fiveStarRating)
	{
		this.fiveStarRating = fiveStarRating;
	}
	
	// endregion Properties
	
	/**
	 * Gets the predicted rating as a percentage, derived from the 5-star rating and
	 * limited to the range from 20 to 97.
	 * <p>
	 * Once calculated, the value is cached and returned on later calls.
	 * </p>
	 *   
	 * @return the predicted rating as a percentage
	 */
	public final float asPercentage()
	{
		// A computed value is never below 20, so after the first call this branch is always taken.
		if (0 < predictedRatingAsPercentage) 
		{
			return predictedRatingAsPercentage;
		}
		else
		{
			// Each star is worth 20%.
			predictedRatingAsPercentage = (fiveStarRating * 20);
			
			// Limit the range from 20 to 97.
			predictedRatingAsPercentage = Math.max(predictedRatingAsPercentage, 20);
			// Examples: 4.2 stars gives 84; 5 gives 100, capped to 97; 0 or a negative rating
			// gives at most 0, raised to 20.
			predictedRatingAsPercentage = Math.min(predictedRatingAsPercentage, 97); 
			
			return predictedRatingAsPercentage;
		}
	}

	public final boolean hasFiveStarRating()
	{
		// The default of 0 means no rating, and negative values also count as none.
		return (0 < this.fiveStarRating);		
	}
	
	/**
	 * Leaves every score at 0.
	 */
	public PredictedRating() {
	}
	
	/**
	 * Only the rating is set; the implicit score stays 0.
	 */
	public PredictedRating(float fiveStarRating) {
		this.fiveStarRating = fiveStarRating;
	}
}
