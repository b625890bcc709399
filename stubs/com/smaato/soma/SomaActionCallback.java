package com.smaato.soma;

/**
 * Stand-in for the SOMA ad library (no ad server can be reached here): the listener the library
 * is handed. The game calls nothing on it.
 */
public interface SomaActionCallback
{
}
