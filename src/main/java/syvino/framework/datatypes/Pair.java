/*
 * Bundles two final values; it has no equals or hashCode of its own, so two pairs compare by
 * identity.
 */
package syvino.framework.datatypes;

/**
 * Holds two values, read through its public fields.
 */
public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(final F first, final S second) {
        this.first = first;
        this.second = second;
    }
}
