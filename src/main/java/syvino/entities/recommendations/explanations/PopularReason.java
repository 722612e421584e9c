package syvino.entities.recommendations.explanations;

/**
 * Recommendation reason of type POPULAR. It carries only the type and priority of
 * RecommendationReason.
 */
public class PopularReason extends RecommendationReason {
}
