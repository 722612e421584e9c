package syvino.entities.recommendations.explanations;

/**
 * Recommendation reason of type CATEGORY. It carries only the type and priority of
 * RecommendationReason.
 */
public class CategoryReason extends RecommendationReason {
}
