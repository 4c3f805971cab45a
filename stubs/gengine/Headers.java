package gengine;

/**
 * Stand-in for the engine's Headers: a list of Header.
 */
public class Headers extends Slice {}
