package syvino.entities.recommendations.explanations;

/**
 * Recommendation reason of type SIMILARTOUSER. It carries only the type and priority of
 * RecommendationReason.
 */
public class SimilarToUserReason extends RecommendationReason {
}
