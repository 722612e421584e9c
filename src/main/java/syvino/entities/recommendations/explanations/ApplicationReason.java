package syvino.entities.recommendations.explanations;

/**
 * Recommendation reason of types APPLICATION, SIMILARTOPOSITIVELYRATEDAPP, SIMILARTOINSTALLEDAPP
 * and SIMILARTOUSEDAPP. It carries only the type and priority of RecommendationReason.
 */
public class ApplicationReason extends RecommendationReason {
}
