package syvino.entities.api;

/**
 * The Class Update.
 */
public abstract class Update 
{
}
