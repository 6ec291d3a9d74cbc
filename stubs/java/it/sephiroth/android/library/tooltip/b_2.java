package it.sephiroth.android.library.tooltip;

/**
 * Stand-in for a value of the tooltip library, which no registry serves. Both activities keep an
 * unused field of it.
 */
public enum b_2
{
	h
}
