package gengine;

/**
 * Stand-in for the engine's Logs: a list of Log.
 */
public class Logs extends Slice {}
