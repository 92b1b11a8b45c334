package com.bridemex.drivingtest;

/** One point of the progress graph: a test's score in percent. */
public class GraphPoint {
	public final float value;

	public GraphPoint(float value) {
		this.value = value;
	}
}
