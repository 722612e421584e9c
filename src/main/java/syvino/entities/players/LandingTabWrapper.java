package syvino.entities.players;

/**
 * Content of the landing tab. Only cached so far, never read.
 */
public class LandingTabWrapper {
}
