/*
 * Converts an implicit score into a five star rating with a two-part linear mapping from
 * PredictionParameters: scores above the three star score use the upper slope intercept, and all
 * other scores use the lower one. The result is clamped between 1 and the configured maximum
 * possible rating.
 */
package syvino.services.recommendations.scoringsystem.implicitfivestar;

import syvino.entities.recommendations.scoringsystem.implicitfivestar.PredictionParameters;
import syvino.framework.diagnostics.LogManager;
import syvino.services.content.IContextProvider;

public final class Scoring
{
    private IContextProvider contextProvider;

    private float getMaxPossibleRating()
    {
        // Read from configuration on every call, with 4.7 as the default.
        return this.contextProvider.getFloat(
                "Mobile.Recommendations.Generation.Implicit.MaxPossibleRating",
                4.7F);
    }

    public Scoring(IContextProvider contextProvider)
    {
        this.contextProvider = contextProvider;
    }

    public final float calculateFiveStarRating(float implicitScore, PredictionParameters predictionParams)
    {
        // Returned unclamped as -1 when predictionParams is null; if the calculation throws, the
        // value stays -1 and the clamp below turns it into 1.
        float fiveStarRating = -1.0f;

        if (predictionParams == null) {
            return fiveStarRating;
        }

        try {
            // A score equal to the three star score takes the lower line.
            if (implicitScore > predictionParams.getThreeStarImplicitScore()) {
                fiveStarRating = predictionParams.getUpperSlopeIntercept().calculateYGivenX(implicitScore);
            } else {
                fiveStarRating = predictionParams.getLowerSlopeIntercept().calculateYGivenX(implicitScore);
            }
        } catch (Throwable thr) {
            LogManager.logError(thr,"Unable to calculate five star rating. implicitScore: %f", implicitScore);
        }

        // Put into range.
        if (1.0f > fiveStarRating) {
            fiveStarRating = 1.0f;
        } else if (getMaxPossibleRating() < fiveStarRating) {
            fiveStarRating = getMaxPossibleRating();
        }

        return fiveStarRating;
    }
}
