package syvino.entities.recommendations.explanations;

/**
 * Recommendation reason of type GENERIC. It carries only the type and priority of
 * RecommendationReason.
 */
public class GenericReason extends RecommendationReason {
}
